package courseware.util;

import courseware.jfcdep.ClearLabel;
import courseware.jfcdep.MatchedButton;

import java.awt.Color;
import java.awt.Container;
import java.awt.TextField;
import java.lang.reflect.Method;
import java.util.Vector;

/** A subclass of Param for changing colors.  To construct, you provide the
 * name, color, whether to hide the components, and the method to execute
 * when the button is pressed.  Sample:

  ColorParam cp1 = new ColorParam( "halfGray", new Color(127,127,127), false,
			new Object[]{}, this, getClass().getMethod( "testColor", new Class[] {} ) );
*/

public class ColorParam extends ExecParam implements Cloneable {

    public	Color		color;		// current color object
    /**
     * Stays null unless set from outside; when set, readComponents writes the parsed color into
     * it.
     */
    public	ColorObj	colorO;		// receives the color read back, if set

    /**
     * -1 means no palette slot to update.
     */
    private	int		paletteIndex;	// call palette.setColor on return
    private	Palette		palette;

    public	boolean         brief;          // show only the button, without the red/green/blue fields

    private static final String defName = "color";     // name used when none is given

// constructor
    public ColorParam( String namePrompt, Color initColor, boolean brief,
		Object []arguments, Object owner, Method method ) {
	super( namePrompt, arguments, owner, method );
	paletteIndex = -1;
	palette = null;

	// A null prompt falls back to the name "color".
	if( namePrompt == null ) name = defName;

	color = initColor;
	colorO = null;

	this.brief = brief;
    }

    public ColorParam( ColorObj colorObj, boolean brief,
		Object []arguments, Object owner, Method method ) {

	// colorObj must not be null; its name and color become the prompt and starting color.
	this( colorObj.name, colorObj.color, brief, arguments, owner, method );

    }

// setup the color palette to display changes
// Note that this sets up to have one palette color displayed
    public void setPaletteCallback( Palette initPal, int initPalIndex ) {
	paletteIndex = initPalIndex;
	palette = initPal;
    }

// interesting connection: ColorObj is to Palette as ColorParam is to ParamList

//
// default components -- a button that invokes the method, plus the
// red/green/blue fields unless brief
//


    public Vector components() {

	Vector comp = new Vector( 10, 5 );

	// save the shared button foreground
	Color save = MatchedButton.foreground;

	// present the color buttons
	ExecButton tmp = new ExecButton( name, value, owner, method );
	// The button text is drawn in the current color.
	tmp.setForeground( color );
	comp.addElement( tmp );

	if (!brief) {
	  // Each channel adds a label and then a field, so the fields sit at offsets 2, 4 and 6 after
	  // the button, which readComponents relies on.
	  addComponentValue(comp, "red", color.getRed() );
	  addComponentValue(comp, "green", color.getGreen() );
	  addComponentValue(comp, "blue", color.getBlue() );
	}

	// back to normal
	MatchedButton.foreground = save;

	return comp;
    }

    private void addComponentValue( Vector comp, String name, int value ) {
	comp.addElement( new ClearLabel( name ) );
	comp.addElement( new TextField( new Integer(value).toString(), 3 ) );
    }

// convert a text field to an integer within 0..255
    private int acolor( TextField tf ) {
	// Non-numeric text throws NumberFormatException; numbers are clamped, so 300 becomes 255 and
	// -4 becomes 0.
	int val = Integer.parseInt( tf.getText() );
	if( val < 0 ) val = 0;
	if( val > 255 ) val = 255;
	return val;
    }

// read in the new data
    public void readComponents( Vector comp, int initRow ) {

	// In brief mode nothing is read, and the color, palette and colorO stay unchanged.
	if (!brief) {
	// parse the text fields
	  int val_r = acolor( (TextField) comp.elementAt(initRow+2) );
	  int val_g = acolor( (TextField) comp.elementAt(initRow+4) );
	  int val_b = acolor( (TextField) comp.elementAt(initRow+6) );

	  // construct new color
	  color = new Color( val_r, val_g, val_b );
       } else return; // do nothing at present
	// reflect change
	if( palette != null && paletteIndex >= 0 )
	    palette.setColor( paletteIndex, color );
	// save to colorObj
	if( colorO != null )
	    colorO.color = color;
    }

    public void popDown( Container cont ) {

	// The container must use a TableLayout. Its row is read before being cleared, and apply runs
	// only after that.
	TableLayout tl = (TableLayout) cont.getLayout();
	Vector v = tl.getRow( myRow );
	readComponents( v, myColumn );
	v.removeAllElements();

	apply();

    }

//
// generate a ParamList with one ColorParam per palette color; each one
// invokes Palette.setCurrentColor with its index
//


    public static ParamList paramsForPalette( String namePrompt, Palette pal, boolean brief ) {

	Vector params = new Vector( 10, 5 );

	int nColors = pal.getNumColors();

	Method m = null;
	try {
	    // If the lookup fails m stays null, and the buttons then do nothing when pressed.
	    m = Palette.class.getMethod(
			    "setCurrentColor", new Class[] { Integer.TYPE } );
	} catch( Exception e ) {}

	for( int i = 0; i < nColors; i++ ) {
	    // present the color buttons
	    ColorObj colorObj = pal.getColorObj( i );

	    // Each button passes its own index to pal.setCurrentColor, so pressing it selects that
	    // palette slot.
	    ColorParam tmp = new ColorParam(
		    colorObj.name, colorObj.color, brief, new Object[] { new Integer(i) }, pal, m );

	    // Values edited in the fields are written back to palette slot i.
	    tmp.setPaletteCallback( pal, i );

	    params.addElement( tmp );
	}

	return new ParamList( namePrompt, params, null, null, true );
    }
}
