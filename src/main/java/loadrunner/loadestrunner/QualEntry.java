package loadrunner.loadestrunner;

import courseware.util.PrintfFormat;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One water-quality sample: date, time, concentration with its caveat, and the flow matched to it
 * later.
 */
public class QualEntry
{
  //Public access to driver's attributes
  public static LoadestRunner driver;
  
  //Usually accessed members within this package
  public Date date;                     //sample date from usgsQual
  public String time;                   //HHmm, for readout only
  private float flow;                   //[cfs] from usgsFlow
  /**
   * Stored already multiplied; setConcentration takes a value that already carries the multiplier.
   */
  private float concentration;          //[user units] from usgsQual, times the elemNum multiplier
  public int caveat;                    //one of the CAVEAT_ codes
  public int flowSource;                 //where we got the flow (FLOW_SOURCE_ code)
  public int lineNumber;                //line number of this entry in the qual file
  public int flowLineNumber;            //line number of the flow value in its file
  public String elemNum;                    //USGS parameter code of this entry

  //Public constants
  public static final int CAVEAT_NONE = 0;
  public static final int CAVEAT_ESTIMATE = 1;
  public static final int CAVEAT_LOWER_LIMIT = 2;
  public static final int CAVEAT_AVERAGED = 3;

  public static final int FLOW_SOURCE_FLOW = 0;  //from flow file
  public static final int FLOW_SOURCE_QUAL = 1;
  public static final float FLOW_INVALID = -1;  //flow not yet set

  //Constants for input files
  private static final char TOKEN_ESTIMATE = 'E';   //marks an estimated concentration
  private static final char TOKEN_LOWER_LIMIT = '<';//marks a value below the detection limit
  private static final char TOKEN_AVERAGE = 'A';   //marks an averaged value
  public static final SimpleDateFormat dateInFmt = new SimpleDateFormat ("yyyy-MM-dd", Locale.US);
  public static final SimpleDateFormat dateOutFmt = new SimpleDateFormat ("yyyyMMdd", Locale.US);
  private static final SimpleDateFormat timeInFmt = new SimpleDateFormat ("HH:mm", Locale.US);
  private static final SimpleDateFormat timeOutFmt = new SimpleDateFormat ("HHmm", Locale.US);

  private static final PrintfFormat timeField = new PrintfFormat("%8s");
  private static final PrintfFormat flowField = new PrintfFormat("%12.2f");
  private static final PrintfFormat concField = new PrintfFormat(" %9.3f");

  //Constructor from usgsQual entry
  public QualEntry( String sdate, String stime, String sconc, char ccaveat,
                    String selem, int lineNumber)
            throws ParseException, NumberFormatException
  {
    date = dateInFmt.parse( sdate );
    elemNum = selem;
    try
    {
      Date dtime = timeInFmt.parse( stime );
      time = timeOutFmt.format( dtime );
      if ( time.charAt(0) == '0' )
      {
        // Leading zero becomes a space: "09:30" becomes "0930", then " 930".
        time = " "+time.substring(1);  //FORCE four-char field - LoadestRun alignment
      }
    }
    catch (Exception e)
    {
      // An unparseable or empty time falls back to noon. An unparseable date, by contrast, throws
      // to the caller.
      time = "1200";
    }


    // Only E and < are recognized here; this constructor never sets CAVEAT_AVERAGED.
    if ( ccaveat == TOKEN_ESTIMATE ) caveat = CAVEAT_ESTIMATE;
    else if ( ccaveat == TOKEN_LOWER_LIMIT ) caveat = CAVEAT_LOWER_LIMIT;
    else caveat = CAVEAT_NONE;

    concentration = (new Float(sconc)).floatValue();
    // With "-elemNum 00910x0.40", a reading of 25.0 is stored as 10.0.
    concentration *= driver.getElemMult( elemNum );

    flow = FLOW_INVALID;  //flow will get set later
    this.lineNumber = lineNumber;
  }

  public void setConcentration( float val )
  {
    concentration = val;
  }

  public float getConcentration( )
  {
    return concentration;
  }

  public void setFlow( String s, int fLineNumber, int sourceCode ) throws NumberFormatException
  {
    setFlow( new Float(s).floatValue(), fLineNumber, sourceCode );
  }
  public void setFlow( float f, int fLineNumber, int sourceCode )
  {
    flow = f;
    flowSource = sourceCode;
    flowLineNumber = fLineNumber;
  }
  public float getFlow()
  {
    return flow;
  }

  public static final SimpleDateFormat slashOutFmt = new SimpleDateFormat ("MM/dd/yyyy", Locale.US);
  public static final DecimalFormat format3 = new DecimalFormat();
  static
  {
      format3.setMaximumFractionDigits(3);
      format3.setGroupingUsed(false);
  }

  //Tab-separated calibration line: site, date, time, flow, concentration, elemNum, caveat/source codes
  public String toLRCalibString( String sitenum )
  {  
    final String tab = "\t";
    StringBuffer buff = new StringBuffer();
    buff.append( sitenum + tab );
    buff.append( slashOutFmt.format(date) + tab);
    buff.append( time + tab );
    // Flow uses Float's default text form. Concentration uses the default locale's number pattern,
    // capped at 3 fraction digits and without grouping separators.
    buff.append( flow + tab );
    buff.append( format3.format(concentration) + tab );
    buff.append( elemNum + tab );
    if ( caveat == CAVEAT_LOWER_LIMIT ) buff.append("<");
    if ( caveat == CAVEAT_ESTIMATE ) buff.append("E");
    if ( caveat == CAVEAT_AVERAGED ) buff.append("A");
    // flowSource defaults to 0, which equals FLOW_SOURCE_FLOW, so "F" is also appended when
    // setFlow was never called.
    if ( flowSource == FLOW_SOURCE_FLOW ) buff.append("F");
    return buff.toString( );
  }
  //Fixed-width line: date, time, flow, concentration ('<' before it for non-detects
  //when passing them to LOADEST), then the elemNum as a comment
  public String toString( )
  {
    StringBuffer buff = new StringBuffer();
    buff.append( dateOutFmt.format(date) );
    buff.append( timeField.sprintf( time ) );
    buff.append( flowField.sprintf( flow) );
    StringBuffer concString = new StringBuffer(concField.sprintf(concentration));
    if (( caveat == CAVEAT_LOWER_LIMIT ) && ( driver.getDetectLimitOption() == LoadestRunner.LOADEST_NONDETECT))
    {
      // The format's leading space guarantees a blank before the digits. For 0.5, "     0.500"
      // becomes "    <0.500", keeping the field width unchanged.
      int indexBeforeConc = concString.toString().lastIndexOf(' ');
      concString.setCharAt(indexBeforeConc,'<');
    }
    buff.append( concString );
    buff.append( "     # " + elemNum );
    return buff.toString( );
  }
}
