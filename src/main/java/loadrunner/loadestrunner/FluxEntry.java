/*
 * Holds one row of load results, daily, monthly or annual, with flow, three load estimates (AMLE,
 * MLE, LAD) and the concentrations derived from them. Daily rows are parsed from text; a month or
 * year row starts as a copy of its first day, takes later days through addDay, and setAverage then
 * divides the sums by the day count and recomputes concentrations. toString writes the row as
 * tab-separated text.
 */
package loadrunner.loadestrunner;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FluxEntry {

    public final static int FE_DAY=0; 
    public final static int FE_YEAR=1; 
    public final static int FE_MONTH=2; 

    public int type;

    public int caveat=0;

    public String site="", month;
    public Date date;
    public int year;
    public String monthDay;
    public static final int INVALID=-1;
    public double flow;
    public double amleFlux;
    public double mleFlux;
    public double ladFlux=INVALID;
    /**
     * Number of days summed into this entry; setAverage divides by it.
     */
    public int count=1; // for averages
    public double amleConc=0.0;
    public double mleConc=0.0;
    public double ladConc=0.0;

    /** Conversion factor from load (kg/day) and flow (cfs) to concentration (mg/L) */

    public final static double convertConc=0.4087345684202729;

    public final static SimpleDateFormat dateInFmt=
        new SimpleDateFormat( "yyyyMMdd", Locale.US);
    
    public final static SimpleDateFormat monthFmt=
        new SimpleDateFormat( "yyyyMM", Locale.US);

    public final static SimpleDateFormat monthDayFmt=
        new SimpleDateFormat( "MM-dd", Locale.US);
    
    public final static SimpleDateFormat slashOutFmt=
        new SimpleDateFormat( "MM/dd/yyyy", Locale.US);

    public static final SimpleDateFormat yearFmt=
        new SimpleDateFormat( "yyyy", Locale.US);

    public static final DecimalFormat bigfmt=new DecimalFormat();
    static { bigfmt.setMaximumFractionDigits(0); }

    public static final DecimalFormat smallfmt=new DecimalFormat();
    static { smallfmt.setMaximumFractionDigits(3); }
    
    /**
     * Shared calendar used by the parsing constructor to extract the year.
     */
    public static Calendar calendar=Calendar.getInstance();

    /** copy constructor for month/year */
    
    public FluxEntry( int type, FluxEntry copyFrom) {
        site=copyFrom.site;
        this.type=type;
        year=copyFrom.year;
        if ( type==FE_YEAR) 
            month=" ";
        else
            month=copyFrom.month;
        flow=copyFrom.flow;
        amleFlux=copyFrom.amleFlux;
        mleFlux=copyFrom.mleFlux;
        ladFlux=copyFrom.ladFlux;
        count=1;
    }

    public FluxEntry (
        int type, String sdate, String sflow, String samle, String smle, String slad,
        String site
    ) throws ParseException, NumberFormatException {
        this.type=type;
        this.site=site;
        
        // Expects yyyyMMdd; e.g. "20010305" gives year 2001, monthDay "03-05" and month "03",
        // which annual rows replace with a blank.
        date=dateInFmt.parse( sdate);
        
        calendar.setTime(date);
        year=calendar.get( Calendar.YEAR);
        monthDay=monthDayFmt.format(date);
        month=sdate.substring(4,6);
        if ( type==FE_YEAR)
            month=" ";

        // Each numeric field is parsed in turn, and a bad value throws NumberFormatException out
        // of the constructor.
        flow=new Double(sflow).doubleValue();
        amleFlux=new Double( samle).doubleValue();
        mleFlux=new Double( smle).doubleValue();
        ladFlux=new Double( slad).doubleValue();

        count=1;

        setConcFields();
    }

    public void setCaveat ( FlowEntry flowEntry) {
        caveat=flowEntry.getCaveat();
    }
    
    /**
     * Sums flow and all three loads; the averages only come from a later setAverage call.
     */
    public void addDay ( FluxEntry other) {
        flow+=other.flow;
        mleFlux+=other.mleFlux;
        amleFlux+=other.amleFlux;
        ladFlux+=other.ladFlux;
        count++;
    }

    /**
     * Concentration = convertConc * load / flow; e.g. an MLE load of 100 with flow 50 gives 0.4087
     * * 2 = 0.817.
     */
    public void setConcFields () {
        mleConc=convertConc*mleFlux/flow;
        amleConc=convertConc*amleFlux/flow;
        ladConc=convertConc*ladFlux/flow;
    }

    /**
     * Example: a month started from a day with flow 10 plus addDay of flow 20 holds 30 with count
     * 2, and this leaves 15.
     */
    public void setAverage () {
        mleFlux/=count;
        amleFlux/=count;
        ladFlux/=count;
        flow/=count;

        setConcFields();
    }
    
    public String toString () {
        final char tab='\t';
        StringBuffer buff = new StringBuffer();

        buff.append( site + tab);
        // Days print as MM/dd/yyyy, months as "03/2001" using the two-digit month, and years as
        // just the year.
        if ( type==FE_DAY)
            buff.append( slashOutFmt.format(date) + tab);
        else if ( type==FE_MONTH)
            buff.append( month + "/" + year + tab);
        else 
            buff.append( "" + year + tab);

        // Flows and loads print as whole numbers with the default locale's grouping,
        // concentrations with up to three decimals.
        buff.append( bigfmt.format(flow)+tab);
        buff.append( bigfmt.format(amleFlux)+tab);
        buff.append( bigfmt.format(mleFlux)+tab);
        buff.append( bigfmt.format(ladFlux)+tab);
        buff.append( smallfmt.format(amleConc)+tab);
        buff.append( smallfmt.format(mleConc)+tab);
        // An invalid LAD load also stores and prints the LAD concentration as -1, changing the
        // field itself.
        if ( ladFlux==INVALID) ladConc=INVALID;
        buff.append( smallfmt.format(ladConc)+tab);

        // A single space stands in for "no caveat" so the row keeps its final column.
        if ( caveat!=FlowEntry.CAVEAT_NONE)
            buff.append(FlowEntry.caveatStrings[caveat]);
        else
            buff.append(" ");

        return buff.toString();
    }
}
