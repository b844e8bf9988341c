package courseware.util;

import java.awt.Color;
import java.util.Vector;

/** A data structure containing a collection
  * of colors, with methods to create and manipulate those colors
  *
  */
public class Palette implements Palettable
{

  /**
   * Holds ColorObj entries; a color's position in this Vector is the index every getter and setter
   * uses.
   */
  private Vector colors = new Vector(); // where color objects are stored
  /**
   * Index into colors; setCurrentColor wraps it and remove resets it to 0 when it falls past the
   * end.
   */
  private int currentColor = 0;

  // Constant values for use with the construction method.
  public static final int DEFAULT = 0;
  /**
   * BRIGHT to DARK pick brightness (and, for PASTEL, saturation). WEBMID is handled only by the
   * (size, brightness) constructor. USE_PALETTEPLOTS falls to the default case in every
   * constructor here.
   */
  public static final int BRIGHT = 1;
  public static final int PASTEL = 2;
  public static final int DIM = 3;
  public static final int DARK = 4;
  public static final int WEBMID = 5;
  public static final int USE_PALETTEPLOTS = 6;

  /**
   * These are static and not final, so changing one affects every Palette built afterwards. Hues
   * run 0 to 1; the skips are the jumps taken past the green and blue bands.
   */
  public static float greenskip = (float) 0.14;
  public static float blueskip = (float) 0.08;
  public static float greenbegin = (float) 0.26;
  public static float greenend = (float) 0.4;
  public static float turqbegin = (float) 0.5;
  public static float bluebegin = (float) 0.64;
  public static float blueend = (float) 0.72;
  public static float huelow = (float) 0.025;
  public static float huehigh = (float) 0.91;
  public static float brightbright = (float) 1.0;
  /**
   * Brightness used for DEFAULT, DIM and DARK.
   */
  public static float defbright = (float) .9;
  public static float dimbright = (float) .75;
  public static float darkbright = (float) .6;

  public Palette(){ }

  public void print()
  {
     System.err.println("Palette dump");
     for( int i = 0; i < colors.size(); i++) {
		ColorObj c = (ColorObj) colors.elementAt(i);
		System.err.println("color "+ i + " = "+ c.color);
		}
  }

  /**
   * One hue with saturation ramped from sat1 to sat2. PASTEL gets the same brightness as BRIGHT
   * here and no lower saturation.
   */
  public Palette(int size, int brightness, float hue, float sat1, float sat2)
  {
   this();
   float bval = defbright;
   switch(brightness)
   {
    case DEFAULT: bval = defbright;        break;
    case BRIGHT: bval = brightbright;       break;
    case PASTEL: bval = brightbright;       break;
    case DIM: bval = dimbright;        break;
    case DARK:bval = darkbright;        break;
    default: bval = defbright;        break;
   }
   hsbRun(size, sat1, sat2, hue, hue, bval, bval);
  }

  /**
   * Runs hue from h1 with one saturation. A brightness code not listed keeps 0.75, not defbright.
   */
  public Palette(int size, int brightness, float h1, float h2)
  {
   this();
   float avb = .75f, sat1=1.f;
   switch(brightness)
   {
    case BRIGHT: avb = 1.f;        break;
    case PASTEL: avb = 1.f; sat1 = 0.40f;     break;
    case DIM: avb = dimbright;        break;
    case DARK:avb = darkbright;        break;
   }
   hsbRun(size, sat1, sat1, h1, h2, avb, avb);
  }

  public Palette(int size, float h1, float h2, float sat1, float sat2,
         float bright1, float bright2)
  {
   this();
   hsbRun(size, sat1, sat2, h1, h2, bright1, bright2);
  }

  /**
   * Makes c colors, the first at the start values and each later one a fixed step further. For c=5
   * and sat 0.2 to 1.0, sstep is 0.2, giving 0.2, 0.4, 0.6, 0.8, 1.0. Hue always rises from h1 by
   * |h1-h2|/(c-1), even when h2 < h1. With c=1 the float division yields an infinite or NaN step,
   * but only the start color is added, so the step is never used.
   */
  private void hsbRun(int c, float sat1, float sat2,
         float h1, float h2, float bright1, float bright2)
  {
   float hue = h1;
   float hstep = Math.abs(h1-h2)/(float)(c-1);
   float sat = sat1;
   float sstep = (sat2 - sat1)/(float)(c-1);
   float bright = bright1;
   float bstep = (bright2 - bright1)/(float)(c-1);
   for (int i = 0; i < c ; i++)
   {
     addColor(Color.getHSBColor(hue,sat,bright), null);
     hue += hstep; sat += sstep;bright += bstep;

   }

  }

   /**
    * Always adds 5 colors and up to 5 more as size grows past 5, so size<=5 gives 5 and size>=10
    * gives 10. The optional colors sit between the fixed ones in hue order. Colors are appended to
    * whatever the palette already holds.
    */
   public void webIntermediate(int size)
   {
     // begin with a sequence of "standard" web colors.
     if (size > 5) addColor(new Color(255,0,153), null);
     addColor(new Color(255,51,0), null);
     if (size > 6) addColor(new Color(255,153,0), null);
     if (size > 7) addColor(new Color(204,102,102), null);
     addColor(new Color(255,255,102), null);
     if (size > 9) addColor(new Color(102,102,102), null);
     addColor(new Color(0,153,51), null);
     if (size > 8) addColor(new Color(0,153,153), null);
     addColor(new Color(0,102,255), null);
     addColor(new Color(153,51,255), null);

    }

  public Palette(int size, int brightness)
  {
   this();
   // A size below 1 leaves the palette empty.
   if (size < 1 ) return;
   float avb = defbright, huestep = 0.0f;
   float hue = huelow;
   float sat1 = 1.f;
   switch(brightness)
   {
    case BRIGHT: avb = 1.f;        break;
    case PASTEL: avb = 1.f; sat1 = 0.40f;     break;
    case DIM: avb = dimbright;        break;
    case DARK:avb = darkbright;        break;
    case WEBMID: webIntermediate(size);
		 return;
    default: break;
   }
   // The usable hue span is 0.91-0.025-0.14-0.08 = 0.665. For size=8 that is 0.665/7 = 0.095 per
   // step. With size=1 the step is infinite, but only the first hue, huelow, is used.
   huestep = (huehigh-huelow-greenskip-blueskip) / (float) (size-1);
   for (int i = 0; i < size ; i++)
   {
    addColor(Color.getHSBColor(hue, sat1, avb), null);
    hue += huestep;
    // skip past the green and blue bands
    if (hue > 0.26 && hue < 0.4) hue += greenskip;
    // Each band check happens after a step, so a hue landing inside a band is pushed above it
    // before the next color.
    if (hue > 0.64 && hue < 0.72) hue += blueskip;
   }

  }

  /**
   * Empties the Vector. Any Throwable from the superclass finalizer is swallowed.
   */
  public void finalize()
  {
     colors.removeAllElements(); // makes array in Vector null
     try{
       super.finalize();
     }
     catch(Throwable e) { }

  }

  /** Get the number of colors in this palette
    * @return number of colors
    */
  public int getNumColors()
  {
    return colors.size();
  }
  /** gets the color from the vector, extending
   * the index to max length of the vector if needed.
   * @param idx index of item in vector
   * @return java.awt.Color corresponding to idx
   */
  public Color getColor(int idx)
  {
    // Index is wrapped by size, so idx 12 in a 10-color palette gives color 2. A negative idx
    // keeps a negative remainder and elementAt throws. An empty palette throws
    // ArithmeticException.
    return ((ColorObj) colors.elementAt(idx % colors.size())).color;
  }

  /** sets the color of the ColorObj in the vector, extending
   * the index to max length of the vector if needed.
   * @param idx index of item in vector
   * @param clr java.awt.Color that is new value of idx
   */
  public void setColor(int idx, Color clr)
  {
    ((ColorObj) colors.elementAt(idx % colors.size())).color = clr;
  }

  /** sets the current color to a vector element
    * @param idx index to set current to
    */
  public void setCurrentColor(int idx)
  { // model color selector, extending index if necessary
    // Wrapped the same way as getColor, with the same failures on empty or negative input.
    currentColor = idx % colors.size();
  }

  /** return currently selected color
     * @return current color
     */
  public Color getCurrentColor()
  {
    return getColor(currentColor);
  }

  /** return index to color last selected.
    * @return currentColor
    */
  public int getCurrentColorId()
  {
    return currentColor;
  }

  /** gets the name label of the indexed item in a Vector of Colors.
    * @param idx index of item in vector
    * @return String name for item
    */
  public String getName(int idx)
  {
    // Unlike getColor, the index here is not wrapped.
    return ((ColorObj) colors.elementAt(idx)).name;
  }

/** set the name label of the indexed item in a Vector of Colors.
    * @param text String containing new name
    * @param idx index of item in vector
    */
  public void setName(int idx, String text)
  {
    ((ColorObj) colors.elementAt(idx)).name = text;
  }

  /** get the ColorObj element of colors vector.
    * @param idx index of item in vector
    * @return ColorObj
    */
  public ColorObj getColorObj(int idx )
  {
    return (ColorObj) colors.elementAt(idx);
  }

    /** add a color HSB to the colors vector
    * @param b value of brightness component
    * @param h value of hue component
    * @param s value of saturation component
    * @param nom name label for the color
    * @return index at which it was put.
    */
   public int addColorHSB(float h, float s, float b,  String nom)
   {
      return addColor(Color.getHSBColor(h, s, b), nom);
   }

   public int addColorRGB(int r, int g, int b, String nom)
   {
      return addColor(new Color(r, g, b), nom);
   }
  /** add a color to the colors vector
    * @param c java.awt.Color to add
    * @return index at which it was put.
    */
  public int addColor(Color c, String nom)
  {
    ColorObj co = new ColorObj(c, nom);
    colors.addElement(co);
    // indexOf returns the first equal entry, so a ColorObj already present reports its earlier
    // position.
    return colors.indexOf(co);
  }

/** add a color to the colors vector
 * @param k a ColorObj to add
 * @return index at which it was put.
 */
 public int addColor(ColorObj k)
 {
   colors.addElement(k);
   return colors.indexOf(k);
 }

   /** removes colors that contain string as a substring
     * in its label (the ColorObj name field)
     * @param s String to find
     */
   public void pruneSubName(String s)
   {
     // Kept entries go into a new Vector that replaces colors. currentColor is not adjusted.
     Vector v = new Vector();
     for(int i = 0; i<colors.size(); i++)
      {
        ColorObj vcl = ((ColorObj) colors.elementAt(i));
        if(vcl.name == null || vcl.name.indexOf(s) < 0) v.addElement(colors.elementAt(i));
      }
     colors = v;
   }



/** removes a color element from the vector
* @param idx index into vector
*/
public void remove(int idx)
{
   colors.removeElementAt(idx);
   colors.trimToSize();
   // Keeps currentColor in range after removal by resetting it to 0; it is not shifted down.
   if(currentColor > colors.size()-1) currentColor = 0;
}

  /** searches Vector for a substring of color name, and
    * returns the index of the first element that matches.
    * @return the index into the Vector of 1st match, or -1 if not found
     */
   public int findSubName(String cName)
   {
      ColorObj gb;
      for(int i=0; i<colors.size(); i++)
      {
         gb = (ColorObj) colors.elementAt(i);
         if (gb.name == null) continue;
         if (gb.name.indexOf(cName) > -1) return i;
      }
      return -1;
   }
  /** searches Vector for exact match specified
    * @return the index into the Vector of 1st match, or -1 if not found
     */
  public int findName(String exactName)
  {
    ColorObj gb;
    for(int i=0; i<colors.size(); i++)
    {
      gb = (ColorObj) colors.elementAt(i);
      if (gb.name == null) continue;
      if (gb.name.equals(exactName)) return i;
    }
    return -1;
  }

  /** swaps the elements at the specified indices in the Vector
    */
  public void swap(int idx1, int idx2)
  {
    Object ob1 = colors.elementAt(idx1);
    Object ob2 = colors.elementAt(idx2);
    colors.setElementAt(ob2, idx1);
    colors.setElementAt(ob1, idx2);
  }
   /** merge a a given Palette into this one.
     * NOTE: the other palette is EMPTIED!!!
     @param Jpl the other palette whose colors will join us
     @param noDups whether or not to avoid duplicate names
     @return size now
     */
  public int merge(Palette Jpl, boolean noDups)
  {
     boolean gotDup = false;
     // ColorObj instances are moved, not copied, so both palettes briefly share them until Jpl is
     // emptied below.
     Vector v1 = colors, v2 = Jpl.colors;
     int origS = v1.size();
     for(int i=0; i<v2.size();i++ )
     {
      ColorObj gb = (ColorObj) v2.elementAt(i);
      gotDup = false;
      // Names are compared only with this palette's original entries, so same-named colors both
      // coming from Jpl are all kept. An unnamed color never counts as a duplicate.
      for(int j=0; j<origS; j++)
      {
        ColorObj gb2 = (ColorObj) v1.elementAt(j);
        if (gb.name != null) {
        if ((gb2.name != null) && (gb.name.equals(gb2.name))) {gotDup=true; break;} }
      }
      if(noDups)
      {
        if(!gotDup) v1.insertElementAt(gb, v1.size());
      }
      else v1.insertElementAt(gb, v1.size());
     }
// great; now empty source;
     for(int i=v2.size()-1; i>=0; i--) v2.removeElementAt(i);
     return colors.size();
  }
}
