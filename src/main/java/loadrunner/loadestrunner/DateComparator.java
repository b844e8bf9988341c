/*
 * Orders flow entries, quality entries and plain Dates by their date, so mixed collections can be
 * sorted or searched by day.
 */
package loadrunner.loadestrunner;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator {

    /**
     * Shared by all instances, so copyToTime0 calls on any instance work on the same calendar.
     */
    public static Calendar calendar=Calendar.getInstance();

    /** copy a date to time zero */
   
    public Date copyToTime0 ( Date date) {
        // Only the hour and minute are cleared; seconds and milliseconds of the input are kept.
        calendar.setTime( date);
        calendar.set( Calendar.HOUR_OF_DAY, 0);
        calendar.set( Calendar.MINUTE, 0);
        return calendar.getTime(); 
    }

    public int compare (Object e1, Object e2) {
        Date date1=null;
        Date date2=null;

        if ( e1 instanceof QualEntry)
            date1=((QualEntry) e1).date;
        else if ( e1 instanceof FlowEntry)
            date1=((FlowEntry) e1).date;
        else if ( e1 instanceof Date)
            date1=(Date) e1;

        if ( e2 instanceof QualEntry)
            date2=((QualEntry) e2).date;
        else if ( e2 instanceof FlowEntry)
            date2=((FlowEntry) e2).date;
        else if ( e2 instanceof Date)
            date2=(Date) e2;

        // If either argument is of another type or has no date, the result is 1 no matter which
        // side is missing.
        if ( date1!=null && date2!=null)
            return date1.compareTo(date2);
        else
            return 1;
    }
}
