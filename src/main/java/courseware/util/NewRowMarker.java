package courseware.util;

/** A do-nothing class which is used as a transparent marker to inform
 * TableLayout that the next added component should go in the indicated column,
 * rather than the next open column -- especially useful to make sure that
 * complex subpanels which don't line up EXACTLY with the last occupied column
 * start over on a new row.

 * Sample use:

        if( needNewRow )
                pPanelContents.add( new NewRowMarker() );

	pPanelContents.add(...);
	pPanelContents.add(
	    new NewRowMarker(2) );
	pPanelContents.add( <will show up on the same row, but in the second column> );
	pPanelContents.add( new NewRowMarker() );
	pPanelContents.add( <will show up on a new row> );

 */

public class NewRowMarker {

    /**
     * TableLayout reads this value; the marker itself takes no cell.
     */
    public int			startColumn = 0; // column the next component should go in

    // marker for the given start column
    public NewRowMarker( int initStartColumn ) {
	// Following the sample, NewRowMarker(2) puts the next component in column 2 of the current
	// row.
	startColumn = initStartColumn; 
    }

    /** default constructor uses start column 0 */
    public NewRowMarker() { startColumn = 0; }

}
