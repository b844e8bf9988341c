package courseware.util;

import courseware.jfcdep.Param;

import java.awt.Container;
import java.lang.reflect.Method;
import java.util.Vector;

/** A Param shown as a single button that executes its method.
 */

public class ExecParam extends Param {

// constructor
    public ExecParam( String namePrompt,
			Object []arguments, Object owner, Method method ) {
	super( namePrompt, arguments, owner, method, true );
    }

    public ExecParam() {}

//
// components
//

    public Vector components() {
        Vector comp = new Vector( 1, 1 );

	// One button carrying the whole value array as its call arguments; there is nothing to read
	// back.
	comp.addElement( new ExecButton( name, value, owner, method ) );

	return comp;
    }

// nothing to read
    public void readComponents( Vector comp, int initRow ) {}

// nothing to apply
    public void apply() {}

// pop down, with the table panel in parentTable -- does nothing
    public void popDown( Container parentTable ) {}

    public String toString() {
	return "ExecParam[name=" + name + ",owner=" + owner + ",method=" + method +
		",arguments=" + valueString() +
		"]";
    }
}
