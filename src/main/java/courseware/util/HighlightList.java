/*
 * Tracks which names are highlighted and the color each one uses, with names and colors kept in
 * two parallel Vectors. Every add and remove changes both Vectors at the same index, so the color
 * for a name sits at that name's index. A name is stored at most once, and adding it again keeps
 * its first color. A stored color is the default, the given color, or the given color inverted
 * channel by channel. Lookup by name returns the stored color or a fallback supplied by the
 * caller.
 */
package courseware.util;

import java.awt.Color;
import java.util.Vector;


/** Basically, a class for keeping track of which objects in a group are highlighted.
 */

public class HighlightList {

    public static final int DEFAULT = 0;
    public static final int XOR_WHITE = 1;
    public static final int GIVEN_COLOR = 2;
    
    private Vector names;
    private Vector colors;
    
    // default to the standard yellow;
    private Color defaultColor = new Color(255, 255, 102);

    public HighlightList() { 
        names = new Vector(); 
        colors = new Vector();
    }

    public void setDefaultColor(Color default_color) {
    	defaultColor = default_color;
    }
    
    public void clear() {
        names.removeAllElements();
        colors.removeAllElements();
    }

    public void add( String name ) {
        if (name == null) 
            return;
        
        if( !names.contains( name ) ) { 
            names.addElement( name );
            colors.addElement( defaultColor );
        }
    }

    /**
     * The given color is ignored for the first entry. On an empty list, add("a", red) stores the
     * default yellow, and a later add("b", red) stores (0,255,255).
     */
    public void add( String name, Color color ) {
    	// the first entry gets the default color, later ones the inverted color
    	if (names.size() == 0)
    		add(name);
    	else
    		add(name, color, XOR_WHITE);    		
    }

    /**
     * Toggles the name, so a second call with the same name removes it.
     */
    public void addRemove( String name, Color color ) {
    	if( isHighlighted(name) )
    		remove( name );
    	else
    		add( name, color );
    }
    
    /**
     * Any mode other than DEFAULT or GIVEN_COLOR takes the inversion branch.
     */
    public void add( String name, Color color, int mode ) {

        if ( name == null) 
            return;
        
        if( !names.contains( name ) ) {
        	names.addElement( name );
            if (mode == DEFAULT) {
            	colors.addElement(defaultColor);
            }
            else if (mode == GIVEN_COLOR) {
            	colors.addElement(color);
            }
            else {
            	// if we fell through, mode = XOR_WHITE
            	
            	// take the current color and XOR with white
                // subtract out each color value from 255
                int xor_colors[] = new int[3];
                // Each channel becomes 255 minus its value, so (255,255,102) becomes (0,0,153).
                xor_colors[0] = 255 - color.getRed();
                xor_colors[1] = 255 - color.getGreen();
                xor_colors[2] = 255 - color.getBlue();
                Color xor_color = new Color(xor_colors[0], xor_colors[1], xor_colors[2]);
                colors.addElement(xor_color);
            }
        }
    }

    public void remove( String name ) {
        if (name == null) return;
        if( names.contains( name ) ) {
            int i = names.indexOf( name );
            names.removeElementAt(i);
            colors.removeElementAt(i);
        }
    }
    
    public int getNumHighlighted() { return names.size(); }

    public boolean isHighlighted( String name ) {
        if (name == null) 
            return false;
        return names.contains( name );
    }

    /**
     * This parameter shadows the field, so a missing name returns the caller's fallback rather
     * than the list's default color.
     */
    public Color getColor( String name, Color defaultColor ) {
        if (name == null) 
            return defaultColor;

        if (names.contains(name)) {
	        int i = names.indexOf(name);
	        return (Color)colors.elementAt(i);
        }
        return defaultColor;
    }

}
