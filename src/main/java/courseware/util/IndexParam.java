package courseware.util;

import courseware.jfcdep.Param;

import java.lang.reflect.Method;
import java.util.Vector;

/** IndexParam -- a subclass of Param which keeps an integer index in the first
 * value entry and an object in the second.
 * Good for pointing to indices in text panels. based on the Param class.
*/


public class IndexParam extends Param {

    public IndexParam( String namePrompt, Object[] initValue,
			Class owner, Method method, boolean asObject ) {
	super( namePrompt, initValue, owner, method, asObject );
    }

// allow a constructor for a single object
    public IndexParam( String namePrompt, Object initValue,
			Class owner, Method method, boolean asObject ) {
	super( namePrompt, initValue, owner, method, asObject );
    }

    public IndexParam( String namePrompt,
			Object []arguments, Object owner, Method method, boolean asObject ) {
	super( namePrompt, arguments, owner, method, asObject );
    }

    public IndexParam() {}

    /**
     * value[0] holds the index and value[1] the object, so value needs at least two slots.
     */
    public void setIndex( int initIndex ) {
	value[0] = new Integer( initIndex );
    }
    public int getIndex() {
	// Throws ClassCastException if value[0] is not an Integer.
	return ((Integer) value[0]).intValue();
    }

    public void setValue( Object o ) {
	value[1] = o;
    }
    public Object getValue() { return value[1]; }

//
// components -- as buttons and index
//

    public Vector components() {
	// Passes the same 1 that readComponents uses, so building and reading agree.
	return components( 1 );
    }

    public void readComponents( Vector comp, int initRow ) {
	readComponents( 1, comp, initRow );
    }


    public String toString() {
	return "IndexParam[name=" + name + ",value=(" + valueString() +
			    "),owner=" + owner + ",method=" + method +
			    ",displayable=" + displayable + "]";
    }
}
