package courseware.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;

/** The purpose of this class is to store Properties permamently
 *  in a per-user properties file in the home directory.
 *  The key value pairs are loaded in the Constructor and can be
 *  set and read there. The properties file can be updated to
 *  incorporate the new/modified entries.
*/

public class UserProperties {

  private Properties props;

  private String propsFileName;
  private String appName;

  public UserProperties(String name) {
    this.appName=name;
    this.loadProperties(name); // sets propsFileName
  }

  public Properties getProperties() {
 // caveat: loaded props may have !entries! AND ! updated entries! to getString()
    return props;
  }

  // test if this key/value pair has been loaded yet, if not,
  // add entry to this, setProperty, leave ?, and return value
  public String getString(String key, String def) {
    String result = props.getProperty(key, def);
    // Writing the value back makes storeStrings save defaults that were only read. A null default
    // for a missing key is returned and not stored.
    if (result != null) props.setProperty(key, result);  // in case we need it later ... (else we could ComboBox upon it - leave it, User, or remove it after ask ?)
    return result;
  }

  public int getInt(String key, int defaultint) {
// could do "return(Integer.parseInt(getString(key, new Integer(defaultint).toString())));"
    String result = props.getProperty(key, new Integer(defaultint).toString());
    // The raw string is stored before parsing, so a non-numeric entry stays in the file and throws
    // NumberFormatException on every call.
    props.setProperty(key, result);
    return( Integer.parseInt(result));
  }

  public double getDouble(String key, double defaultdouble) {
    String result = props.getProperty(key, new Double(defaultdouble).toString());
    props.setProperty(key, result);
    return( Double.parseDouble(result));
  }

  public float getFloat(String key, float defaultfloat) {
    String result = props.getProperty(key, new Float(defaultfloat).toString());
    props.setProperty(key, result);
    return( Float.parseFloat(result));
  }

  // load some Properties entries found already at construction time
  public String getString(String key) throws MissingResourceException {
    // Returns null for an unknown key and, unlike the two-argument form, records nothing.
    return(props.getProperty(key));
  }
  // load a number of keys (+values); existing keys keep their values
  public void getStrings(Properties loadedProps) {
    Enumeration enm = loadedProps.keys();
    while(enm.hasMoreElements()) {
      String akey = (String) enm.nextElement();
      this.getString(akey, loadedProps.getProperty(akey));
    }
  }

  // set some Properties entries or overwrite them when found
  public void setString(String key, String value) {
    props.setProperty(key, value);
  }
  // set a number of keys (+values); existing keys are overwritten
  public void setStrings(Properties loadedProps) {
    Enumeration enm = loadedProps.keys();
    while(enm.hasMoreElements()) {
      String akey = (String) enm.nextElement();
      this.setString(akey, loadedProps.getProperty(akey));
    }
  }

  public void storeStrings(Properties loadedProps) {
    if( loadedProps != null ) { // else just store (and set) those accessed so far
      this.setStrings(loadedProps);
    }
    FileOutputStream out = null;
    try {
      File outFile = new File(this.propsFileName);
      // Replaces the whole file. Failures are only printed, and the in-memory values stay set.
      out = new FileOutputStream(outFile);
      props.store(out, this.appName);
      out.flush();
    } catch (Throwable e) {
      System.err.println("UserProperties.storeStrings - error saving to  "+propsFileName+" - "+e);
    } finally {
      if(out!= null) try {out.close();} catch(IOException ioe) {};
    }
  }

  public void storeStrings() {
    this.storeStrings(null);
  }

  // sfn : String File Name
  private static String getUserEntryFileName(String sfn) {
    String dir = System.getProperty("user.home");
    if ( dir != null && !dir.endsWith(File.separator) ) {
      dir+=File.separator;
    }
    if (dir == null) {
      dir = "";
    }
    // A name "app" gives "app.properties" in the home directory, or in the working directory when
    // user.home is unset.
    sfn = dir + sfn + ".properties";
    return sfn;
  }


  private void loadProperties(String filename) {
    FileInputStream in = null;
    this.propsFileName=getUserEntryFileName(filename);
    this.props = new Properties(); // only this one here
    // A missing or unreadable file leaves whatever entries were read before the failure, with no
    // report.
    try {
      in=new FileInputStream(propsFileName);
      props.load(in);
    } catch (Throwable e) {
      // missing or unreadable file: start with empty properties
    } finally {
      if(in!= null) try {in.close();} catch(IOException ioe){System.err.println("UserProperties.loadProperties : "+ioe);};
    }
  }

  public void dump() {
    Enumeration enm = props.keys();
    while(enm.hasMoreElements()) {
      String akey = (String) enm.nextElement();
      System.err.println(akey+" = "+props.getProperty(akey).toString());
    }
  }

} // class
