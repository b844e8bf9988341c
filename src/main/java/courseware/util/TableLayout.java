package courseware.util;

import courseware.jfcdep.ClearLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

 /* default stuff, as
    addLayoutComponent(String, Component)
    removeLayoutComponent(Component)
    preferredLayoutSize(Container)
    minimumLayoutSize(Container)
  ardently prayed for by those who should know better.
 */

/** Layout Grid layout - Table with rows and columns. Rows and columns only
  * get Vectors as elements. Object "nullLabel" is placed into columns 
  * where no other object has been specified through constraint. Rows are
  * added by calling 
  *
  *    layout.setConstraint(myComponent, row, column);
  *
*/

public class TableLayout implements LayoutManager2 {

  private Dimension prefsize;   // preferred layout size

  /**
   * Each element is a Vector of cells for one row. A component spanning several columns is stored
   * once in every cell it covers, and gaps hold nullLabel.
   */
  private Vector rows = new Vector(5,5); // rows, columns
  /**
   * Highest row and column index in use; -1 while the table is empty, which makes layoutContainer
   * do nothing.
   */
  private int
    maxcol = -1, maxrow = -1;
  private int
    spacex = 2, spacey = 2;
  private int
    outerMarginX = 10,
    outerMarginY = 10;

  private boolean
    centerx = false, centery = false;

  // how to fill in empty cells/positions of the Table ?
  private ClearLabel nullLabel;

  // should I grow/shrink JComboBoxes to full column width ?
  private boolean growComboBoxes = true;

  public TableLayout(boolean centerx, boolean centery ,
                     int outerMarginX, int outerMarginY, int spacex, int spacey) {
    super();
    prefsize= new Dimension(0,0);
    this.spacex = spacex; this.spacey = spacey;
    this.outerMarginX = outerMarginX; this.outerMarginY = outerMarginY;
    this.centerx = centerx; this.centery = centery;
    nullLabel = new ClearLabel(" ");
  }

  public TableLayout(int spacex, int spacey) {
    super();
    prefsize= new Dimension(0,0);
    this.spacex = spacex; this.spacey = spacey;
    // Margins stay at 10 and centering stays off here, and the filler label has no text.
    nullLabel = new ClearLabel();
  }

  public TableLayout() {
    this( false, false,  // no horizontal and vertical centering
         10, 10,         // left, right and top, bottom margins: 10 pixels each
         2,2             // space between columns & rows
        );
  }

  // defaults to true
  public void setGrowComboBoxes(boolean growComboBoxes) {
     this.growComboBoxes=growComboBoxes;
  }

  // space between columns
  public void setPadX(int spacex) {
    this.spacex=spacex;
  }
  // space between rows
  public void setPadY(int spacey) {
    this.spacey=spacey;
  }
  // distance from right/left
  public void setMarginX(int distX) {
    this.outerMarginX=distX;
  }
  // distance of uppermost/lowermost to top/bottom
  public void setMarginY(int distY) {
    this.outerMarginY=distY;
  }

  public ClearLabel getNullLabel() {
     return nullLabel;
  }
  // use component like a string ??
  public void addLayoutComponent(String name, Component comp) {
    // Only logs the call; the component gets no cell and is never laid out.
    System.err.println("TableLayout doesn't understand " + '"'
                        + name + '"' + ", component=" + comp );
  }

  public void addLayoutComponent(TableLayoutConstraint tlc, Component comp) {
    setConstraint( comp, tlc.row, tlc.col, tlc.colspan );
  }
  /**
   * Removes only the first cell holding comp in each row, so later cells shift one column left.
   * maxrow and maxcol are left unchanged.
   */
  public void removeLayoutComponent(Component comp) {
    Enumeration en = rows.elements();
    while(en.hasMoreElements()) {    // remove comp from every "row"
      Vector row = (Vector) en.nextElement();
      int index;
      if((index = row.indexOf(comp)) >= 0) {
        row.removeElementAt(index);
      }
    }
  }

  public void removeAllComponents() {
    Enumeration en = rows.elements();
    while(en.hasMoreElements()) {    // empty every "row"
      (( Vector ) en.nextElement()).removeAllElements();
    }
    rows.removeAllElements();
    maxcol = -1;
    maxrow = -1;
  }

  /**
   * Returns the same Dimension object that layoutContainer updates; it is 0x0 until the first
   * layout.
   */
  public Dimension minimumLayoutSize(Container cont) {
    return(prefsize);
  }

  public Dimension preferredLayoutSize(Container cont) {
    // Called for its side effect of recomputing prefsize, which also sets the bounds of every
    // component.
    this.layoutContainer(cont);    // ensure prefsize is correct
    return(prefsize);
  }

  public void setConstraint(Component comp, int row, int col) {
    if(row >= rows.size()) {    // need a new Vector for this "row" ?
      // Appends row+1 new Vectors, so the list can hold more rows than maxrow+1; only rows up to
      // maxrow are read.
      for(int i = 0; i <= row; i++) rows.addElement(new Vector(5,5));
    }
    Vector myRow = (Vector) rows.elementAt(row);
    myRow.ensureCapacity(col + 1);
    for(int i = myRow.size(); i <= col; i++) {
      myRow.addElement(this.nullLabel);       // fill gaps with nullLabel
    }
    // Overwrites one cell only; other cells of an earlier span of the same component stay as they
    // were.
    myRow.setElementAt(comp, col); // put into "col" column of "row"-th Vector (row)
    if(row > maxrow) maxrow = row;
    if(col > maxcol) maxcol = col;
  }

  // doesn't remove old elements that are right of the "colspan"-th entry in "rows"
  public void setConstraint(Component comp, int row, int col, int colspan) {
    if( colspan < 1 ) colspan=1; // otherwise this cell is gone ...
    if(row >= rows.size()) {    // need a new Vector for this "row" ?
      for(int i = 0; i <= row; i++) rows.addElement(new Vector(5,5));
    }
    Vector myRow = (Vector) rows.elementAt(row);
    myRow.ensureCapacity(col + colspan);
    for(int i = myRow.size(); i < col + colspan; i++) {
      myRow.addElement(this.nullLabel);       // fill gaps with nullLabel
    }
    for(int i = col; i < col + colspan; i++) {
      myRow.setElementAt(comp, i);
    }
    if(row > maxrow) maxrow = row;
    if(col + colspan - 1 > maxcol) maxcol = col + colspan - 1;
  }

  public int getLastRow() { return maxrow; }
  public int getLastCol() { return maxcol; }

  public int getLastColInRow(int row) {
    if(row > maxrow) return(-1);
    if(row < 0) return(-1);
    Vector myRow = (Vector) rows.elementAt(row);
    return(myRow.size() - 1);
  }

  public void insertColumn(int col) {
    for( int r = 0; r <= maxrow; r++ ) {
      Vector myRow = (Vector) rows.elementAt(r);
      myRow.ensureCapacity(col);
      for(int i = myRow.size(); i < col; i++) {
        myRow.addElement(this.nullLabel);       // fill gaps with nullLabel
      }
      // Pads shorter rows up to col, then shifts every cell at col and after one place right.
      myRow.insertElementAt(nullLabel, col);
    }
    maxcol++;
  }

  public Vector getRow(int row) {
    if(row > maxrow) return(null);
    if(row < 0) return(null);
    // Returns the live row Vector, so changes to it change the table.
    return((Vector) rows.elementAt(row));
  }

  // JTextAreas and JScrollPanes span from their first column up to the
  // end of the widest row; other components span their occupied cells
  private int getColSpan(Component comp, Vector row) {
    // nullLabel fills many cells, so counting its first and last index would give a false span.
    if (comp == nullLabel) {
       return 1;
    }
    if (comp instanceof JTextArea || comp instanceof JScrollPane) {
      int maxColNum = row.size();
      for (int r = 0; r < rows.size(); r++) {
        Vector tmpCol = ((Vector) rows.get(r));
        maxColNum = Math.max(tmpCol.size(), maxColNum);
      }
      // A text area in column 1 with the widest row 4 cells long spans 3 columns.
      return maxColNum - row.indexOf(comp);
    }
    // First to last cell holding comp, e.g. cells 2..4 give 3.
    return row.lastIndexOf(comp) - row.indexOf(comp) + 1;
  }

  public void layoutContainer(Container cont) {
    // prefsize keeps its last value when the table is empty.
    if((maxrow < 0) || (maxcol < 0)) return;

    int
      xoff = outerMarginX,
      yoff = outerMarginY;
    prefsize.width = prefsize.height = 0;
    int    // maximum width and height for column / row
      maxwidth[] = new int[maxcol + 1],    // with ignorance of "colspan"
      maxheight[]= new int[maxrow + 1],
      posx[]     = new int[maxcol + 1],    // with ignorance of "colspan"
      posy[]     = new int[maxrow + 1];
    int row, col, i;

    // a) compute preferredSize's of all components and get column maxima
    for(row = 0; row <= maxrow; row++) {
      Vector myRow = (Vector) rows.elementAt(row);
      myRow.ensureCapacity(maxcol + 1);
      for(col = 0; col < myRow.size(); col++) {
        Component comp = (Component) myRow.elementAt(col);
        if(comp != null) { 
           Dimension predim = comp.getPreferredSize();
           // Only single-column components set column widths; every component sets its row height.
           if( (this.getColSpan(comp, myRow)==1) &&
               (predim.width > maxwidth[col]))
             maxwidth[col] = predim.width;
           if(predim.height > maxheight[row])
             maxheight[row] = predim.height;
        }
      }
    }
    // b) extend column maxima for  "colspan"
    // very simple approach (does not use maximal width available) ...
    for(row = 0; row <= maxrow; row++) {
      Vector myRow = (Vector) rows.elementAt(row);
      myRow.ensureCapacity(maxcol + 1);
      for(col = 0; col < myRow.size(); col++) {
         Component comp = (Component) myRow.elementAt(col);
         if(comp != null) {
           int colspan = this.getColSpan(comp, myRow);  
           if(colspan > 1) {
             Dimension predim = comp.getPreferredSize();
             int suggestedWidths = 0;
             // existing columns
             int i0 = col;
             for(i = i0; i < i0 + colspan; i++) suggestedWidths += maxwidth[i];
             // Skips the repeated cells of the same spanning component.
             col = col + colspan-1;    // jump !
             int dw = predim.width - suggestedWidths;
             if(dw > 0) { // extend column widths to accomodate this
               // The remainder of the division is dropped: dw=7 over 3 columns adds 2 each. The
               // gaps added when placing the component make up for it.
               int w2 = dw / colspan;
               for(i = 0; i < colspan; i++) maxwidth[i0 + i] += w2;
             }
           }
         }
      }
    }
    posy[0] = 0;
    for(row = 1; row <= maxrow; row++) posy[row] = posy[row - 1]
                                                   + maxheight[row - 1] + spacey;
    posx[0] = 0;
    for(col = 1; col <= maxcol; col++) posx[col] = posx[col - 1]
                                                   + maxwidth [col - 1] + spacex;

    // compute total preferred size
    prefsize.width = posx[maxcol] + maxwidth[ maxcol] + spacex;
    // Two columns 50 and 30 wide with spacex 2 give 52+30+2 = 84, plus 3+10 margin = 97.
    prefsize.height= posy[maxrow] + maxheight[maxrow] + spacey;

    // horizontal: one margin plus 3 pixels; vertical: upper and lower margin
    prefsize.width  += 3 + this.outerMarginX;
    prefsize.height += 2 * this.outerMarginY;

    // if there is an X or Y size specified, layout (center) table accordingly
    Dimension dim = cont.getSize();
    // Centers only when the container is larger than the table; the offset is added to the margin.
    if(centerx && (dim.width > prefsize.width))
      xoff += (dim.width - prefsize.width) / 2;
    if(centery && (dim.height > prefsize.height))
      yoff += (dim.height- prefsize.height)/ 2;

    // finally, lay out components
    for(row = 0; row <= maxrow; row++) {
      Vector myRow = (Vector) rows.elementAt(row);
      for(col = 0; col < myRow.size(); col++) {
        Component comp = (Component) myRow.elementAt(col);
        if(comp != null) {
          int colspan = getColSpan(comp, myRow);
          if (colspan > 1) { // TextAreas etc. 
            int suggestedWidths = 0;
            // existing columns + gaps (zero surplus space of course)
            int i0 = col;
            for(i = i0; i < i0 + colspan; i++) suggestedWidths += maxwidth[i];
            // Three 40-pixel columns with spacex 2 give a width of 124.
            suggestedWidths += (colspan-1) * spacex;
            comp.setBounds(
              xoff + posx[col],
              yoff + posy[row],
              suggestedWidths,
              maxheight[row]
            );
            col = col + colspan-1;    // jump !
          } else {
            int width = maxwidth[col];
            // With growing off, a combo box keeps its preferred width even when the column is
            // wider.
            if(comp instanceof JComboBox)
            if(growComboBoxes == false) {
              Dimension d = comp.getPreferredSize();
              width = d.width;
            }
            comp.setBounds(
              xoff + posx[col],
              yoff + posy[row],
              width,
              maxheight[row]
            );
          }
        }
      } 
    }
  } // layoutContainer

  public void invalidateLayout(Container target) {
  }

  public float getLayoutAlignmentX(Container target) {
    return(0.5f); 
  }
  
  public float getLayoutAlignmentY(Container target) {
    return(0.5f); 
  }

  public Dimension maximumLayoutSize(Container target) {
    // No upper size limit.
    return( new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE) );
  }

  // use component like an object 
  public void addLayoutComponent(Component comp, Object obj) {
    if(obj instanceof TableLayoutConstraint) {
      addLayoutComponent((TableLayoutConstraint) obj, comp);
    } else if (obj != null) {
      // Container.add(comp, constraints) reaches here; any other constraint type is rejected. A
      // null one, from Container.add(comp), leaves the cell to setConstraint.
      throw(new IllegalArgumentException("TableLayout doesn't understand constraints = "
                                          + obj));
    }
  }

} // class TableLayout
