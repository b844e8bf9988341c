/*
 * Wraps a named array of values together with a reflective method and its target, so the values
 * can be shown as editable form components, read back and passed to that method. A container with
 * a TableLayout calls addToPopup, which places the label and value field from components() and
 * records the starting row, the column and how many rows were used. Later, popDown or popDownOne
 * collects those components with getMyRowList, readComponents parses the field back into value,
 * and apply invokes method with value as its argument list. myRow, myColumn and rowsPerThisParam
 * link placing to reading back, so addToPopup must run before any pop-down call.
 */
package courseware.jfcdep;

import courseware.util.HasTableLayout;
import courseware.util.NewRowMarker;
import courseware.util.TableLayout;
import courseware.util.TableLayoutConstraint;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

import org.compiere.swing.CCheckBox;
import org.compiere.swing.CTextField;

public class Param implements Cloneable {

  /**
   * Drops the value, owner and method references when the object is finalized; the primitive
   * fields are left as they are.
   */
  public void finalize() {
    name = null;
    value = null;
    ownerClass = null;
    method = null;
    owner = null;
  }

  public String name;
  /**
   * The argument list handed to method.invoke in apply, so its length and element types must match
   * the method's parameters; the single-object constructor and setValue(Object) wrap one value in
   * a one-element array.
   */
  public Object[] value;
  public Class ownerClass;
  public Method method;
  public Object owner;
  /**
   * When false, components() returns null and both addToPopup overloads place nothing.
   */
  public boolean displayable;
  /**
   * Table row of the first placed component, set by addToPopupCommon and read by popDown and
   * popDownOne.
   */
  public int myRow;
  //number of table rows this param's components occupy
  private int rowsPerThisParam = 1;
  /**
   * Column of the label; readComponents looks one column to its right for the value field.
   */
  protected int myColumn;
  /**
   * Field widths that valComponent passes to CTextField for integral, floating-point and String
   * values.
   */
  public static int intWidth = 3;
  public static int doubleWidth = 6;
  public static int stringWidth = 15;
  public static Applet applet = null;
  public final static Class[] NO_ARGS_SIGNATURE = new Class[0];

  public final static Object[] NO_ARGS = new Object[0];

  /**
   * Leaves owner null, so apply calls only a static method until setOwner supplies a target.
   */
  public Param(String name, Object[] value, Class ownerClass, Method method, boolean visible) {
    this.value = value;
    this.name = name;
    owner = null;
    this.ownerClass = ownerClass;
    this.displayable = visible;
    this.method = method;
  }

  /**
   * Wraps the single value in a one-element array, so apply passes it as the method's only
   * argument.
   */
  public Param(String name, Object value, Class ownerClass, Method method, boolean visible) {
    this.value = new Object[1];
    this.value[0] = value;
    this.name = name;
    owner = null;
    this.ownerClass = ownerClass;
    this.displayable = visible;
    this.method = method;
  }

  /**
   * ownerClass is taken from the owner's runtime class and stays null when owner is null.
   */
  public Param(String name, Object[] value, Object owner, Method method, boolean visible) {
    this.value = value;
    this.name = name;
    if (owner != null) {
      ownerClass = owner.getClass();
    }
    this.owner = owner;
    this.displayable = visible;
    this.method = method;
  }

  /**
   * displayable starts false and value stays null, so nothing is shown until setVisible(true) and
   * setValue are called.
   */
  public Param(String name) {
    this.name = name;
  }

  public Param() {}

  /**
   * Builds a new object of the same class and value for String and the seven wrapper types it
   * lists; any other class, including Character, yields null, which clone treats as a cue to share
   * the reference instead.
   */
  public static Object cloneBasicType(Object value) {
    //if a basic type, re-create
    if (value == null) {
      return null;
    }
    Class vc = value.getClass();
    Object newValue = null;
    if (vc == String.class) {
      newValue = new String((String) value);
    } else if (vc == Byte.class) {
      newValue = new Byte(((Byte) value).byteValue());
    } else if (vc == Long.class) {
      newValue = new Long(((Long) value).longValue());
    } else if (vc == Short.class) {
      newValue = new Short(((Short) value).shortValue());
    } else if (vc == Integer.class) {
      newValue = new Integer(((Integer) value).intValue());
    } else if (vc == Float.class) {
      newValue = new Float(((Float) value).floatValue());
    } else if (vc == Double.class) {
      newValue = new Double(((Double) value).doubleValue());
    } else if (vc == Boolean.class) {
      newValue = new Boolean(((Boolean) value).booleanValue());
    }

    return newValue;
  }

  /**
   * isBasicType - tell whether an arbitrary object is one of a restricted set
   * @param c - the class of object to test
   */

  public static boolean isBasicType(Class c) {
    // A null class counts as basic.
    if (c == null) {
      return true;
    }
    if (c.isPrimitive()) {
      return true;
    }
    if (c == String.class) {
      return true;
    }
    if (c == Boolean.class) {
      return true;
    }
    // Covers the numeric wrappers and any other Number subclass, such as BigDecimal.
    if (Number.class.isAssignableFrom(c)) {
      return true;
    }
    return false;
  }

  /**
   * Clone - a 'normal' clone, except that it recreates any primitive
   * types (which aren't normally cloned) i.e. String, byte, integer,
   * limited to the types handled by Param.cloneBasicType().
   * @return Object - a clone of this object, needs casting
   * DEFECT - ignores types like Color, Dimension, etc., so it isn't
   * a true deep clone.
   */

  public Object clone() {
    Object result = null;
    try {
      // Param implements Cloneable, so this returns a shallow copy that shares name, owner and
      // method.
      result = super.clone();
    } catch (Exception e) {
    }
    Param oldThis = this;
    Param pThis = (Param) result;
    if (oldThis.value != null) {
      // Gives the copy its own array, so readComponents writing into the copy's slots leaves this
      // Param's elements in place.
      pThis.value = new Object[oldThis.value.length];
      for (int i = 0; i < oldThis.value.length; i++) {
        pThis.value[i] = cloneBasicType(oldThis.value[i]);
        // Elements that cloneBasicType does not handle, such as a Character or any non-basic
        // object, are shared by reference.
        if (pThis.value[i] == null) {
          pThis.value[i] = oldThis.value[i];
        }
      }
    }
    return pThis;
  }

  /**
   * Tell whether this object has identical fields to another
   * @param p - other Param to check
   * @return boolean - <code>true</code> if all of the parameters
   * are equal, otherwise <code>false</code>. equality is defined 
   * as this.name.equals(p.name) && this.value.equals(p.value)
   * && this.owner==p.owner etc.
   **/

  public boolean equals(Param p) {
    boolean result = true;

    // Takes a Param rather than Object, so it is chosen only when the argument's static type is
    // Param; hash-based collections still use Object.equals.
    result = result && getClass() == p.getClass();
    // When this name is null the names are not compared, so a nameless Param matches any name.
    if (name != null) {
      result = result && name.equals(p.name);
    }
    if (value == null) {
      result = result && p.value == null;
    } else {
      result = result && p.value != null && value.length == p.value.length;
      for (int i = 0; i < value.length; i++) {
        // Elements are compared with their own equals, and a null matches only a null; owner,
        // ownerClass and method below are compared by identity.
        result = result && (value[i] == null ? p.value[i] == null : value[i].equals(p.value[i]));
      }
    }
    result = result && owner == p.owner;
    result = result && ownerClass == p.ownerClass;
    result = result && method == p.method;

    return result;
  }

  /**
   * Clears every reference and hides the Param; myRow, myColumn and rowsPerThisParam keep their
   * values.
   */
  public void erase() {
    value = null;
    name = null;
    owner = null;
    ownerClass = null;
    displayable = false;
    method = null;
  }

  public void setVisible(boolean b) {
    displayable = b;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * owner must be non-null, because its runtime class becomes ownerClass.
   */
  public void setOwner(Object owner) {
    this.owner = owner;
    ownerClass = owner.getClass();
  }

  public void setOwnerClass(Class ownerClass) {
    this.ownerClass = ownerClass;
  }

  /**
   * Returns the whole array typed as Object, not its first element; getValue(int) gives a single
   * element.
   */
  public Object getValue() {
    return value;
  }

  public Object getValue(int index) {
    return value[index];
  }

  public Object getOwner() {
    return owner;
  }

  public Method getMethod() {
    return method;
  }

  public void setMethod(Method method) {
    this.method = method;
  }

  public void setValue(Object value) {
    this.value = new Object[1];
    this.value[0] = value;
  }

  public void setValue(Object[] value) {
    this.value = value;
  }

  public Vector components() {
    return components(0);
  }

  /**
   * Produces a label with name followed by one value component: a checkbox for a Boolean,
   * otherwise the text field from valComponent; startRow picks the value element, which must be
   * non-null. No NewRowMarker is added here, so rowsPerThisParam stays 1 for this layout.
   */
  protected Vector components(int startRow) {
    if (!displayable) {
      return null;
    }
    Vector v = new Vector(2, 2);
    v.addElement(new ClearLabel(name));
    Object valueField = value[startRow];
    if (valueField.getClass() == Boolean.class) {
      v.addElement(new CCheckBox("", ((Boolean) valueField).booleanValue()));
    } else {
      v.addElement(valComponent(value[startRow]));
    }
    return v;
  }

  /**
   * Width is chosen by class; for example Integer 42 shows "42" at width 3 and Double 2.5 shows
   * "2.5" at width 6, while a Boolean shows "<class java.lang.Boolean>" at width 25, its own
   * length.
   */
  public static CTextField valComponent(Object o) {
    String valueString = o.toString();
    int maxWidth;
    Class objectsClass = o.getClass();
    if (objectsClass == String.class) {
      maxWidth = stringWidth;
    } else if (objectsClass == Byte.class || objectsClass == Long.class || objectsClass == Short.class || objectsClass == Integer.class) {
      maxWidth = intWidth;
    } else if (objectsClass == Float.class || objectsClass == Double.class) {
      maxWidth = doubleWidth;
    } else {
      valueString = "<" + o.getClass() + ">";
      maxWidth = valueString.length();
    }
    return new CTextField(valueString, maxWidth);
  }

  public static Checkbox valBoolean(Boolean o) {
    return new Checkbox("", o.booleanValue());
  }

  /**
   * The int is passed on as the label's column; reading always starts at value element 0.
   */
  public void readComponents(Vector v, int startRow) {
    readComponents(0, v, startRow);
  }

  protected void readComponents(int startRow, Vector v, int startCol) {
    //only a single remaining value is read back
    if (value.length - startRow != 1) {
      return;
    }
    if (v.size() == 0) {
      return;
    }
    // The value field sits one column to the right of the label at startCol, matching the
    // label-then-field order that components produces.
    Component vField = (Component) v.elementAt(startCol + 1);
    
    if(vField instanceof Checkbox)
    {
    	// Covers AWT checkboxes such as the one valBoolean builds.
    	value[startRow] = new Boolean(((Checkbox) vField).getState());
    	return;
    }
    
    if (vField instanceof CCheckBox) {
      value[startRow] = new Boolean(((CCheckBox) vField).isSelected());
      return;
    }
    //todo: non-CTextfield user-entered values would not work
    Object newO = interpretTextFieldAs((CTextField) vField, value[startRow]);
    if (newO != null) {
      value[startRow] = newO;
    }
  }

  /**
   * Parses the field text into o's class, trimming it for numbers but keeping String text
   * unchanged; Byte uses decode, so "0x1F" gives 31, while the other types use plain valueOf.
   * Parse errors are printed and give null, and so do classes outside the list, such as Boolean.
   */
  public static Object interpretTextFieldAs(CTextField cvf, Object o) {
    String valueString = cvf.getText();
    try {
      Class objectsClass = o.getClass();
      if (objectsClass == String.class) {
        return valueString;
      } else if (objectsClass == Byte.class) {
        return Byte.decode(valueString.trim());
      } else if (objectsClass == Long.class) {
        return Long.valueOf(valueString.trim());
      } else if (objectsClass == Short.class) {
        return Short.valueOf(valueString.trim());
      } else if (objectsClass == Integer.class) {
        return Integer.valueOf(valueString.trim());
      } else if (objectsClass == Float.class) {
        return Float.valueOf(valueString.trim());
      } else if (objectsClass == Double.class) {
        return Double.valueOf(valueString.trim());
      }
    } catch (Exception e) {
      System.err.println("Invalid value : " + valueString + " entered.");
      return null;
    }
    return null;
  }

  /**
   * Returns quietly when no method is set.
   */
  public void apply() {
    if (method == null) {
      return;
    }
    if (owner == null) {
      //without an owner only a static method can be called
      if (!Modifier.isStatic(method.getModifiers())) {
        return;
      }
    }
	try {
    // The exceptions caught below are printed, not rethrown, so callers such as popDown carry on.
    method.invoke(owner, value);
	} catch (IllegalAccessException iae) {
		System.err.println("Param.apply(): " + iae + ", on " + this);
	} catch (InvocationTargetException ite) {
		System.err.println("Param.apply(): target returned " + ite.getTargetException() + ", on " + this);
	} catch (NullPointerException npe) {
		System.err.println("Param.apply(): target returned " + npe + " on " + this);
	}
  }

  /**
   * parent's layout must be a TableLayout, or the cast throws ClassCastException.
   */
  public void addToPopup(Container parent, int startRow, int startCol) {
    if (!displayable) {
      return;
    }
    addToPopupCommon(parent, (TableLayout) parent.getLayout(), startRow, startCol);
  }

  public void addToPopup(Container parent, int startCol) {
    if (!displayable) {
      return;
    }
    TableLayout layout = (TableLayout) parent.getLayout();
    // Places this Param on the row after the last one the layout reports.
    int startRow = layout.getLastRow();
    startRow++;
    addToPopupCommon(parent, layout, startRow, startCol);
  }

  /**
   * Walks the vector from components(), putting each Component in the next column and starting a
   * new row at each NewRowMarker, where the column restarts at startCol plus the marker's
   * startColumn. For example, starting at row 4 with one marker after the field, the label and
   * field go on row 4, later components go on row 5, and rowsPerThisParam becomes 2 for
   * getMyRowList.
   */
  private void addToPopupCommon(Container parent, TableLayout layout, int startRow, int startCol) {
    int row = startRow;
    int col = startCol;
    myRow = row;
    myColumn = col;
    Enumeration cEn = components().elements();
    rowsPerThisParam = 1;
    while (cEn.hasMoreElements()) {
      Object o = cEn.nextElement();
      if (o instanceof Component) {
        Component c = (Component) o;
        parent.add(c, new TableLayoutConstraint(row, col + 0));
        layout.setConstraint(c, row, col + 0);
        col++;
      } else if (o instanceof NewRowMarker) {
        NewRowMarker nrm = (NewRowMarker) o;
        row++;
        col = startCol + nrm.startColumn;
        rowsPerThisParam++;
      }
    }
  }

  /**
   * Reads the edited values back before apply, so the method receives the new values.
   */
  public void popDown(HasTableLayout popupFrame) {
    Vector myRow = getMyRowList(popupFrame.getTableLayout(), this.myRow);
    readComponents(myRow, this.myColumn);
    //if it is a ParamDialog or one of its subclasses,
    //then undo the side effects of its addToPopup()
    if (popupFrame instanceof ParamDialog) {
      myRow.removeAllElements(); 
    }
    this.apply();
  }

  /**
   * Starts from the vector for startRow and appends components from each further row this Param
   * spans, skipping the layout's null-label placeholder; with rowsPerThisParam 3, rows startRow+1
   * and startRow+2 are added.
   */
  public Vector getMyRowList(TableLayout tl, int startRow) {
    Vector myRow = tl.getRow(startRow);
    ClearLabel nullLabel = tl.getNullLabel();
    if (rowsPerThisParam > 1) {
      for (int nr = 1; nr < rowsPerThisParam; nr++) {
        Vector bonusRow = tl.getRow(startRow + nr);
        for (int i = 0; i < bonusRow.size(); i++) {
          Component c = (Component) bonusRow.elementAt(i);
          if (c != nullLabel) {
            myRow.addElement(c);
          }
        }
      }
    }
    return myRow;
  }

  /**
   * Reads and applies like popDown but leaves the collected row list as it is.
   */
  public void popDownOne(Container parent) {
    TableLayout tl = (TableLayout) parent.getLayout();
    Vector myRow = getMyRowList(tl, this.myRow);
    readComponents(myRow, this.myColumn);
    this.apply();
  }

  /**
   * Empties the collected row vector without reading or applying anything.
   */
  public void popDownClear(Container parent, int startRow) {
    TableLayout tl = (TableLayout) parent.getLayout();
    Vector myRow = getMyRowList(tl, startRow);
    myRow.removeAllElements();
  }

  /**
   * For example, {1, "a"} gives "(1,a)", a single 1 gives "1" and an empty array gives "empty".
   */
  public String valueString() {
    if (value == null) {
      return "null";
    }
    if (value.length == 0) {
      return "empty";
    }
    String s = "";
    if (value.length > 1) {
      s += "(";
    }
    s += value[0].toString();
    for (int i = 1; i < value.length; i++) {
      s += "," + value[i].toString();
    }
    if (value.length > 1) {
      s += ")";
    }
    return s;
  }

  public String toString() {
    return "Param[name=" + name + ",value=" + valueString() + ",displayable=" + displayable + ",method=" + method + ")," + "owner=" + owner + ",ownerClass=" + ownerClass + "]";
  }
}
