/*
 * Checked exception that ParamBlock throws, with a message, when an insert source is missing or a
 * label cannot be resolved.
 */
package courseware.util;

class ParameterFileFormatException extends Exception {
  public ParameterFileFormatException(String string) {
    super(string);
  }
}
