package courseware.util;

import courseware.jfcdep.MatchedButton;
import courseware.jfcdep.Param;
import courseware.jfcdep.ParamDialog;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

/* This subclass adds the callback business to the button
 * Caution!  Whenever using this button on a panel, be sure you
 * use the bindButton() method to fill in executable when you're done with the panel.
 */
public class ExecButton extends MatchedButton {

    private Object target;
    private Method does;

    private Object[] arguments;
    /**
     * Set just before every invocation; null until the first press or execute.
     */
    private Point eventLoc;	// location in screen coords when pressed

    // the listener added by addEventHandler
    private ActionListener actionListener;

    public ExecButton() {
	// The cast picks the Method constructor, since a bare null would also fit the String one.
	this( "", null, (Method) null );
    }

    public ExecButton( String label, Object target, Method does ) {
	super( label );
	this.target = target;
	this.does = does;
	arguments = new Object[0];
	addEventHandler();
    }

    public ExecButton( String label, Object target, String doStr )
		throws NoSuchMethodException {
	super( label );
	this.target = target;
	arguments = new Object[0];
	// target must not be null; only a public no-argument method is found, otherwise
	// NoSuchMethodException.
	does = target.getClass().getMethod( doStr, Param.NO_ARGS_SIGNATURE );
	addEventHandler();
    }

    public ExecButton( String label, Object [] arguments, Object target, Method does ) {
	super( label );
	this.target = target;
	this.does = does;
	this.arguments = arguments;
	addEventHandler();
    }

    public ExecButton( String label, Param param, int posn ) {
	super( label );
	setToPopDialog( label, param, posn );
    }

    public Point getEventLoc() { return eventLoc; }

    public void setArguments( Object[] args ) { arguments = args; }

    public void setToPopDialog( String label, Param param, int posn ) {
	target = this;
	Class[] sig = {
		String.class, Param.class, Integer.TYPE };
	try {
	  // If the lookup fails, does keeps its earlier value and presses invoke nothing new.
	  does = getClass().getMethod( "popDialog", sig );
	} catch( Exception e ) {
	    System.err.println( "ExecButton.setParam(list) : " + e );
	}
	arguments = new Object[] { label, param, new Integer(posn) };

	addEventHandler();
    }

    /** pop up a ParamDialog for the given param
     *
     * @param label the title label of the popup dialog
     * @param param the Param list to pop up in the dialog
     * @param posn the position passed on to the dialog's showIt
     */
    public void popDialog( String label, Param param, int posn ) {

        // The parent must be on screen, or getLocationOnScreen throws
        // IllegalComponentStateException.
        ParamDialog.setDefaultLocation( getParent().getLocationOnScreen() );
	ParamDialog dlg = new ParamDialog(
	    ParamMgr.getParentFrame(this), label, param );

        dlg.showIt( posn );

    }

    public ActionListener getActionListener() { return actionListener; }

    private void addEventHandler() {

        addActionListener( actionListener =
			 new ActionListener() {
                            public void actionPerformed( ActionEvent event ) {
				try {
		                    // The location is recorded before the call so the invoked method can
		                    // read getEventLoc. Exceptions, including those from the method, are
		                    // reported.
		                    eventLoc = getLocationOnScreen();
		                    if( does != null ) {
		                        does.invoke( target, arguments );
		                    }
				} catch( Exception e ) {
				    System.err.println( "ExecButton " + getText() + " : " + (e.getCause() != null ? e.getCause() : e) );
				}
                            } // action performed
                        } );
    } // addEventHandler


    /**
     * Does the same as a press but needs no event.
     */
    public void execute() {
	try {
            eventLoc = getLocationOnScreen();
            if( does != null ) {
                does.invoke( target, arguments );
            }
	} catch( Exception e ) {
	    System.err.println( "ExecButton " + getText() + " : " + (e.getCause() != null ? e.getCause() : e) );
	}
    }


//  battery of defensive sets/queries -- makes things easier elsewhere

    public void setTarget( Object target ) { this.target = target; }
    public void setDoes( Method does ) { this.does = does; }

// bind this subpanel to the ExecButton that fired the popup: the param list
// becomes the second argument


    public void bindButton( ParamList list ) {
	// Index 1 is the Param slot of the {label, param, posn} array from setToPopDialog. An array
	// shorter than two, like the default empty one, throws.
	arguments[1] = list;
    }

    public String toString() {
	return "ExecButton[label=" + getText() +
		",target=" + (target == null ? null : target.getClass()) +
		",does=" + does +
		",arguments=" + arguments +
		"]";
    }
}
