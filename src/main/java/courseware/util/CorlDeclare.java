package courseware.util;

/** This class holds CORL declarations of various types.
 */

class CorlDeclare {

	String name;	// name assigned to the item
	Object value;	// value (class, label, Object, ...)
	Object target;	// target in which value resides
	int    type;	// type of item
	static final int CORL_CLASS = 0;
	static final int CORL_LABEL = 1;
	static final int CORL_OBJECT = 2;

	public CorlDeclare( String iname, Object ivalue, int type ) {
	    name = iname;
	    value = ivalue;
	    this.type = type;
	    // A Class that CWAClass can be assigned to turns the entry into CORL_OBJECT bound to
	    // ParamMgr.CWA, replacing the given type.
	    if( value instanceof Class ) {	// if the CWA class is of this type, bind to the CWA object
	      if( ((Class) value) .isAssignableFrom( ParamMgr.CWAClass ) ) {
		this.type = CORL_OBJECT;
		target = ParamMgr.CWA;
	      }
	    }
	}

	/**
	 * Takes type and target exactly as given and never rebinds.
	 */
	public CorlDeclare( String iname, Object ivalue, int type, Object target ) {
	    name = iname;
	    value = ivalue;
	    this.type = type;
	    this.target = target;
	}

	public String toString() {
	    return "CorlDeclare[name=" + name + ",type=" + type + ",value=" + value +",target=" + target + "]";
	}
}
