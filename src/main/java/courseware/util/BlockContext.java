package courseware.util;

import courseware.jfcdep.Param;

import java.util.Vector;

/** This class is used in evaluating a block of statements locally.
 */

class BlockContext {

	Vector classes;		// vector of CorlDeclare objects, for classes
	Vector labels;		// vector of CorlDeclare objects, for labels

    /**
     * Gets fresh vectors holding copies of the parent's entries, so declarations added here never
     * reach the parent's vectors.
     */
    public BlockContext( BlockContext parms ) {
	classes = new Vector();
	labels = new Vector();

	if( parms != null )
	    copyIn( parms, false );
    }

// copy classes/labels
    private void copyIn( Vector dst, Vector src ) {
	// Copies through the four-argument constructor, so type and target are kept as they are and no
	// class binding is redone.
	for( int i = 0; i < src.size(); i++ ) {
	    CorlDeclare dec = (CorlDeclare) src.elementAt(i);
	    dst.addElement(
		new CorlDeclare( dec.name, dec.value, dec.type, dec.target ) );
	}
    }

    // copies the classes, and the labels too unless classesOnly is set
    public void copyIn( BlockContext other, boolean classesOnly ) {
	copyIn( classes, other.classes );
	if( !classesOnly )
	    copyIn( labels, other.labels );
    }

    // Return the vector element with the given name,
    // or null if no such element.
    public static CorlDeclare getDec( String name, Vector v)
    {
        for (int i=0;i<v.size();i++) {
            CorlDeclare item = (CorlDeclare)v.elementAt(i);
            // The first match wins, so an earlier entry hides a later one with the same name.
            if ( item.name.equals(name) ) {
                return item;
            }
        }
        return null;
    }

    public String getLabel( Param v ) {
	  for(int i=0;i<labels.size();i++) {
	      CorlDeclare dec = (CorlDeclare) labels.elementAt(i);
	      Object decVal = dec.value;
	      // ParamLists are compared as ParamLists; any other label value is cast to Param, so
	      // label values must be Params.
	      if ( decVal instanceof ParamList && v instanceof ParamList ) {
		   if ( ((ParamList)decVal).equals((ParamList)v) ) {
		       return dec.name;
		   }
	      } else if ( ((Param)decVal).equals(v) ) {
		   return dec.name;
	      }
	  }
	  return null;
    }

}
