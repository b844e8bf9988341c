package courseware.util;

import courseware.jfcdep.ClearLabel;
import courseware.jfcdep.Param;

import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <h2> A class containing serialized arrays of Params.</h2>
 *
 * <ul>
 * Constructors
 * <li>{@link #ParamList(String name, Vector v, Class coc, Method m, boolean displ) ParamList}()
 * <li>{@link #ParamList(String name) ParamList}()
 * <li>{@link #ParamList() ParamList}()
 *
 * </ul>
 */

public class ParamList extends Param implements Cloneable {
  /**
   * The list's members live in a Vector held as value[0]; value always has one element.
   */
  private boolean recursive = true;
  private int dialogButtons = 1;

  /** Creates a new <code>ParamList</code> instance.
   *
   * @param name a <code>String</code> value
   * @param v a <code>Vector</code> value
   * @param coc a <code>Class</code> value
   * @param m a <code>Method</code> value
   * @param displ a <code>boolean</code> value
   */
  public ParamList(String name, Vector v,
		   Class coc, Method m, boolean displ) {
    super(name, null, coc, m, displ);
    if (v == null) {
      // Capacity 5, growing by 5.
      value = new Object[] {new Vector(5,5)};
    } else {
      // The caller's Vector becomes the storage itself, so later changes on either side are
      // visible to both.
      value=new Object[] {v};
    }
  }

  /** Creates a new <code>ParamList</code> instance.
   *
   * @param name a <code>String</code> value
   */
  public ParamList(String name) {
    this(name, (Vector) null, null, null, true);
  }

  /** Creates a new <code>ParamList</code> instance.
   *
   */
  public ParamList() {
    this("", (Vector) null, null, null, true);
  }

  /**
   *
   * @return value of dialogButtons
   */
  public int getDialogButtons() {
    return dialogButtons;
  }

  /**
   * Specifies buttons to generate in a dialog on popup.
   * @param newDialogButtons The new value.
   */
  public void setDialogButtons(int newDialogButtons) {
    this.dialogButtons = newDialogButtons;
  }

  /**
   * The object may be cloned
   * @return a <code>Object</code> value
   * @see Object#clone()
   */
  @Override
  public Object clone() {
    // Shallow: the new Vector holds the same Param objects. recursive and dialogButtons take their
    // defaults in the copy.
    ParamList p = new ParamList(name, null, ownerClass, method, displayable);
    p.value = new Object[] {((Vector)value[0]).clone()};
    return p;
  }

  /**
   * Overloads rather than overrides equals(Object), so it is chosen only when both sides are typed
   * ParamList; callers cast for that reason. It compares class, name and value length, not
   * members, so two lists with the same class and name are equal. A null name is not compared.
   */
  public boolean equals(ParamList who)
  {
    boolean res = true;
    if(res && this.getClass() == who.getClass()) res = true; else res = false;
    if(name != null)
    {
      if(res && name.equals(who.name)) res = true; else res = false;
    }
    if(value == null)
    {
      if(res && who.value == null) res = true; else res = false;
    }
    else
    {
      if(res && value.length == who.value.length) res = true; else res = false;
    }
    return res;
  }
  /**
   * Makes a copy of this list in which every member, including nested lists, is cloned.
   *
   * @return an <code>Object</code> value
   */
  protected Object cloneRecursive() {
    // Each member is replaced by its own clone, and nested lists are copied recursively, so
    // nothing is shared with the original.
    ParamList clone = (ParamList) clone();
    Vector cV = (Vector)clone.value[0];
    int n = cV.size();
    Object o;
    for (int i=0; i<n; i++) {
      o = cV.elementAt(i);
      if (o instanceof ParamList) {
        o = ((ParamList) o).cloneRecursive();
      } else if (o instanceof IndexParam) {
        o = ((IndexParam) o).clone();
      } else if (o instanceof ExecParam) {
        o = ((ExecParam) o).clone();
      } else {
        o = ((Param)o).clone();
      }
      cV.setElementAt(o, i);
    }
    return clone;
  }

  /**
   * Sets the <code>recursive</code> flag.
   * @param r a <code>boolean</code> value
   */
  public void setRecursive(boolean r) {
    recursive = r;
  }

  /**
   * Reports whether the list is <code>recursive</code>.
   *
   * @return a <code>boolean</code> value
   */
  public boolean isRecursive() {
    return recursive;
  }

/**
 * Adds a parameter to the paramList. Modifies original to prevent violation of history;
 * use clone and replace, if replacement of a Param is desired.
 *  @see #replace
 */
  public void add(Param p) {
    if(p == null) return;
    Vector v = (Vector)value[0];
    if (v == null) {
      value = new Object[] {new Vector(5,5)};
      v = (Vector)value[0];
    }
    v.addElement(p);
  }

  /** remove all elements from the ParamList */
  public void removeAll() {
    // A new Vector is installed instead of clearing, so a Vector passed to the constructor keeps
    // its contents.
    value = new Object[] {new Vector(5,5)};
  }

/** replaces a Param in the paramList. Modifies original to prevent violation of history;
 * use clone and replace, if preserving original setting of a Param is desired.
 * @return boolean whether was replaced (not)
 */
  public boolean replace(Param oldP, Param newP) {
    // Every member equal to oldP is replaced, not just the first.
    boolean result = false;
    Vector v = (Vector)value[0];
    v.trimToSize();
    int end = v.size();
    for( int i = 0; i< end; i++)
    {
      Param p2 = (Param) v.elementAt(i);
      if(p2.equals(oldP))
      {
        v.setElementAt(newP, i);
        result = true;
      }
    }
    return result;
}

/**
 * adds this Param to a container
 * @see Param#addToPopup
 */
  public void addToPopup(Container dialogBody, int col) {
    int subCol, subRow;
    // The cast runs before the displayable check, so the layout must be a TableLayout even when
    // nothing is added.
    TableLayout table = (TableLayout) dialogBody.getLayout();
    if (!displayable) return;
    Enumeration en = ((Vector)value[0]).elements();
    while (en.hasMoreElements()) {
      Param p = (Param)en.nextElement();
      if (p instanceof ParamList ) { // nest this table as a panel
        Enumeration enSub = ((ParamList) p).elements();
        subCol = col;
        // Each nested list takes a new row: an optional name label, then its members left to
        // right. Plain members take two columns. Lists nested a further level become ExecButtons
        // taking one column.
        subRow = table.getLastRow() + 1;
	String tempName = (String) p.name;
        if(tempName != null) if(!tempName.equals("")) {
	ClearLabel l1 = new ClearLabel(p.name);
        dialogBody.add(l1, new TableLayoutConstraint(subRow, subCol));
        table.setConstraint(l1, subRow, subCol);
        subCol++;} // End of if ()

        while (enSub.hasMoreElements()) {
          Param q = (Param) enSub.nextElement();
          if(q instanceof ParamList )
          { // name it only. further nested lists become graphic buttons.
            ExecButton b = new ExecButton(q.name, (ParamList) q, 1);
            dialogBody.add(b, new TableLayoutConstraint(subRow, subCol));
            table.setConstraint(b, subRow, subCol);
            subCol++;
          } else {
            q.addToPopup(dialogBody, subRow, subCol);
            subCol += 2;
          }
        } // end of while (enSub.hasMoreElements())

      } else {
        p.addToPopup(dialogBody, col);
      }
    }
  }

/**
 * Disappears this parameter from the user interface
 */
  public void popDown(HasTableLayout tl) {
    Enumeration en = ((Vector)value[0]).elements();
    int row = -1;
// Note, nested ParamList will have their popdown done
// as well as nested InParam params
    while (en.hasMoreElements()) {
      Param p = (Param)en.nextElement();

      // A hidden member has no components, so it is only applied.
      if(!p.displayable)
      {
        p.apply();
        continue;
      }
      if (p instanceof ParamList ) {
	Enumeration enSub = ((ParamList) p).elements();
	row = -1; // this sublist's own row, if it has plain members
// In the Param case below, Param.popDown() is applied.
// To pick up component, must do my own getAwtComponent().
// but we must find the row aready...
       while (enSub.hasMoreElements()) {
          Param q = (Param) enSub.nextElement();
          if(q instanceof ParamList )
          { // nested lists are shown as buttons; nothing to pop down
          }
          else {
	    q.popDownOne(tl.getTableContainer());
	    // The row of the last non-list member is cleared once all of the sublist's components are
	    // popped down.
	    row = q.myRow;
          }
        } // end of while (enSub.hasMoreElements())
       if(row >=0) p.popDownClear(tl.getTableContainer(), row);
      } else {
        p.popDown(tl);
      }
    }
    // Runs after all members have popped down and applied.
    applyThis();
  }

/**
 * returns an enumeration of the contents of this list
 * @return enumeration of Vector member values.
 */
  public Enumeration elements() {
    return ((Vector)value[0]).elements();
  }

/**
 * returns the nth member of this list
 * @return nth Param in Vector member
 * @param idx index into Vector
 */
  public Param getElement(int idx) {
    return (Param) ((Vector)value[0]).elementAt(idx);
  }

/**
 * sets the nth member value
 * @param idx - vector index
 * @param np the new Param to put there
 */
  public void setElement(int idx, Param np) {
    ((Vector)value[0]).setElementAt(np, idx);
  }

/**
 * removes the nth member; other's are shifted up one
 * @param idx index of target
 */
  public void removeElement(int idx) {
    ((Vector)value[0]).removeElementAt(idx);
  }

/**
 * returns the number of member elements in the list
 * @return number of elements
 */
  public int size() {
    return ((Vector)value[0]).size();
  }

  /**
   * In recursive mode members are applied first, then this list's own method. Otherwise only the
   * own method runs.
   */
  public void apply() {
    if (!recursive) {
      applyThis();
    } else {
      setFromList();
    }
  }

  private void applyThis() {
    // Does nothing unless both method and owner are set. A no-argument method is called bare; any
    // other method receives this list. Reflection failures are printed, not thrown.
    if (method != null && owner != null) {
      Class[] cls = method.getParameterTypes();
      try {
        if (cls.length==0) {
          method.invoke(owner);
        } else {
          method.invoke(owner, new Object[] {this});
        }
      } catch (IllegalAccessException iae) {
        System.err.println("ParamList.applyThis(): "+iae+", on "+this);
      } catch (InvocationTargetException ite) {
        System.err.println("ParamList.applyThis(): target returned "+
                           ite.getTargetException()+", on "+this);
      }
    }
  }

/**
 * recursively replaces the enclosing scope ("owner") of parameters.
 * Parameters of a given scope or "owner" have their scope changed.
 * @param ownerClass a Class value that matches the Param scope, and recursive scopes.
 * @param newOwner a new object to communicate with
 */
  public void bindAllObjects(Class ownerClass, Object newOwner) {
    // Matches by exact Class identity, not by subclass.
    if (this.ownerClass == ownerClass) {
      owner = newOwner;
    }
    Enumeration en = ((Vector)value[0]).elements();
    while (en.hasMoreElements()) {
      Object o = en.nextElement();
      if (o instanceof ParamList) {
        ((ParamList)o).bindAllObjects(ownerClass, newOwner);
      } else {
        Param p = (Param) o;
        if (p.ownerClass == ownerClass) {
          p.owner = newOwner;
        }
      }
    }
  }

/**
 * sets the method so that the this is passed to it as a parameter.
 * method may be in same class or different.
 * @param methodName name of the method to set
 */
  public void setMethod(String methodName) throws NoSuchMethodException {
    Method m = null;
    // Prefers a method taking a ParamList and falls back to a no-argument one. If that is also
    // missing, NoSuchMethodException propagates. With no ownerClass, method is left unchanged.
    Class[] m0Arg = new Class[] { ParamList.class };
    if ( ownerClass != null) {
      try {
        m = ownerClass.getMethod(methodName, m0Arg);
      } catch (Exception e) {
        m = ownerClass.getMethod(methodName, Param.NO_ARGS_SIGNATURE);
      }
    }
    if (m != null) {
      method = m;
    }
  }
/**
 * recursively applies the settings in this list and its sublists to the program
 */
  public void setFromList() {
    setFromSubList();
    applyThis();
  }

/** just like setFromList, without applying this list on its own.
 * Method provided for an alternative means of
 * changing parition point of method across scopes.
 **/
public void setFromSubList() {
    Enumeration en = ((Vector)value[0]).elements();
    Object o;
    while (en.hasMoreElements()) {
      o = en.nextElement();
      if (o instanceof ParamList) {
        ((ParamList)o).apply();
      } else {
        Param p = (Param) o;
        p.apply();
      }
    }
  }

/** searches list for Param which matches egual by name.
 * The first element to match by name is kept; with kull set the search
 * continues through sublists, and a match found there replaces it.
 * @param name String name to use as a matching critron
  * @param kull boolean whether to continue searching after a match
 * @return Param overall best
 */
   public Param find(String name, boolean kull)
   {
     Param matchOnName = null;
     Param overallMatch = null;
     Enumeration en = ((Vector)value[0]).elements();
     while (en.hasMoreElements()) {
       Object o = en.nextElement();
       Param fed = (Param) o;
       // Search is depth-first in member order. Without kull the first match is returned at once.
       if (fed.name != null) if (fed.name.equals(name)) if(matchOnName == null) matchOnName = fed;
       if(matchOnName != null && !kull) return matchOnName;
       if (o instanceof ParamList) {
         Param wonder = ((ParamList)o).find(name, kull);
	 if(wonder != null) { matchOnName = wonder; }
          }
       if(matchOnName != null && !kull) return matchOnName;
      }
     overallMatch = matchOnName;
     return overallMatch;
   }

  /**
   * Searches this list and its sublists for a Param equal to the given one.
   * @param objectToMatch a <code>Param</code> value
   * @param kull a <code>boolean</code> value
   * @param returnParentList whether to return the list containing the match
   * @return a <code>Param</code> value
   */

  public Param find(Param objectToMatch, boolean kull, boolean returnParentList)
  {
     // With returnParentList the list directly holding the match is returned. A nested result is
     // passed up unchanged, since it already is that list.
     Param matchOnName = null; // returned match, or its list
     ParamList thisList = this;
     Enumeration en = ((Vector)value[0]).elements();
     while (en.hasMoreElements()) {
       Object o = en.nextElement();
       Param fed = (Param) o;
       if(fed instanceof ParamList && objectToMatch instanceof ParamList)
       {
	 if(((ParamList) fed).equals((ParamList) objectToMatch)){ if(matchOnName == null) {
	   matchOnName = (returnParentList ? thisList : fed);
	 }}
       }
       if(matchOnName != null && !kull) return matchOnName;
       if (fed.equals(objectToMatch)) if(matchOnName == null)
       {
	 matchOnName = (returnParentList ? thisList : fed);
       }
       if (matchOnName != null && !kull) return matchOnName;
       if(o instanceof ParamList) {
         Param wonder = ((ParamList)o).find(objectToMatch, kull, returnParentList);
	 if(wonder != null) { matchOnName = wonder; }
          }
       if(matchOnName != null && !kull)  { return matchOnName; }
      }
     return matchOnName;
   }

/**
* for debugging purposes.
 */
  public void debugList() {
    list(0);
  }

  private void print(int ind) {
    for (int i=0; i<ind; i++) System.err.print("  ");
    System.err.println(this);
  }

  private void printParam(int ind, Param p) {
    for (int i=0; i<ind; i++) System.err.print("  ");
    System.err.println(p.toString());
  }

  private void list(int ind) {
    print(ind); ind+=2;
    if (value==null) {
      System.err.println("*** null list ***");
    } else {
      Enumeration en = ((Vector)value[0]).elements();
      while (en.hasMoreElements()) {
        Param p = (Param)en.nextElement();
        if (p instanceof ParamList ) {
          ((ParamList) p).list(ind);
        } else {
          printParam(ind, p);
        }
      }
    }
    ind--;
  }

/**
 * for debugging purposes.
 */
  @Override
  public String toString() {
    return "ParamList["+
      "name="+name+
      ","+
	   "owner="+owner+
      ","+
	   "method="+method +
      ","+
	   "recursive="+recursive+
      ","+
           "displayable=" + displayable +
      ","+
	   "value=<Vector>"+
      "]";
  }
}
