/*
 * Carries the row, column and span that TableLayout.addLayoutComponent passes to setConstraint to
 * place a component.
 */
package courseware.util;

public class TableLayoutConstraint {

  public int
    row, 
    col;
  /**
   * Defaults to one cell; TableLayout treats any span below 1 as 1.
   */
  public 
    int colspan = 1;

  public TableLayoutConstraint(int row, int col) {
    this.row=row; this.col=col;
  }

  public TableLayoutConstraint(int row, int col, int colspan) {
    this.row=row; this.col=col;this.colspan=colspan;
  }

} // class
