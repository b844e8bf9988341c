/*
 * Runs a LOADEST job from the command line. parseArgs reads "-arg value" pairs into the option
 * fields and picks the run timestamp. openFiles then builds <dir>/<runDate> with loadest, inputs
 * and outputs subfolders, copies the qual and flow files into inputs, and opens the run log in
 * outputs. The constructor echoes the options to that log and hands the readers and folders to a
 * new LoadestSetup, which reads the options back through the getters. The readers, the log and the
 * LoadestSetup are held in static fields so that the static exit can close them before it ends the
 * JVM with status 0 or 1.
 */
package loadrunner.loadestrunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class LoadestRunner
{
  //Variables:
  public static String APP_NAME = "LoadRunner";
  public static String APP_VERSION = "v 1.2b";
  public static Process p = null;
  /**
   * Static so that the static exit can call closeFiles on it; it stays null until the LoadestSetup
   * constructor returns, and exit checks for that.
   */
  private static LoadestSetup loadestSetup = null;
  private static LoadestRunner self;

  //Input filenames:
  private String qualFileName   = null;    //usgsQual input filename (from cmdline arg)
  private String flowFileName   = null;     //usgsFlow input filename (from cmdline arg)
  private String dirName = "./loadrunner/runs";        //directory for all LoadestRunner files & folders

  //Option flags:
  private static String elemDefault = "alk"; //default element name (alkalinity)
  /**
   * Used in the run log's file name, so it must be settled in parseArgs before openFiles runs.
   */
  private String elem = elemDefault; //name of thing in qual file if elemNums missing or multiple, poss. converted
  private static String elemUnknown = "elem";  //replacement default for elem if elemNum is not default
                                         //and no "-elem" arg was passed
  private String elemNums[] = {"00400"};
  /**
   * Parallel to elemNums: elemMult[i] is the multiplier for elemNums[i]. parseArgs replaces both
   * arrays together, so they always have the same length.
   */
  private float elemMult[] = {1.0f};
  private int model = 0;                 //LOADEST model to use
  private String siteName = null;        //how to label this particular site
  private boolean haveRealSiteName = false; //true if the site name was given with "-site"
                                         //If false, have set the siteName to the rundate
  private boolean fullYear = false;      //If true start/end at closest full year before begin/end
  private boolean splitSite = true;      //If true allow multiple sites in qual/flow files, split into
                                         //separate loadest runs, one per site

  //Option values (flags' argument values)
  public static final int FILL_GAPS = 100;//default gapYearPercent: include all years
  public static final int DEF_PREPOSTGAP = 1;//default pre-gap/post-gap minimum (input takes 1..9)
  public static final int DEF_FLOWINTERPGAP = 7;
  public static final int DEF_DETECTLIMIT = 1;    //default: substitute halved value for detect limit
  public static final int LOADEST_NONDETECT = 2;    //detect limit option: pass "<" non-detects to LOADEST
                                          //(input takes 0, 1 or 2)
  private int gapYearPercent = FILL_GAPS;    //which gap years to include, as a percent of the period
  private int preGapMin = DEF_PREPOSTGAP;           //omit first pre-gap clump if < this many calib points
  private int postGapMin = DEF_PREPOSTGAP;          //omit last post-gap clump if < this many calib points
  private int flowInterpGap = DEF_FLOWINTERPGAP;    //how many days to interpolate between pairs of usgsFlow values
  private int detectLimitOption = DEF_DETECTLIMIT; //how to handle values below the detection limit
  /**
   * Any value <= 0 is treated as "test off" by parseArgs, which stores this value in that case.
   */
  public double OFF_SIGMA = -1;            //off state of "~sigma" test for gross errors
  private double sigma = OFF_SIGMA;        //gross error threshold

  //Setup Filenames:
  private String runDate = null;      //yyyyMMdd_HH.mm.ss.SSS, names the run directory
  private String loadestDirName = "loadest";
  private String inputsDirName = "inputs";
  private String outputsDirName = "outputs";
  /**
   * Stays null until openFiles creates it. Until then, logPrintln's write to it throws, and that
   * exception is swallowed, so early warnings reach only stderr.
   */
  private static PrintWriter lrRunLogFile;
  private String lrRunLogName = "runlog.txt";
  /**
   * Static so that exit can close these readers. openFiles replaces them with fresh readers after
   * the copy.
   */
  private static BufferedReader qualFile;
  private static BufferedReader flowFile;
  private File runsDir;
  private File runDir;
  private File loadestDir;
  private File inputsDir;
  private File outputsDir;

  /**
   * The order matters: parseArgs sets runDate and elem, and openFiles needs both to name the run
   * folder and the log. echoArgs needs the folders and the log that openFiles makes.
   * QualEntry.driver is set first so that entries built later can ask for multipliers and the
   * detect-limit option.
   */
  public LoadestRunner(String[] args)
  {
    self = this;
    QualEntry.driver = this;
    parseArgs( args );
    openFiles();

    echoArgs();

    //Finally, create (dependent) LoadestSetup object of our own:
    try
    {
       // Receives the reopened readers from openFiles, which are still at the start of each file.
       loadestSetup = new LoadestSetup( this, elem, qualFile, flowFile, loadestDir, outputsDir );
    }
    catch( Exception e )
    {
       // Any failure inside the LoadestSetup constructor ends the run with status 1 after its
       // message is logged.
       exit( false, "LoadestSetup failed : " + e.getMessage() );
    }
  }


  //Getters of private members for LoadestSetup
  public static PrintWriter getRunLogFile()
  {
     return( lrRunLogFile );
  }
  public boolean isFullYear()
  {
    return fullYear;
  }
  public boolean isSplitSite()
  {
    return splitSite;
  }

  public String getSiteName()
  {
    return( siteName );
  }
  public int getGapYearPercent()
  {
    return gapYearPercent;
  }
  public int getPreGapMin()
  {
    return preGapMin;
  }
  public int getPostGapMin()
  {
    return postGapMin;
  }
  public int getFlowInterpGap()
  {
    return flowInterpGap;
  }
  public int getDetectLimitOption()
  {
    return detectLimitOption;
  }
  public boolean isRealSiteName()
  {
    return haveRealSiteName;
  }
  public String getRunDate()
  {
    return( runDate );
  }
  public String[] getElemNums()
  {
    return (elemNums );
  }
  /**
   * Linear lookup over the parallel arrays. For example, with elemNums {"00400","00910"} and
   * elemMult {1, 0.4}, "00910" gives 0.4. A code that is not listed, such as "00915", gives 1, so
   * it is not scaled.
   */
  public float getElemMult(String elemNum)
  {
    for ( int i = 0; i < elemNums.length; i++ )
       if ( elemNums[i].equals( elemNum ))
         return ( elemMult[i] );

    return 1;
  }
  public String getElem()
  {
    return( elem );
  }
  public int getModelNumber()
  {
    return( model );
  }
  public double getSigmaLimit()
  {
    return( sigma );
  }

  /**
   * Writes to stderr first, then to the log, flushing after each line so the log stays complete if
   * System.exit follows. Exceptions are swallowed, which covers a log that is not open yet.
   */
  public static void logPrintln( String printlnMessage )
  {
     try
     {
        System.err.println(printlnMessage);
        lrRunLogFile.print(printlnMessage);
        lrRunLogFile.println();
        lrRunLogFile.flush();
     }
     catch( Exception e ){};
  }

  /**
   * Writes one line per option, in "-arg value" form, so the log records the effective settings
   * after defaults and corrections. For example, a rejected gapYearPercent shows up here as 100.
   */
  private void echoArgs()
  {
     try
     {
       logPrintln( APP_NAME + " " + APP_VERSION + ", run begins " + runDate );
       logPrintln( "" );
       // getCanonicalPath can throw IOException. That lands in the catch below, and the remaining
       // lines are not logged.
       logPrintln( "Run directory : " + runDir.getCanonicalPath());
       logPrintln( "" );
       logPrintln( "Arguments: ");
       logPrintln( "-qual "+qualFileName);
       logPrintln( "-flow "+flowFileName);
       logPrintln( "\t(both copied to "+inputsDir.getCanonicalPath()+")");
       logPrintln( "-detectLimitOption "+detectLimitOption);
       logPrintln( "-elem "+elem);
       for ( int i = 0; i < elemNums.length; i++ )
       {
         // Only multipliers other than 1 are shown, matching the "codexM" form used on the command
         // line.
         if (elemMult[i] != 1)
            logPrintln( "-elemNum "+elemNums[i]+" x "+elemMult[i]);
          else
            logPrintln( "-elemNum "+elemNums[i]);
       }
       logPrintln( "-flowInterpGap "+flowInterpGap);
       logPrintln( "-fullYear "+(( fullYear ) ? "1" : "0" ));
       logPrintln( "-gapYearPercent "+gapYearPercent);
       logPrintln( "-preGapMin "+preGapMin);
       logPrintln( "-postGapMin "+postGapMin);
       logPrintln( "-model "+model);
       logPrintln( "-sigma "+sigma);
       logPrintln( "-site "+siteName);
       logPrintln( "-splitSite "+(( splitSite ) ? "1" : "0" ));
     }
     catch( Exception e ) {};
     // Outside the try so the flush still happens after a partial echo. openFiles has already
     // guaranteed that the log is open.
     lrRunLogFile.flush();
  }

  /**
   * Both input files are opened before any folder is made, so a missing input ends the run with
   * status 1 and leaves no empty run folder behind. Any exception here goes to exit(false,
   * message).
   */
  private void openFiles()
  {
     try
     {
         qualFile = new BufferedReader(new FileReader(qualFileName));
         flowFile = new BufferedReader(new FileReader(flowFileName));

         String d = "";

         runsDir = new File( dirName );

         d = runsDir.getCanonicalPath()+"/"+runDate;
         runDir = new File(runsDir,runDate);
         // mkdirs also creates dirName and its parents when they do not exist yet. Its result is
         // ignored; if nothing could be created, the FileWriter below throws, ending the run.
         runDir.mkdirs();

         loadestDir = new File(runDir,loadestDirName);
         loadestDir.mkdir();

         inputsDir = new File(runDir,inputsDirName);
         inputsDir.mkdir();

         outputsDir = new File(runDir,outputsDirName);
         outputsDir.mkdir();

         // For example, elem "alk" makes the log outputs/alk_runlog.txt. With non-default elemNums
         // and no -elem, it is outputs/elem_runlog.txt.
         String elemFullName = "/"+elem+"_";

         d = outputsDir.getPath()+elemFullName+lrRunLogName;
         // The append flag is false, so an existing log of that name is truncated.
         lrRunLogFile = new PrintWriter(new FileWriter(d,false));

         File qualF = new File(qualFileName);
         d = inputsDir.getPath()+"/"+qualF.getName();
         File qualDest = new File(d);
         copyFile( qualF, qualDest );

         File flowF = new File(flowFileName);
         d = inputsDir.getPath()+"/"+flowF.getName();
         File flowDest = new File(d);
         copyFile( flowF, flowDest );
         // The first readers were used only to check that the files open. LoadestSetup gets new
         // readers on the same source paths.
         qualFile.close();
         flowFile.close();
         qualFile = new BufferedReader(new FileReader(qualF));
         flowFile = new BufferedReader(new FileReader(flowF));
     }
     catch( Exception e )
     {
         exit( false, e.getMessage() );
     }
  }

  /**
   * Byte-for-byte copy in 1024-byte chunks. An existing dst is overwritten. IOException goes to
   * the caller, which is openFiles' catch.
   */
  public void copyFile( File src, File dst ) throws IOException
  {
     InputStream in = new FileInputStream(src);
     OutputStream out = new FileOutputStream(dst);

     byte[] buf = new byte[1024];
     int len;
     // read returns -1 at end of file; it does not return 0 for this non-empty buffer, so the loop
     // runs until the whole file is copied.
     while ((len = in.read(buf)) > 0)
     {
       out.write(buf, 0, len);
     }
     in.close();
     out.close();
  }

  /**
   * Turns each double quote into a space and trims. Underscores are kept because they are valid in
   * file names.
   */
  private String cleanPathname( String s )
  {
    String stripped = s.replace('"',' ');
    return stripped.trim();
  }

  /**
   * Also turns underscores into spaces, so "-site North_Walpole" labels the site "North Walpole".
   */
  private String cleanComment( String s )
  {
    String stripped = s.replace('"',' ');
    stripped = stripped.replace('_',' ');  //not for Pathnames
    return stripped.trim();
  }

  /**
   * Integer options that are out of range or not numbers are logged as warnings and set back to
   * their defaults. Bad -fullYear, -splitSite, -model, -sigma, -elemNum multipliers and unknown
   * args end the run with status 1. Warnings go only to stderr, because the log is not open yet.
   */
  private void parseArgs( String[] args )
  {
    String arg;
    String value;

    //Help arg's value is not checked, help is for all & other args are ignored
    for ( int i = 0; i < args.length; i++ )
    {
       // Scanned before any pair is parsed, so -h anywhere wins even when other args are invalid.
       // exitHelp exits the JVM, so the return is not normally reached.
       if (( args[i].compareToIgnoreCase("-h") == 0 ) ||
           ( args[i].compareToIgnoreCase("-help") == 0 ))
       {
         exitHelp();
         return;
       }
    }

    //Args come in "-arg value" pairs. The -elemNum values are collected in a
    //scratch vector and resolved after the loop, so -elem can be defaulted then.
    Vector elemScratch = new Vector();
    // Each pass takes two entries, an option and its value, which is why i is bumped inside the
    // loop. Option names match without regard to case, but values are case-sensitive.
    for ( int i = 0; i < args.length; i++ )
    {
       arg = args[i];
       value = args[i+1].trim();
       i++;
       if (arg.compareToIgnoreCase("-qual") == 0)
       {
           qualFileName = cleanPathname(value);
       }
       else if (arg.compareToIgnoreCase("-flow") == 0)
       {
           flowFileName = cleanPathname(value);
       }
       else if (arg.compareToIgnoreCase("-dir") == 0)
       {
           dirName = cleanPathname(value);
       }
       else if (arg.compareToIgnoreCase("-elem") == 0)
       {
           elem = value;
       }
       else if (arg.compareToIgnoreCase("-elemNum") == 0)
       {
           elemScratch.add( value );
       }
       else if (arg.compareToIgnoreCase("-fullYear") == 0)
       {
           // Only the exact strings "1" and "0" are accepted. Values such as "true" or "01" end
           // the run.
           if ( value.equals( "1" )) fullYear = true;
           else if ( value.equals( "0" )) fullYear = false;
           else exit( false, "\"-fullYear "+value+"\" not understood - needs argument of 0 or 1" );
       }
       else if (arg.compareToIgnoreCase("-gapYearPercent") == 0)
       {
           try
           {
              int num = new Integer(value);
              // The accepted range is 0..100 inclusive. For example, "150" logs a warning and
              // gives 100, the setting that fills every gap year.
              if( num < 0 || num > 100 )
              {
                logPrintln("WARNING: ignoring invalid gapYearPercent of "+value+" - using default ("+FILL_GAPS+")");
                gapYearPercent = FILL_GAPS;
              } else gapYearPercent = num;
           }
           catch( Exception e )
           {
                logPrintln("WARNING: ignoring invalid gapYearPercent of "+value+" - using default ("+FILL_GAPS+")");
                gapYearPercent = FILL_GAPS;
           }
       }
       else if (arg.compareToIgnoreCase("-flowInterpGap") == 0)
       {
           try
           {
              int num = new Integer(value);
              // The accepted range is 0..363 days. A negative or larger value falls back to 7.
              if((num < 0 ) || ( num >= 364 ))
              {
                logPrintln("WARNING: ignoring invalid flowInterpGap of "+value+" - using default ("+DEF_FLOWINTERPGAP+")");
                flowInterpGap = DEF_FLOWINTERPGAP;
              } else flowInterpGap = num;
           }
           catch( Exception e )
           {
                logPrintln("WARNING: ignoring invalid flowInterpGap of "+value+" - using default ("+DEF_FLOWINTERPGAP+")");
                flowInterpGap = DEF_FLOWINTERPGAP;
           }
       }
       else if (arg.compareToIgnoreCase("-detectLimitOption") == 0)
       {
           try
           {
              int num = new Integer(value);
              // The accepted values are 0, 1 and 2. A value of 2 makes QualEntry.toString mark
              // below-limit concentrations with '<'.
              if( num <= -1 || num >= 3 )
              {
                logPrintln("WARNING: ignoring invalid detectLimitOption of "+value+" - using default ("+DEF_DETECTLIMIT+")");
                detectLimitOption = DEF_DETECTLIMIT;           //default
              } else detectLimitOption = num;
           }
           catch( Exception e )
           {
                logPrintln("WARNING: ignoring invalid detectLimitOption of "+value+" - using default ("+DEF_DETECTLIMIT+")");
                detectLimitOption = DEF_DETECTLIMIT;           //default
           }
       }
       else if (arg.compareToIgnoreCase("-preGapMin") == 0)
       {
           try
           {
              int num = new Integer(value);
              // The accepted range is 1..9 calibration points. The same check is applied to
              // postGapMin below.
              if( num <= 0 || num >= 10 )
              {
                logPrintln("WARNING: ignoring invalid preGapMin of "+value+" - using default ("+DEF_PREPOSTGAP+")");
                preGapMin = DEF_PREPOSTGAP;           //default
              } else preGapMin = num;
           }
           catch( Exception e )
           {
                logPrintln("WARNING: ignoring invalid preGapMin of "+value+" - using default ("+DEF_PREPOSTGAP+")");
                preGapMin = DEF_PREPOSTGAP;           //default
           }
       }
       else if (arg.compareToIgnoreCase("-postGapMin") == 0)
       {
           try
           {
              int num = new Integer(value);
              if( num <= 0 || num >= 10 )
              {
                logPrintln("WARNING: ignoring invalid postGapMin of "+value+" - using default ("+DEF_PREPOSTGAP+")");
                postGapMin = DEF_PREPOSTGAP;            //default
              } else postGapMin = num;
           }
           catch( Exception e )
           {
                logPrintln("WARNING: ignoring invalid postGapMin of "+value+" - using default ("+DEF_PREPOSTGAP+")");
                postGapMin = DEF_PREPOSTGAP;            //default
           }
       }
       else if (arg.compareToIgnoreCase("-splitSite") == 0)
       {
           if ( value.equals( "1" )) splitSite = true;
           else if ( value.equals( "0" )) splitSite = false;
           else exit( false, "\"-splitSite "+value+"\" not understood - needs argument of 0 or 1" );
       }
       else if (arg.compareToIgnoreCase("-model") == 0)
       {
           try
           {
             // Any integer is accepted with no range check; 0 is the default.
             model = new Integer(value);
           } catch( Exception e ) {
             exit( false, "\"-model "+value+"\" not understood - needs integer (default=0, choose best model)" );
           }
       }
       else if (arg.compareToIgnoreCase("-sigma") == 0)
       {
           try
           {
             sigma = new Double(value);
             // A zero or negative sigma is not an error. It turns the gross-error test off, and
             // the run goes on.
             if (sigma <= 0)
             {
                logPrintln("WARNING: ignoring invalid sigma of "+sigma+" - using default (no test)");
                sigma = OFF_SIGMA;     //default
             }
           } catch( Exception e ) {
             exit( false, "\"-sigma "+value+"\" not understood - needs a positive number" );
           }
       }
       else if (arg.compareToIgnoreCase("-site") == 0)
       {
           // Setting haveRealSiteName stops the runDate fallback further down.
           siteName = cleanComment( value );
           haveRealSiteName = true;
       }
       else
       {
          exit( false, "don't understand argument/value pair \""+arg+" "+value
                           +"\"" );
       }
    }

    //elemScratch vector has elemNums (with optional "x" multiplier) if elemNum is not default
    if ( !elemScratch.isEmpty())
    {
       // Replaces the default {"00400"} and {1} only when at least one -elemNum was given.
       elemNums = new String[elemScratch.size()];
       elemMult = new float[elemScratch.size()];
       for ( int i = 0; i < elemNums.length; i++ )
       {
          String item = (String) elemScratch.elementAt( i );
          // For example, "00910x0.40" splits into "00910" and "0.40", which gives the code 00910
          // with a multiplier of 0.4. "00400" on its own gives multiplier 1.
          String[] splat = item.split( "x" );

          if ( splat.length == 1 )
          {
            elemNums[i] = item.trim();
            elemMult[i] = 1;
          }
          else if ( splat.length == 2 )
          {
            elemNums[i] = splat[0].trim();
            Float F1;

            try
            {
               // Float.valueOf accepts surrounding spaces, so "00910x 0.40" also parses. A part
               // that is not a number ends the run.
               F1= Float.valueOf( splat[1] );
               elemMult[i] = F1;
            } catch ( Exception e ) {
               exit( false, "don't understand argument/value pair -elemNum "+item
                               +"\"" );
            }
          }
       }
       // This is a reference comparison. It is true only while elem still holds the elemDefault
       // object, meaning -elem was not given. In that case custom codes are labelled "elem" rather
       // than "alk".
       if ( elem == elemDefault ) elem = elemUnknown;
    }

    // Fixed here so that the run folder name and the default site label share one timestamp.
    runDate = getDate();
    if ( siteName == null )
    {
       siteName = runDate;
    }

    // Checked after the loop, so the two mandatory args may appear in any order.
    if (( qualFileName == null ) || ( flowFileName == null ))
    {
      exit( false, "both -qual <filename> and -flow <filename> are mandatory" );
    }
  }

  /**
   * The milliseconds in the format keep the folder names of runs started in different milliseconds
   * distinct.
   */
  public String getDate()
  {
     Date date = new Date();
     SimpleDateFormat formatter
          = new SimpleDateFormat ("yyyyMMdd_HH.mm.ss.SSS", Locale.US);
     return formatter.format(date);
  }

  /**
   * Exact, case-sensitive match against the requested codes. With the defaults, only "00400"
   * matches.
   */
  public boolean isWantedElem( String selem )
  {
    for ( int i = 0; i < elemNums.length; i++ )
    {
      if ( selem.equals( elemNums[i]))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Goes through exit with status 0, so the help text also lands in the run log if the log is
   * open, and on stderr in any case.
   */
  public static void exitHelp()
  {
    String help = "LoadestRunner:\nPurpose: automate LOADEST runs by composing its input files & rewriting its outputs\n"+
"Example: LoadestRunner -qual examples/qwdata.northWalpole -flow examples/dv.northWalpole -fullYear 1\n"+
"runs LOADEST for alkalinity, extrapolating to closest full years, and writes its output to \n"+
"runs/<datetime>/outputs. Note that all arguments have values (including 'fullyear')\n"+
"\nArguments: all \"-arg\" are case insensitive, but their values are case sensitive\n\n"+
"-qual filename : element concentration measurements, from USGS Water Quality site, TSV format\n"+
"-flow filename : stream flow measurements (cubic ft/sec), from USGS Surface Water site, TSV format\n\n"+
"[] - items in square brackets are optional, with given defaults\n"+
"[-dir directoryname] : directory for loadrunner files - default ./runs\n"+
"[-detectLimitOption 1] : default is 1 - replace <limit quality values with 1/2 limit (0 = drop them)\n"+
"[-elem name] : flow of what - default \"alk\" or \"elem\"\n"+
"[-elemNum usgsCode] : USGS code for that element - multiples mean two codes for the SAME THING\n"+
"..................... default \"-elemNum 00400\" (alkalinity, field measurement)\n"+
"..................... use multiple -elemNum arguments to aggregate (not -elemNum 00403,00400)\n"+
"..................... use suffix 'xC.CC' for conversion (ex: '-elemNum 00910x0.40' for mg/liter Ca from CaCO3)\n"+
"..................... use multiple LoadestRunner runs to run fluxes of different elements\n"+
"[-flowInterpGap n] : maximum consecutive days to interpolate flow (if more days, leave day gap)\n"+
"[-fullYear 1] : default is fullYear 0 - do not extrapolate beyond begin/end date of usgsQual\n"+
"............... fullYear 1 - extrapolate to beginning/end years having usgsQual & usgsFlow data\n"+
"[-gapYearPercent p] : default is 100 - include all years in period, no longer how long gap is\n"+
"............... gapYearPercent 0 - means don't output any years which had no calibration points\n"+
"............... gapYearPercent 10 - on 20 years of data, include gaps of 1 or 2 years with no calib points\n"+
"[-preGapMin n] : default is any (1) - omit first pre-gap clump of years if < this number of calib points\n"+
"[-postGapMin n] : default is any (1) - omit last post-gap clump of years if < this number of calib points\n"+
"[-h or -help] : print this message\n"+
"[-model n] : LOADEST model number to use - default 0 means pick best\n"+
"[-sigma d.dd] : discard qual entries more than d.dd standard deviations from mean\n"+
"[-site \"long text in quotes\"] : how to label this site - defaults to run date\n"+
"[-splitSite 1] : default is 1 - break sites into multiple runs (0 = merge and treat as one site)\n";

     exit( true, help );
  }

  /**
   * Close errors are swallowed, including the NullPointerException from a reader that was never
   * opened. This lets exit run at any point during start-up.
   */
  public static void exitFileClose( BufferedReader br )
  {
     try
     {
        br.close();
     }
     catch( Exception e )
     {}
  };
  public static void exitFileClose( PrintWriter pw )
  {
     try
     {
        pw.flush();
        pw.close();
     }
     catch( Exception e )
     {}
  };

  /**
   * The message is logged before the files are closed, so it reaches both stderr and the log file.
   */
  public static void exit( boolean goodDeath, String message )
  {
      logPrintln( message );

      //Flush & close files
      try
      {
         // The log is closed after the readers. Any later logPrintln calls reach only stderr.
         exitFileClose( qualFile );
         exitFileClose( flowFile );
         exitFileClose( lrRunLogFile );
         if ( loadestSetup != null ) loadestSetup.closeFiles();
      } catch( Exception e ) {}

      // Exit status: 0 for the help path, and 1 for every failure reported through exit.
      if ( goodDeath )
      {
        System.exit( 0 );
      }
      else
      {
        System.exit( 1 );
      }
  }

  //Main method (call constructor with args)
  public static void main( String[] args )
  {
     try
     {
       new LoadestRunner( args );
     }
     catch ( Throwable e )
     {
       // Any Throwable left over from construction ends the run through exit with status 1. The
       // exception message is logged first, and it may be null.
       exit( false, e.getMessage());
     }
  }
}
