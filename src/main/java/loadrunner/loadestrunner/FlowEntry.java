/*
 * Holds one day's flow record parsed from text fields, with a caveat code that marks estimated,
 * equipment-affected, padded, averaged or below-minimum values. Flow values that cannot be parsed
 * or fall below FLOW_MIN are stored as FLOW_INVALID. toString writes the entry as a fixed-layout
 * line with a compact date, a fixed time, the rounded flow and a one-letter caveat code.
 */
package loadrunner.loadestrunner;

import courseware.util.PrintfFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Hold the flow for one day  */
    
public class FlowEntry {
 
        public Date date;

        /** a flow value of -1 means it is unusable */
        
        public float flow; 

        private int caveat;
        public int flowLineNumber;

        public static String ETIME="    1200  ";

        public static final int CAVEAT_NONE=0;
        public static final int CAVEAT_EQUIP=1;
        public static final int CAVEAT_ESTIMATE=2;
        public static final int CAVEAT_PADDED=3;
        public static final int CAVEAT_AVERAGED=4;
        public static final int CAVEAT_MIN_FLOW=5;
        
        /**
         * Indexed by the CAVEAT_ constants, so the order must match their values 0 to 5.
         */
        public static String caveatStrings[]={
            "", "F", "E", "I", "A", "M"
        };

        public static final float FLOW_INVALID=-1;

        public static final float FLOW_MIN=1;
            
        private static final String TOKEN_EQUIP="Eqp";
        private static final String TOKEN_ESTIMATE="e";
        
        private static final SimpleDateFormat dateInFmt=
        new SimpleDateFormat( "yyyy-MM-dd", Locale.US);

        public static final SimpleDateFormat dateOutFmt=
        new SimpleDateFormat( "yyyyMMdd", Locale.US);

        private static final PrintfFormat flowField=new PrintfFormat("%12.0f");

        public FlowEntry ( String sdate, String sflow, String scaveat, int lineNumber) 
        throws ParseException, NumberFormatException {
            // A bad date throws ParseException out of the constructor, because this parse is
            // outside the try block.
            date=dateInFmt.parse( sdate);

            try {
                    // An "e" anywhere in the caveat text takes priority; otherwise "Eqp" as the
                    // whole caveat or flow field marks equipment trouble.
                    if ( scaveat.indexOf(TOKEN_ESTIMATE)>=0)
                        caveat=CAVEAT_ESTIMATE;
                    else if ( TOKEN_EQUIP.equals(scaveat) || TOKEN_EQUIP.equals(sflow))
                        caveat=CAVEAT_EQUIP;
                    else
                        caveat=CAVEAT_NONE;

                flowLineNumber=lineNumber;
                                
                // Any failure here is caught below, so a non-numeric flow such as "Eqp" ends up as
                // FLOW_INVALID with the padded caveat, replacing the equipment caveat.
                flow=new Float(sflow).floatValue();

                // flows below the minimum are treated as unusable
                if ( flow<FLOW_MIN && flow!=FLOW_INVALID) {
                    // Example: a flow of 0.4 becomes -1 with caveat M; an input of exactly -1
                    // stays -1 and keeps its parsed caveat.
                    flow=FLOW_INVALID;
                    caveat=CAVEAT_MIN_FLOW;
                }
                
            } catch ( Exception e) {
                flow=FLOW_INVALID;
                caveat=CAVEAT_PADDED;
            }
        }

        public FlowEntry () {}

        /** returns the caveat code, CAVEAT_NONE if there really is good data
        */
    
        public int getCaveat() { return caveat;}

        /** normally resets caveat to new value, but will not change value if new
            caveat is 4 (warning, averaged data) and there is already a caveat
        */
    
        public void setCaveat( int newCaveat) {
            // An averaged caveat is applied only when there is no caveat yet; any other code
            // always overwrites.
            if ( newCaveat == FlowEntry.CAVEAT_AVERAGED) {
                if (caveat==CAVEAT_NONE)
                    caveat=newCaveat;
            } else {
                caveat = newCaveat;
            }
        }

        public float getFlow() {
            return flow;
        }

        /* warning: throws NumberFormatException */

        public void setFlow( String flowText, int fLineNumber) throws NumberFormatException {
            // Only the flow and its line number change; the caveat is not recalculated and no
            // minimum-flow check is made.
            flow=new Float(flowText).floatValue();
            flowLineNumber=fLineNumber;
        }

        public String toString () {
            StringBuffer buff = new StringBuffer();

            // Example: 2001-03-05 with flow 12.6 and an estimate caveat prints "20010305    1200
            // 13.  E"; an invalid flow prints as "-1.".
            buff.append( dateOutFmt.format(date));
            buff.append( ETIME);
            buff.append(Math.round(flow)+".");
            if ( caveat!=CAVEAT_NONE)
                buff.append( "  "+caveatStrings[caveat]);
            return buff.toString();
        }
}
