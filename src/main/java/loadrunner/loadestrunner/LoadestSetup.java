package loadrunner.loadestrunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  @param  driver      papa
 *  @param  elem        element name, 
 *  @param  qualFile    file of concentration data
 *  @param  flowFile    file of daily flow data 
 *  @param  loadestDir  top level output dir
 *  @param  outputsDir  output dir
 */
public class LoadestSetup implements Runnable {

    private static LoadestRunner driver;
    private LoadestFluxes loadestFluxes;
    private Process p;
    /**
     * Relative to loadestDir; its presence stops the run before the next site or while LOADEST
     * runs.
     */
    public static String killFilePath = "loadestkill.flag"; 
    public static final String ALLSITE = "allsite";
    
    private String LOADEXE_WIN        = "./loadrunner/loadest.exe";
    private String LOADEXE_INTELMAC   = "./loadrunner/loadestintelmac.exe";
    private String LOADEXE_PCMAC      = "./loadrunner/loadestppc.exe";
    private String LOADEXE_UNIX       = "./loadrunner/loadest.exe";
    private String LOADEXE_USE        = LOADEXE_WIN;

    private static final String SITE_NUMBER = "#  Site number ";
    private static final String FOUND_ELEMENT = "#  Found element ";
    private static final String NO_SITE_GIVEN = "NoSiteGiven";
    private String elem;
    private Vector foundElem;

    private BufferedReader qualFile;
    private BufferedReader flowFile;

    private File loadestDir;
    private File outputsDir;
    private File loadestSiteDir;

    private PrintWriter leCalibFile;
    private PrintWriter leEstFile;
    private PrintWriter leHeaderFile; 
    private PrintWriter leControlFile; 
    private static PrintWriter lrDailyFluxFile = null;
    private static PrintWriter lrAMFluxFile = null;
    private static PrintWriter lrModelFile;
    private static PrintWriter lrCalibFile;
    private static String lrCalibFilePath;
    private static PrintWriter lrDailySumFile = null;
    private static PrintWriter lrAnnualSumFile = null;
    private static PrintWriter lrMonthSumFile = null;
    private static PrintWriter lrCalibSumFile = null;
    private static PrintWriter lrModelSumFile = null;
    private static BufferedReader leIndFile;
    private static BufferedReader leOutFile;

    private String leCalibName = "calib.inp";
    private String leControlName = "control.inp";
    private String leEstName = "est.inp";
    private String leHeaderName = "header.inp"; 
    private String lrDailyFluxName = "flux.txt";
    private String lrAMFluxName = "amflux.txt";
    private String lrAnnualFluxName = "annualflux.txt";
    private String lrMonthFluxName = "monthflux.txt";
    private String lrModelName = "model.txt";
    private String lrCalibName = "calib.txt";


    private String siteNum; 

    /**
     * One entry per change of site number read from the qual file, in file order.
     */
    private static Vector siteNums;


    // there are quite a few parallel arrays here
    private static ArrayList qualSite; // named lists of site data
    private static ArrayList qualFlowSite; // named lists of flow data
    private static ArrayList curQualEntry; // points to the qual list of qual entries for today's site 
    private static ArrayList curQualFlowEntry; // points to the flow list of parsed quality flow files for today's site  

    private static ArrayList flowEntry; // list of daily flow entries for current site

    private static String[] qualFlowElemNum = {"00060", "00061"}; // elem numbers that get stored in the flow list

    /**
     * Shared by all date arithmetic in this class and by the static getYear.
     */
    public static Calendar calendar = Calendar.getInstance();


    // number counters
    private static int countEst = 0, countPad = 0, countAvg = 0, countMin = 0, countGapDays = 0;
    private static int countCEst = 0, countCAvg = 0, countCLimit = 0, countCDV = 0;

    /**
     * Holds the first line of the next site between readFlowFile calls; empty when none is held.
     */
    private String lastFlowLine = "";

    /**
     * NO_MORE_SITES ends the run; SITE_NOT_RUNNABLE makes the caller try the next site at once.
     */
    private static final int SAR_NO_MORE_SITES = 0;  
    private static final int SAR_RUNNING = 1;  
    private static final int SAR_SITE_NOT_RUNNABLE = 2; 


    // QUAL constructor
    public LoadestSetup(LoadestRunner driver, String elem, BufferedReader qualFile, BufferedReader flowFile, 
    File loadestDir, File outputsDir) throws IOException {
        // driver is static, shared by all instances and by the static report methods.
        this.driver = driver;
        this.qualFile = qualFile;
        this.flowFile = flowFile;
        this.loadestDir = loadestDir;
        this.outputsDir = outputsDir;
        this.elem = elem;
        
        // LOADEST load program depends on architecture
        String osName = System.getProperty( "os.name" );
        System.getProperty( "os.arch" );
        // Only Mac OS switches program; every other system uses the default path.
        if (osName.startsWith("Mac OS")) {
            LOADEXE_USE = LOADEXE_INTELMAC;
        }
        
        // All qual data for every site is read and paired with qual-file flows once, before the
        // flow file is read site by site.
        readQualFile();
        applyQualFlows();
        driver.logPrintln("");

        try {
            // Unrunnable sites are skipped at once. Once LOADEST starts, the constructor returns
            // and each later site is started from run() through afterLOADEST, one site at a time.
            int sar = setupAndRun();
            while (sar == this.SAR_SITE_NOT_RUNNABLE) {
                sar = setupAndRun();
            }
            if (sar == this.SAR_NO_MORE_SITES) {
                driver.logPrintln("");
                driver.exit(true, "Run completed " + driver.getDate());
            }
        } catch (Exception e) {
            driver.exit(false, "Unexpected exception in new LoadestSetup: " + e);
        }
    } 

    /**
     *  Set up and start LOADEST for the next site, return one of the SAR_ status values
     */
    private int setupAndRun() throws IOException {
         
        // The kill flag file is looked for in loadestDir before each site.
        File killfile = new File(loadestDir.getAbsolutePath() + "/" + killFilePath);
        if (killfile.exists()) {
            if (p != null) {
                p.destroy();
            }
            driver.logPrintln("");
            driver.exit(true, "Run killed " + driver.getDate());
        }

        // Also sets siteNum and curQualEntry; an empty list means the flow file has no further
        // site.
        readFlowFile();  // skip to the next site in flowFile
        if (flowEntry.size() == 0) {
            return this.SAR_NO_MORE_SITES;
        }

        driver.logPrintln("Processing site : " + getSiteNum());

        // Made before matchDates so bailOnSite has the site directory and writers to close and
        // delete.
        makeLoadestFiles(siteNum); // make a subdir, make files

        // Averaging first leaves one qual entry per day for matchDates.
        averageQualValues(curQualEntry); // average multiple obs for same day into one value
        if (!matchDates(curQualEntry)) {
            return this.SAR_SITE_NOT_RUNNABLE;
        }

        if (!writeCalib(curQualEntry, siteNum)) {
            return this.SAR_SITE_NOT_RUNNABLE;
        }
        // Per-site flux and model files are opened only for sites that passed the calibration
        // checks.
        makeLoadRunnerFiles(siteNum, elem);

        // Gaps are filled before trimGaps removes the flow days of years without calibration
        // points.
        estimateFlows();
        trimGaps();

        // write the LOADEST files
        writeEst(); // write estimate
        // Each write method closes its file, so every input is complete before LOADEST starts.
        writeHeader();
        writeControl();

        try {
            Thread runnerThread = new Thread(this);
            // LOADEST is waited on by a low-priority worker thread; the caller keeps normal
            // priority.
            runnerThread.setPriority( Thread.MIN_PRIORITY );
            Thread myThread = Thread.currentThread();
            myThread.setPriority( Thread.NORM_PRIORITY );
            runnerThread.start();  // this will cause a call to run() 
        } catch (Exception e) {
        }
        // Returned while LOADEST is still running.
        return this.SAR_RUNNING;
    } 
    
       
    /** 
     *  called by driver if bailing out on run  
     */
    public void closeFiles() {
        try {
            driver.exitFileClose(leCalibFile);
            driver.exitFileClose(leControlFile);
            driver.exitFileClose(leEstFile);
            driver.exitFileClose(leHeaderFile);
            driver.exitFileClose(lrDailyFluxFile);
            driver.exitFileClose(lrAMFluxFile);
            driver.exitFileClose(lrModelFile);
            driver.exitFileClose(lrCalibFile);
            driver.exitFileClose(lrDailySumFile);
            driver.exitFileClose(lrMonthSumFile);
            driver.exitFileClose(lrAnnualSumFile);
            driver.exitFileClose(lrCalibSumFile);
            driver.exitFileClose(lrModelSumFile);
            driver.exitFileClose(leIndFile);
            driver.exitFileClose(leOutFile);
        } catch (Exception e) {
        }
    }
        

    private void makeLoadestFiles(String sitenum) { 
    
        // One subdirectory per site under loadestDir, named by site number.
        loadestSiteDir = new File(loadestDir, sitenum);         // one subdir per site
        loadestSiteDir.mkdir();                                 // holds LOADEST input and output files
        
        String path;
        try {
            path = loadestSiteDir.getPath() + "/" + leCalibName;
            leCalibFile = new PrintWriter(new java.io.FileWriter(path, false));      // overwrite existing file
            
            path = loadestSiteDir.getPath() + "/" + leControlName;
            leControlFile = new PrintWriter(new java.io.FileWriter(path, false));    // overwrite existing file
            
            path = loadestSiteDir.getPath() + "/" + leEstName;
            leEstFile = new PrintWriter(new java.io.FileWriter(path, false));        // overwrite existing file
            
            path = loadestSiteDir.getPath() + "/" + leHeaderName;
            leHeaderFile = new PrintWriter(new java.io.FileWriter(path, false));     // overwrite existing file
            
            // set LOADRUNNER calib file path name for possible deletion if no suitable calib data
            lrCalibFilePath = outputsDir.getPath() + getOPFilePrefix(sitenum) + lrCalibName;
            // The per-site LoadRunner calib file is in outputsDir; its path is kept so bailOnSite
            // can delete it.
            lrCalibFile = new PrintWriter(new java.io.FileWriter(lrCalibFilePath, false));

            // allsite calib file is only created for the first site
            if (LoadestFluxes.firstSite) {
                // Truncated only for the first site; later sites add to it through writeCalib.
                path = outputsDir.getPath() + getAllsiteFilePrefix() + lrCalibName;
                lrCalibSumFile = new PrintWriter(new java.io.FileWriter(path, false));
            }
        } catch (Exception e) {
            driver.exit(false, e.getMessage());
        }
    } 


    private String getOPFilePrefix(String sitenum) {
        // cover all sites combined case where get empty site number
        String midfix = "";
        if (!sitenum.equals("") && sitenum != null) {
            midfix = sitenum + "_";
        }
        // Site 0123 and elem NO3 give /0123_NO3_; an empty site number gives /NO3_.
        String prefix = "/" + midfix + elem + "_"; // put elem name on LOADRUNNER output names  
        return prefix;
    }


    private String getAllsiteFilePrefix() {
        return "/allsite_" + elem + "_";
    }

    
    // make the output file for a site, by sitenum
    private void makeLoadRunnerFiles(String sitenum, String elem) { 

        // close the previous site's files
        if (lrDailyFluxFile != null) {
            // Still null until the first runnable site, so closing starts with the second one.
            driver.exitFileClose(lrDailyFluxFile); 
            driver.exitFileClose(lrAMFluxFile);
            driver.exitFileClose(lrModelFile); 
            driver.exitFileClose(lrCalibFile);
        }

        String prefix = getOPFilePrefix(sitenum); 
        
        String path;
        try {
            // make output files
            path = outputsDir.getPath() + prefix + lrDailyFluxName;
            lrDailyFluxFile = new PrintWriter(new java.io.FileWriter(path, false));
            
            path = outputsDir.getPath() + prefix + lrAMFluxName;
            lrAMFluxFile = new PrintWriter(new java.io.FileWriter(path, false)); // overwrite existing
            
            path = outputsDir.getPath() + prefix + lrModelName;
            lrModelFile = new PrintWriter(new java.io.FileWriter(path, false));  

            // sums are concatenated across sites, so only open them once
            if (lrDailySumFile == null) {
                // The allsite files stay open across sites.
                prefix = getAllsiteFilePrefix(); 
                path = outputsDir.getPath() + prefix + lrDailyFluxName;
                lrDailySumFile = new PrintWriter(new java.io.FileWriter(path, false));
                
                path = outputsDir.getPath() + prefix + lrAnnualFluxName;
                lrAnnualSumFile = new PrintWriter(new java.io.FileWriter(path, false)); // overwrite existing
                
                path = outputsDir.getPath() + prefix + lrMonthFluxName;
                lrMonthSumFile = new PrintWriter(new java.io.FileWriter(path, false)); // overwrite existing
                
                path = outputsDir.getPath() + prefix + lrModelName;
                lrModelSumFile = new PrintWriter(new java.io.FileWriter(path, false));
            }
        } catch (Exception e) {
            driver.exit(false, e.getMessage());
        }
    } 


    private void openLoadestOutput(String elem) { 
    
        String path = "";
        // LOADEST output is read as elem.ind and elem.out in the site directory; failing to open
        // either exits the run.
        String prefix = "/" + elem + ".";
        
        // open the "ind" file
        try {
            path = loadestSiteDir.getPath() + prefix + "ind";         
            leIndFile = new BufferedReader(new FileReader(path));
        } catch (Exception e) {
            driver.exit(false, "Opening LOADEST output: " + path + " : " + e.getMessage());
        }
        
        // open the "out" file
        try {
            path = loadestSiteDir.getPath() + prefix + "out";         
            leOutFile = new BufferedReader(new FileReader(path));
        } catch (Exception e) {
            driver.exit(false, "Opening LOADEST output: " + path + " : " + e.getMessage());
        }
    } 


    /** 
     *  called to cause LoadestSetup to try to run the next site, and if none, exit 
     */
    private void afterLOADEST(String elem) {

        driver.logPrintln("");
        openLoadestOutput(elem); // ind and out files ready to read
         
        // Runs on the worker thread after LOADEST exits; fluxes and model report are written
        // before the next site reuses the static writers and flowEntry.
        loadestFluxes = new LoadestFluxes(driver, this, leIndFile, getFlowEntries(), lrDailyFluxFile, lrAMFluxFile, 
            lrDailySumFile, lrMonthSumFile, lrAnnualSumFile);

        // fill in the model report section of the LoadRunner output
        new LoadestModelReport(driver, this, leOutFile, lrModelFile, lrModelSumFile);

        // Continues the chain of sites from this thread; an exception here ends the run as failed.
        try {
            int sar = setupAndRun();
            while (sar == this.SAR_SITE_NOT_RUNNABLE) {
                sar = setupAndRun();
            }
             
            if (sar == this.SAR_NO_MORE_SITES) {
                driver.logPrintln("");
                driver.exit(true, "Run completed " + driver.getDate());
            }
        } catch (Exception e) {
            driver.exit(false, "Unexpected exception setting up the next site: " + e);
        }
    } 

    /**
     * Resolves the program path against the JVM's working directory, since exec is given the site
     * directory as working directory; the input is returned as it was if resolving fails.
     */
    private String getCanonicalLocation(String s) {
        try {
            File f = new File(s);
            return f.getCanonicalPath();
        } catch (Exception e) {
        }
        return s;
    }


    /** 
     *  Runs LOADEST in the site directory, polling for completion or the
     *  kill flag, then goes on to the next site.
     */
    public void run() {
        try {
            try {
                // The site directory is LOADEST's working directory, where the control, header,
                // calib and est files were written.
                p = Runtime.getRuntime().exec(getCanonicalLocation(LOADEXE_USE), null, loadestSiteDir);
                // e starts non-null so the loop runs until exitValue returns or the kill flag is
                // seen.
                Exception e = new IllegalThreadStateException();
                
                // sleep and wake up to check for done
                do {
                    File killfile = new File(loadestDir.getAbsolutePath() + "/" + killFilePath);
                    if (killfile.exists()) {
                        p.destroy();
                        driver.logPrintln("");
                        driver.exit(true, "Run killed " + driver.getDate());
                        e = null;
                    } else {
                        try {
                            // exitValue throws IllegalThreadStateException while the process runs;
                            // a return means LOADEST has finished.
                            p.exitValue();
                            e = null; // LOADEST has finished
                        } catch (IllegalThreadStateException x) { // still running, sleep  
                            e = x; // drop through to sleep 
                            Thread.currentThread();
                            // Polls every 300 ms.
                            Thread.sleep(300);
                        }
                    }
                } while (e != null);
            } catch (Exception e) { // catch program not exec'ing right
                try {
                    // If starting or polling throws, LOADEST is started again and waited on with
                    // no kill-flag checks.
                    p = Runtime.getRuntime().exec(getCanonicalLocation(LOADEXE_USE), null, loadestSiteDir);
                    p.waitFor();
                } catch (Exception x) { 
                    p = null;
                    driver.exit(false, "Error running LOADEST, probably couldn't find program file : " + x);
                }
            }
        } catch (Exception c) { 
            p = null;
            driver.exit(false, "Error running LOADEST, probably couldn't find program file : " + c);
        }
        p = null;
        
        afterLOADEST(elem); // schedule next site
    } 

    public ArrayList getFlowEntries() {
        return flowEntry;
    } 


    /** 
     *  Test qual data items, dropping ones more than the driver's sigma limit sigmas from mean. 
     *  If the sigma limit is OFF_SIGMA, do no check.  Deviations based on all records, not per year. 
     */
    private void testSigmaQual(ArrayList qualEntry) {
 
        double sigmaQual = driver.getSigmaLimit();
        if (sigmaQual == driver.OFF_SIGMA) {
            return;
        }
        
        double sum = 0.0;
        double sumsqr = 0.0;
        
        // With an empty list the mean is NaN and nothing is dropped.
        int N = qualEntry.size();
        
        for (int i = 0; i < N; ++i) {
            QualEntry e = (QualEntry) qualEntry.get(i);
            float c = e.getConcentration();
            sum += c;
            sumsqr += c * c; 
        }
        double mean = sum / N;
        // Population variance over all entries, nondetects included: 1, 2, 3, 4, 10 give mean 4,
        // variance 130/5 - 16 = 10, sigma about 3.16; with a limit of 1.5 the 10, 6 from the mean,
        // is dropped.
        double variance = (sumsqr / N) - (mean * mean);
        double sigma = Math.sqrt(variance);
        double maxdist = sigmaQual * sigma;
        boolean first = true;
        // Backward so removals do not shift entries not yet visited.
        for (int i = N - 1; i >= 0; --i) {
            QualEntry e = (QualEntry) qualEntry.get(i);
            
            if (e.caveat != QualEntry.CAVEAT_LOWER_LIMIT) {
                double dist = Math.abs(e.getConcentration() - mean);
                if (dist > maxdist) {
                    if (first == true) {
                        first = false;
                        driver.logPrintln("");
                    }
                    driver.logPrintln("Dropped concentration value which failed " + sigmaQual
                                                + " sigma test : "  + e.toString());
                    qualEntry.remove(i);
                }
            }
        }  
    } // testSigmaQual()  


    /** 
     *  Write the LoadEst control file to a PrintWriter. 
     *  No options currently, just name the files.
     */
    private void writeControl() {
        
        writeBox(leControlFile, "LOADEST control file (there are no options)");

        leControlFile.println(leHeaderName);
        leControlFile.println(leCalibName);
        leControlFile.println(leEstName);

        leControlFile.flush();
        leControlFile.close();
    } 


    /**
     *  Write the LOADEST header file. 
     */   
    private void writeHeader() {
    
        leHeaderFile.println("######################################################################");
        leHeaderFile.println("#");
        leHeaderFile.println("#  LOADEST Header File");
        leHeaderFile.println(builtByLine());
        leHeaderFile.println("#");
        String[] elemNums = driver.getElemNums();
        for (int i = 0; i < elemNums.length; i++) {
            leHeaderFile.println("#  Concentrations of element " + elemNums[i] 
                                            + ", labeled '" + driver.getElem() + "'");
        }
        leHeaderFile.println("#  Site " + getSiteNum());
        leHeaderFile.println("#");
        leHeaderFile.println("######################################################################");
        leHeaderFile.println(driver.getSiteName());
       
        leHeaderFile.println("1             PRTOPT, means output daily load estimates");
        leHeaderFile.println("1             SEOPT, means use quick methods for calculating error");
        leHeaderFile.println("2             LDOPT, means give load for whole period, and by month");
        writeBox(leHeaderFile, "model number");
        leHeaderFile.println(driver.getModelNumber());

        // one constituent per run
        writeBox(leHeaderFile, "number of constituents ('elem')");
        // One constituent per run; this count matches the single constituent line below.
        leHeaderFile.println(1);
        writeBox(leHeaderFile, "constituent name, input is in mg/liter, want output in kg/day)");
        StringBuffer buf = new StringBuffer("                                             1    1  ");
        String elem = driver.getElem();
        // The element name overwrites the leading blanks of the fixed-width line so the trailing 1
        // fields keep their columns: NO3 replaces the first 3 blanks; a name as long as the blank
        // run reaches into those fields.
        buf.replace(0, elem.length(), elem);
        leHeaderFile.println(buf.toString());

        leHeaderFile.flush();
        leHeaderFile.close();
    } 

    // banner string
    private void writeBox(PrintWriter opfile, String message) { 
        
        opfile.println("######################################################################");
        opfile.println("#"); 
        opfile.println("#  " + message);
        opfile.println("#");
        opfile.println("######################################################################");
    } 
    
    /** 
     * Write the estimate file
     */
    private void writeEst() {

        leEstFile.println("######################################################################");
        leEstFile.println("#"); 
        leEstFile.println("#  LOADEST Estimation File");
        leEstFile.println(builtByLine());
        leEstFile.println("#");
        writeSiteComment(leEstFile, driver, "# "); 
        leEstFile.println("#");
        leEstFile.println("#  Note: Sample times (CTIME) are arbitrarily set to '1200'.");
        leEstFile.println("#");
        leEstFile.println("######################################################################");
        leEstFile.println("#"); 
        leEstFile.println("#  Number of observations per day, NOBSPD (col. 1-5)"); 
        leEstFile.println("#");
        leEstFile.println("######################################################################");
        leEstFile.println("1          ");       
        leEstFile.println("######################################################################");
        leEstFile.println("#"); 
        leEstFile.println("# EDATE     ETIME     EFLOW");
        leEstFile.println("#");
        leEstFile.println("######################################################################");
        
        // write the data lines
        countMin = 0;
        // Counters are static and reset per site, so writeEstDataIssues reports the last site
        // written.
        countAvg = 0;
        countPad = 0;
        countEst = 0;
        // Counted after estimateFlows and trimGaps, so the counts describe the days actually
        // passed to LOADEST.
        for (int i = 0; i < flowEntry.size(); ++i) {
            FlowEntry e = (FlowEntry)flowEntry.get(i);
            leEstFile.println(e.toString());

            // count the adjusted data by caveat
            if (e.getCaveat() == FlowEntry.CAVEAT_ESTIMATE) {
                ++countEst;
            } else if (e.getCaveat() == FlowEntry.CAVEAT_PADDED) {
                ++countPad;
            } else if (e.getCaveat() == FlowEntry.CAVEAT_AVERAGED) {
                ++countAvg;
            } else if (e.getCaveat() == FlowEntry.CAVEAT_MIN_FLOW) {
                ++countMin;
            }
        } // for
        
        leEstFile.flush();
        leEstFile.close();

        writeEstDataIssues(driver.getRunLogFile());
    } 

    /** 
     *  stats on data adjustments, both in writeEst() and in the end summary 
     */
     public static void writeEstDataIssues(PrintWriter pw) {

        // Static so the end summary can call it; it reads flowEntry and the counters as they stand
        // at that time.
        String entriesReport = "Flow data (LOADEST EST.INP file) " + flowEntry.size() + " entries";
        
        if (countEst + countPad + countAvg + countMin > 0) {
            printBoth(pw, entriesReport + ", including:");
        } else {
            printBoth(pw, entriesReport + ".");                        
        }

        if (countEst > 0) {
            printBoth(pw, "\t" + nDays(countEst) + "estimated USGS data.");   
        }
        if (countPad > 0) {
            printBoth(pw, "\t" + nDays(countPad) + "interpolated data (had no USGS data)."); 
        }
        if (countAvg > 0) {
            printBoth(pw, "\t" + nDays(countAvg) + "averaged data (had 2 or more records for same day).");
        }
        if (countMin > 0) {
            printBoth(pw, "\t" + nDays(countMin) + "interpolated flow substituted for invalid value (0 <= value < 1)."); 
        }
        if (countGapDays > 0) {
            printBoth(pw, "\t" + nDays(countGapDays) + "skipped (had no USGS data, and gap > flowInterpGap)."); 
        }
    } 


    /** 
     *  Send message to the given writer, and also to stderr if it is the run log. 
     */
    private static void printBoth(PrintWriter pw, String message) {
        pw.println(message);
        // Identity comparison: only the run log writer itself is echoed to stderr.
        if (pw == LoadestRunner.getRunLogFile()) { // echo to stderr 
            System.err.println(message);
        }
    } 


    /**
     * Accessor method to retrieve siteNums Vector
     *
     * @return Vector containing site numbers (Strings)
     */
    public Vector getSiteNums() {
        return siteNums;
    }

    /**
     * Accessor method to retrieve the siteNum
     *
     * @return siteNum as a String
     */
    public String getSiteNum() {
        if (driver.isSplitSite()) {
            return siteNum;
        }
        // for non-split site write all sites
        StringBuffer buff = new StringBuffer();
        // Not split by site: every qual site number in read order, joined by ", ".
        for (int i = 0; i < siteNums.size(); i++) {
            buff.append((String) siteNums.get(i));
            if (i < siteNums.size() - 1) {
                buff.append(", ");
            }
        }
        return buff.toString();
    } 


    public void writeSiteComment(PrintWriter outWriter, LoadestRunner driver, String prefix) {
        
        outWriter.println(prefix + "Run " + driver.getSiteName()); 
        outWriter.println(prefix + "Site number "+ siteNum);
        // foundElem stays null until matchDates collects the elements of a site.
        if (foundElem == null) { 
            String[] elemNums = driver.getElemNums();
            for (int i = 0; i < elemNums.length; i++) {
                outWriter.println(prefix + "Look for element " + elemNums[i] + ", labeled '" 
                                                                                + driver.getElem() + "'");
            } 
        } else {
            for (int i = 0; i < foundElem.size(); i++) {
                // Found-element lines always start with FOUND_ELEMENT, whatever prefix is given.
                outWriter.println(FOUND_ELEMENT + (String) foundElem.get(i) 
                                            + ", labeled '" + driver.getElem() + "'");
            }
        }
    } 


    private String builtByLine() {
        return "#  built by " + driver.APP_NAME + " " + driver.APP_VERSION + ", " + driver.getRunDate();
    } 


    /**
     * Create the Calib file, return false if have too few points meeting criteria 
     *
     * @param qualEntry - list of calibration data (QualEntry)
     * @param sitenum - site number written to the LoadRunner calib files
     */
    private boolean writeCalib(ArrayList qualEntry, String sitenum) {

        // comment section
        leCalibFile.println("######################################################################");
        leCalibFile.println("#"); 
        leCalibFile.println("#  LOADEST Calibration File");
        leCalibFile.println(builtByLine());
        leCalibFile.println("#");
        writeSiteComment(leCalibFile, driver, "#  ");
        leCalibFile.println("#");
        leCalibFile.println("#  Note: Missing sample times are arbitrarily set to '1200'.");
        leCalibFile.println("#");
        leCalibFile.println("######################################################################");
        leCalibFile.println("#"); 
        leCalibFile.println("#CDATE      CTIME     CFLOW     CCONC      caveat      # USGS elemNum");
        leCalibFile.println("#");
        leCalibFile.println("######################################################################");

        // comment section on both loadrunner calib files
        LoadestFluxes.writeCalibFileHeader(this, driver, lrCalibFile);  // always overwrite
        // The allsite calib file gets a header on the first site; later sites get a separator line
        // before their rows.
        if (LoadestFluxes.firstSite) {
            LoadestFluxes.writeCalibFileHeader(this, driver, lrCalibSumFile); // overwrite on pass 1
        } else {
            lrCalibSumFile.println("# ------------------------------------------------------------");
        }
        
        countCDV = 0;
        countCAvg = 0;
        countCLimit = 0;
        countCEst = 0;

        // dump the quality data to the leCalibFile
        for (int i = 0; i < qualEntry.size(); i++) {
            QualEntry e = (QualEntry) qualEntry.get(i);
            
            leCalibFile.println(e.toString());
            // The per-site LoadRunner calib file gets every entry, even when the checks below
            // fail.
            lrCalibFile.println(e.toLRCalibString(sitenum)); // one calib per site goes to loadrunner

            if (e.caveat == QualEntry.CAVEAT_ESTIMATE) {
                ++countCEst;
            } else if (e.caveat == QualEntry.CAVEAT_LOWER_LIMIT) {
                ++countCLimit;
            } else if (e.caveat == QualEntry.CAVEAT_AVERAGED) {
                ++countCAvg;
            }
            // FLOW_SOURCE_FLOW marks a flow taken from the daily flow file in matchDates;
            // qual-file flows carry FLOW_SOURCE_QUAL.
            if (e.flowSource == QualEntry.FLOW_SOURCE_FLOW) { // used dv field
                ++countCDV;
            }
        }

        leCalibFile.flush();
        leCalibFile.close();
        
        lrCalibFile.flush();
        lrCalibFile.close();

        // write some total stats on both files, must temporarily switch curQualEntry
        // to fool writeCalibDataIssues
        ArrayList saveList = curQualEntry;
        // writeCalibDataIssues is static and reports curQualEntry.size(), so this list is swapped
        // in for the call and restored after.
        curQualEntry = qualEntry;
        writeCalibDataIssues(driver.getRunLogFile());
        curQualEntry = saveList;

        int totalLines = qualEntry.size();
        // Uncensored means every entry not marked CAVEAT_LOWER_LIMIT, below detection limit.
        int uncensored = totalLines - countCLimit;

        // return false if don't have minimum number of points for LOADEST
        boolean ok = true;
        // Minimums for LOADEST: 12 points, 7 of them uncensored; 15 points with 9 nondetects leave
        // 6 uncensored and fail.
        if (totalLines < 12 || uncensored < 7) {
            ok = false;
        }
        if (totalLines < 12) {
            driver.logPrintln("Error: LOADEST requires 12 calibration points, have " + totalLines + ".");
        } 
        if (uncensored < 7) {
            driver.logPrintln("Error: LOADEST requires 7 calibration points above the detection limit, have " 
                + uncensored + ".");
        }

        if (!ok) { 
            // false keeps the per-site LoadRunner calib file; only the LOADEST site directory is
            // removed.
            bailOnSite(false, "Run stopped.");
            driver.logPrintln("");
            return false;
        }

        // still here, dump allsite file, only need to postpone it to make it a header
        for (int i = 0; i < qualEntry.size(); i++) {
            // Allsite rows are written only for sites that pass, after the header or separator
            // written above.
            QualEntry e = (QualEntry) qualEntry.get(i);
            lrCalibSumFile.println(e.toLRCalibString(sitenum));
        }

        lrCalibSumFile.flush(); // this is before allsite report
        return true;
    } 


    /** 
     *  called from computed and site file based case 
     *  to count and report data set issues on the log file and stderr 
     */
    public static void writeCalibDataIssues(PrintWriter pw) {
        String entriesReport = "Quality data (LOADEST CALIB.INP file) " + curQualEntry.size() + " entries";
        
        if (countCEst + countCLimit + countCAvg + countCDV > 0) {
            printBoth(pw, entriesReport + ", including:"); 
        } else {
            printBoth(pw, entriesReport + "."); 
        }
        
        if (countCEst > 0) {
            printBoth(pw, "\t" + nDays(countCEst) + "estimated USGS data.");   
        }
        if (countCLimit > 0) {
            int detectLimitOption = driver.getDetectLimitOption();
            // Option 2 passes nondetects unchanged; with option 1 they were halved on reading, and
            // option 0 dropped them.
            if (detectLimitOption == 2) {
                printBoth(pw, "\t" + nDays(countCLimit) + "nondetects passed to LOADEST (this may hang)."); 
            } else {
                printBoth(pw, "\t" + nDays(countCLimit) + "with half detection limit."); 
            }
        }
        if (countCAvg > 0) {
            printBoth(pw, "\t" + nDays(countCAvg) + "with averaged values."); 
        }
        if (countCDV > 0) {
            printBoth(pw, "\t" + nDays(countCDV) + "used flow data from flow (not qual) input."); 
        }
    } // writeCalibDataIssues()  


    /**
     *  return printable string representing number of days 
     */
    private static String nDays(int n) {
        if (n == 1) {
            return "1 day ";
        }
        return n + " days ";
    } 
    

    /**
     * Utility to calculate interpolated data for missing days and
     * average values of all sub-day samples.
     *
     * If no values for the day, interpolate between the neighbouring valid days.
     * If several assay values, average them.
     */
    private void estimateFlows() {

        DateComparator dateComparator = new DateComparator();

        // average values for days with 2 or more samples
        int lastAvgCount = 1;                    // running count of number of samples averaged in current average
        Date lastAvgDate = new Date();          // date of current average
        countGapDays = 0;
        // The bound is read again on every pass because entries are removed and placeholder days
        // inserted inside the loop; the last entry is only ever "tomorrow", never "today".
        for (int i = 0; i < flowEntry.size() - 1; i++) {
            FlowEntry today = (FlowEntry) flowEntry.get(i);
            FlowEntry tomorrow = (FlowEntry) flowEntry.get(i + 1);
            // lastAvgDate starts at the current time, so the first day of data begins with a count
            // of 1, and the count resets whenever the loop reaches a new day.
            if (dateComparator.compare(lastAvgDate, today) != 0) {
                lastAvgCount = 1;
            }
            if (dateComparator.compare(today, tomorrow) == 0) { // average in all tomorrow's values for the same day
                
                // if either is < 1, drop it from averaging
                if (today.getFlow() < FlowEntry.FLOW_MIN) {
                    // A flow below 1 is left out of the day's average instead of being averaged
                    // in; i is stepped back so the loop revisits this index, which now holds the
                    // next entry.
                    flowEntry.remove(i);
                    --i; // try again with previous value
                } else if (tomorrow.getFlow() < FlowEntry.FLOW_MIN) {  
                    flowEntry.remove(i + 1); 
                } else {
                    // Running mean: today already holds the mean of lastAvgCount samples, so
                    // samples 10, 20, 30 on one day give (10*1+20)/2 = 15, then (15*2+30)/3 = 20.
                    float val = (today.getFlow() * lastAvgCount + tomorrow.getFlow()) / (1 + lastAvgCount);
                    today.flow = val; // setFlow() would change caveat
                    today.setCaveat(FlowEntry.CAVEAT_AVERAGED);
                    flowEntry.remove(i + 1);
                    --i; // keep same starting value for next pass
                    lastAvgDate = today.date;
                    ++lastAvgCount;
                }
            } else { // next day, drop through         
                calendar.setTime(today.date);
                calendar.add(Calendar.DATE, 1);
                Date tomorrowDate = calendar.getTime();
                
                // if have gap between valid days today and tomorrow, make up value for tomorrow
                if (dateComparator.compare(tomorrow, tomorrowDate) > 0) { 
                    FlowEntry newEntry = new FlowEntry();
                    newEntry.date = tomorrowDate;
                    newEntry.setCaveat(FlowEntry.CAVEAT_PADDED);
                    newEntry.flowLineNumber = 0;
                    newEntry.flow = FlowEntry.FLOW_INVALID; // marks a made-up day
                    // The placeholder goes in directly after today, so the next pass treats it as
                    // today and inserts the following day if the gap goes on; a gap of n missing
                    // days becomes n placeholders, one per pass.
                    flowEntry.add(i + 1, newEntry);
                }
            }
        } // for 

        // interpolate values for invalid flow values 
        for (int i = 0; i < flowEntry.size(); i++) {
            FlowEntry today = (FlowEntry) flowEntry.get(i);
            // Placeholders (-1) and read flows below 1 both count as invalid here; a run of
            // consecutive invalid days is filled as one unit.
            if (today.flow < FlowEntry.FLOW_MIN) {        // interpolate the missing days
            
                int beginInvalid = i;
                int endInvalid = i;
                // endInvalid stops at the first valid entry after the run, or stays at i when no
                // valid entry follows.
                for (int j = i + 1; j < flowEntry.size(); j++) {
                    FlowEntry look = (FlowEntry) flowEntry.get(j);
                    if (look.flow >= 1) {
                        endInvalid = j;
                        break;
                    }
                }
                float f1 = 1;
                float f2 = 1;
                
                // check span length against gap limit
                int numDays = endInvalid - beginInvalid;
                // numDays is the length of the invalid run. A run longer than the flow
                // interpolation gap is left as it is and i jumps past it, so its placeholders keep
                // -1 and are removed by the last loop.
                if (numDays > driver.getFlowInterpGap()) {
                
                    // if span greater than our threshold, skip it
                    i += numDays - 1;        // for loop will add the last 1 (only one day)
                    
                } else {
                
                    // interpolate the gap
                    float ramp;
                    // With no valid entry after the run only this one day is filled, with the
                    // value before it; the next invalid day is filled the same way on the next
                    // pass.
                    if (numDays == 0) {
                        numDays = 1;
                    }
                    // A leading run (beginInvalid 0) has no value before it, so f1 is taken from
                    // the value after it, giving a flat fill.
                    if (beginInvalid > 0) {
                        FlowEntry lastValid = (FlowEntry) flowEntry.get(beginInvalid - 1);
                        f1 = lastValid.flow;
                        if (endInvalid == beginInvalid) { // only one day specified, use its value twice
                            f2 = f1;
                        }
                    }
                    if (endInvalid < flowEntry.size() 
                                && endInvalid != i) {
                        FlowEntry nextValid = (FlowEntry) flowEntry.get(endInvalid);
                        f2 = nextValid.flow;
                        if (beginInvalid == 0) {
                          f1 = f2;
                        }
                    } 
                    // Both ends are floored at 1 so a filled flow is never below 1, the lower
                    // limit used throughout for a valid flow.
                    if (f1 < 1) {
                        f1 = 1;
                    }
                    if (f2 < 1) {
                        f2 = 1;
                    }
                    // Linear ramp over numDays+1 steps so neither end value repeats: with 10
                    // before, 40 after and two invalid days, ramp = 30/3 = 10 and the days become
                    // 20 and 30.
                    ramp = (f2 - f1) / (numDays + 1);
                    for (int j = 0; j < numDays; j++) {
                        FlowEntry interp = (FlowEntry) flowEntry.get(beginInvalid + j);
                        interp.flow = f1 + ((j + 1) * ramp);
                        interp.setCaveat(FlowEntry.CAVEAT_PADDED);
                    }
                } // else
            }
        } // for

        // remove any made-up days left in gaps longer than the flow interpolation gap
        for (int i = flowEntry.size() - 1; i >= 0; i--) {
            // Walks backward so removal does not shift entries not yet visited; each removed
            // placeholder is a skipped day counted in countGapDays for the flow report.
            FlowEntry today = (FlowEntry) flowEntry.get(i);
            if (today.flow == FlowEntry.FLOW_INVALID) {
                flowEntry.remove(i);
                ++countGapDays;
            }
        } // for  
    }     


    /**
     * Average assay values for days with more than one sample. 
     */ 
    private void averageQualValues(ArrayList qualEntry) { 
      
        DateComparator dateComparator = new DateComparator(); 
        // Sorting puts samples of the same day next to each other, which the pairwise averaging
        // below relies on.
        Collections.sort(qualEntry, dateComparator);  // sort the qualEntry list by date 

        int lastAvgCount = 1;                    // running count of number of samples averaged in current average
        Date lastAvgDate = new Date();          // date of current average 
        for (int i = 0; i < qualEntry.size() - 1; i++) {
            QualEntry today = (QualEntry) qualEntry.get(i);
            QualEntry tomorrow = (QualEntry) qualEntry.get(i + 1);
            if (dateComparator.compare(lastAvgDate, today) != 0) {
                lastAvgCount = 1;
            }
            if (dateComparator.compare(today, tomorrow) == 0) { 
                float val = (today.getConcentration() * lastAvgCount + tomorrow.getConcentration()) 
                                                                                / (1 + lastAvgCount);
                today.setConcentration(val);
                // An averaged entry is marked CAVEAT_AVERAGED, counted as averaged in writeCalib,
                // with its time set to 1200; this replaces any earlier caveat, including
                // CAVEAT_LOWER_LIMIT, so an averaged nondetect then counts as uncensored.
                today.caveat = QualEntry.CAVEAT_AVERAGED; 
                qualEntry.remove(i + 1);
                today.time = "1200"; 
                ++lastAvgCount;
                lastAvgDate = today.date;
                // Stays on the same entry so every further same-day sample is folded into it.
                --i;
            }
        }  
    } 


    /**
     * Average flows that share the same day into a single entry
     */
    private void avgQualFlows(ArrayList flowEntry) { 
        
        // Same running-mean merge as estimateFlows, but entries with flow -1 are dropped instead
        // of values below 1, and caveats are left alone; the list must already be sorted by date.
        int lastAvgCount = 1;
        Date lastAvgDate = new Date();
        DateComparator dateComparator = new DateComparator();
        for (int i = 0; i < flowEntry.size() - 1; i++) {
            FlowEntry today = (FlowEntry) flowEntry.get(i);
            FlowEntry tomorrow = (FlowEntry) flowEntry.get(i + 1);
            if (dateComparator.compare(lastAvgDate, today) != 0) {
                lastAvgCount = 1;
            }
            if (dateComparator.compare(today, tomorrow) == 0) { 
                if (today.getFlow() == FlowEntry.FLOW_INVALID) {
                    flowEntry.remove(i);
                    --i;                // try again with previous value
                } else if (tomorrow.getFlow() == FlowEntry.FLOW_INVALID) {
                    flowEntry.remove(i + 1); 
                } else {
                    float val = (today.getFlow() * lastAvgCount + tomorrow.getFlow()) 
                                                                        / (1 + lastAvgCount);
                    today.flow = val; // setFlow() would change caveat
                    flowEntry.remove(i + 1);
                    --i;       // keep same starting value for next pass
                    lastAvgDate = today.date;
                    ++lastAvgCount;
                }
            }
        }  
    } 
    
    /**
     * Gives each qual entry the flow measured on its day in the qual file itself, then empties the
     * qual-file flow lists. qualSite and qualFlowSite are parallel: checkSiteNumQual always adds
     * one list to each, so index i is the same site in both.
     */
    private void applyQualFlows() { 
        
        for (int i = 0; i < qualSite.size(); i++) {
            ArrayList qualList = ((NamedList) qualSite.get(i)).getList();
            ArrayList flowList = ((NamedList) qualFlowSite.get(i)).getList();
            DateComparator dateComparator = new DateComparator(); 
            Collections.sort(qualList, dateComparator);  // sort the qualEntry list by date 
            Collections.sort(flowList, dateComparator);  // sort the qualFlowEntry list by date 
            avgQualFlows(flowList);
            for (int j = 0; j < qualList.size(); j++) {
                QualEntry e = (QualEntry) qualList.get(j);
                // binarySearch needs flowList sorted with the same comparator, which the sort
                // above does; the key is the qual entry's Date.
                int index = Collections.binarySearch(flowList, e.date, dateComparator);
                if (index >= 0) {
                    FlowEntry f = (FlowEntry) flowList.get(index);
                    // FLOW_SOURCE_QUAL marks a qual-file flow; matchDates fills only flows still
                    // at FLOW_INVALID, so these win over the daily flow file, and writeCalib counts
                    // only FLOW_SOURCE_FLOW as flow-file values.
                    e.setFlow(f.flow, f.flowLineNumber, QualEntry.FLOW_SOURCE_QUAL);
                    // An unflagged qual entry whose flow came from an averaged flow entry is
                    // itself marked averaged.
                    if (e.caveat == QualEntry.CAVEAT_NONE && f.getCaveat() == FlowEntry.CAVEAT_AVERAGED) {
                        e.caveat = QualEntry.CAVEAT_AVERAGED;
                    }
                }
            } 
            flowList.clear();
        }
        // From here on only the qual entries carry the qual-file flows.
        qualFlowSite.clear();
    } 
    

    /**
     * For a qual list of concentration values by date, find gaps longer than
     * the gap year percent of the span, and remove the points before the first
     * gap if fewer than preGapMin, or after the last gap if fewer than postGapMin.
     * We want to keep this step separate from removal of long flow gaps.
     *
     * Done before combining with flow data. 
     * 
     */
    private void trimGapsQual(ArrayList qualEntry) {
    
        int gapPercentI = driver.getGapYearPercent();
        // A gap percent of 100 turns gap trimming off; the list must already be sorted by date,
        // which matchDates does before calling.
        if (gapPercentI != 100) {
            if (qualEntry.size() < 2) {
                return;
            }
            int preGapMin = driver.getPreGapMin();
            int postGapMin = driver.getPostGapMin();
            // With both minimums at 1 nothing can be trimmed, since every segment holds at least
            // one point.
            if (preGapMin == 1 && postGapMin == 1) {
                return;
            }
            int firstGapIndex = -1;
            int lastGapIndex = -1;
            int startYear = getYear((QualEntry) qualEntry.get(0));
            int endYear = getYear((QualEntry) qualEntry.get(qualEntry.size() - 1));
            int years = endYear - startYear + 1;
            // Gap limit in whole years: data spanning 10 calendar years with 20 percent gives
            // maxGap 2, so consecutive points 4 years apart form a gap.
            int maxGap = Math.round((((float) gapPercentI) * years) / 100);

            // find the first gap in the data
            for (int i = 0; i < qualEntry.size() - 1; i++) { 
                int firstYear = getYear((QualEntry) qualEntry.get(i)); 
                int nextYear = getYear((QualEntry) qualEntry.get(i + 1));
                // Only calendar years are compared: two points a few days apart across a New Year
                // differ by 1, points in the same year by 0.
                if ((nextYear - firstYear) > maxGap) {
                    firstGapIndex = i + 1;  // index of first point after the gap
                    break;
                }
            }
            if (firstGapIndex == -1) { // didn't find a gap
                return;
            }
          
            // find the last gap in the data
            for (int i = qualEntry.size() - 1; i >= firstGapIndex; --i) { 
                // Scans back only to firstGapIndex; with a single gap, lastGapIndex equals
                // firstGapIndex and both ends are tested against that gap.
                int lastYear = getYear((QualEntry) qualEntry.get(i)); 
                int prevYear = getYear((QualEntry) qualEntry.get(i - 1));
                if ((lastYear - prevYear) > maxGap) {
                    lastGapIndex = i; 
                    break;
                }
            }
             
            // check the data size after the last gap, starting at lastGapIndex
            if (lastGapIndex > -1) {
                // Trimming the tail first leaves firstGapIndex valid for the head check below.
                int postGapSize = qualEntry.size() - lastGapIndex;
                if (postGapSize < postGapMin) {
                    driver.logPrintln("Omitting " + postGapSize + " calibration points due to postGapMin=" 
                                                                    + postGapMin);
                    for (int i = 0; i < postGapSize; i++) {
                        QualEntry qe = (QualEntry) qualEntry.get(qualEntry.size() - 1);
                        driver.logPrintln("...omitted " + qe); 
                        qualEntry.remove(qualEntry.size() - 1);
                    }
                }
            }

            // check the data size before the first gap
            if (firstGapIndex > -1) {
                int preGapSize = firstGapIndex;
                if (preGapSize < preGapMin) {
                    driver.logPrintln("Omitting " + preGapSize + " calibration points due to preGapMin=" 
                                                                + preGapMin);
                    // preGapSize equals firstGapIndex, the number of points before the first gap;
                    // each removal takes index 0.
                    for (int i = 0; i < preGapSize; i++) {
                        QualEntry qe = (QualEntry) qualEntry.get(0);
                        driver.logPrintln("...omitted " + qe); 
                        qualEntry.remove(0);
                    }
                }
            }
        } 
    } 


    /**
     * Using the current qual list by year, remove flow entries in years
     * that fall in gaps between calibration points longer than the
     * allowed gap (a percent of the years spanned).
     */
    private void trimGaps() {
         
        
        // Runs only after writeCalib passed, so curQualEntry is sorted by date and holds at least
        // 12 entries.
        int gapPercentI = driver.getGapYearPercent();
        if (gapPercentI == 100) {
            return;
        }

        int startYear = getYear((QualEntry) curQualEntry.get(0));
        int endYear = getYear((QualEntry) curQualEntry.get(curQualEntry.size() - 1));
        int years = endYear - startYear + 1;
        // Same year-based limit as trimGapsQual, but here it is compared against the count of
        // empty years between two points.
        int maxGap = Math.round((((float) gapPercentI) * years) / 100);
        
        int thisYear = startYear;
        DateComparator dateComparator = new DateComparator();
        Date thisDate = ((QualEntry) curQualEntry.get(0)).date;
        for (int i = 1; i < curQualEntry.size(); i++) {
        
            int nextYear = getYear((QualEntry) curQualEntry.get(i));
            Date nextDate = ((QualEntry) curQualEntry.get(i)).date;  
            
            // handle adjacent qual points
            int gap = nextYear - thisYear;
            if (gap == 0) { // second point in this year
                continue;
            }

            // Counts the empty years in between: points whose years differ by 3 leave 2 empty
            // years, so with maxGap 1 the flow days of those 2 years are removed.
            --gap; // so years adjacent will have 0 gap 
            if (gap > maxGap) {
            
                String why = " for lack of calibration points (max gap=" + maxGap + ")";
                if (gap == 1) { 
                    driver.logPrintln("Skipped gap year " + (thisYear + 1) + why);
                } else {
                    driver.logPrintln("Skipped gap years " + (thisYear + 1) + " - " + (nextYear - 1) + why);
                }
                
                // Pruning starts after December 31 of the earlier point's year.
                calendar.setTime(thisDate);
                calendar.set(Calendar.MONTH, 11); // zero-based
                calendar.set(Calendar.DAY_OF_MONTH, 31); 
                Date pruneBegin = calendar.getTime();
                
                // find index of 12/31 in this thisYear
                int index = Collections.binarySearch(flowEntry, pruneBegin, dateComparator);
                // Nothing is pruned when that December 31 is not in flowEntry (binarySearch
                // negative) or is its last entry.
                if (index >= 0 && index < flowEntry.size() - 1) {
                    ++index;                     // leave the 12/31 line
                    while (index < flowEntry.size()) {
                        FlowEntry fe = (FlowEntry) flowEntry.get(index);
                        // Removes flow days up to, but not including, the first day in the next
                        // calibration point's year.
                        if (fe == null || getYear(fe) >= nextYear) {
                            break;
                        }
                        flowEntry.remove(index);
                    }
                }
            }
            thisYear = nextYear;
            thisDate = nextDate;
        } // for 
    } // trimGaps()  


    /** 
     * return the year of a quality entry
     */
    private int getYear(QualEntry qe) {
         // Overwrites the shared static calendar's time on every call.
         calendar.setTime(qe.date); 
         return calendar.get(Calendar.YEAR);    
    } 


    /** 
     *  return the year as an int of a flow entry
     */
    private int getYear(FlowEntry fe) {
         calendar.setTime(fe.date); 
         return calendar.get(Calendar.YEAR);    
    }      


    /**
     * called when we have found a site with no valid data for some reason 
     */
    private void bailOnSite(boolean deleteCalibLR, String message) {
        
        try {
            driver.logPrintln(message);

            // close the current output file writers and delete them 
            if (leCalibFile != null) {
                // A null leCalibFile means the LOADEST writers were never opened.
                leCalibFile.flush();
                leCalibFile.close();
                leControlFile.flush();
                leControlFile.close();
                leEstFile.flush();
                leEstFile.close();
                leHeaderFile.flush();
                leHeaderFile.close();
            }
            
            // Files are deleted first because File.delete removes a directory only when it is
            // empty.
            File[] empties = loadestSiteDir.listFiles();
            for (int i = 0; i < empties.length; i++) {
                empties[i].delete();
            }
            loadestSiteDir.delete();
    
            // true only from matchDates, when the site has no usable data.
            if (deleteCalibLR) {
                lrCalibFile.close(); // note that other files are not set up yet
                File file = new File(lrCalibFilePath); 
                file.delete();
            }
        } catch (Throwable e) {
            System.err.println("Error in bailOnSite " + e 
                + ", leCalibFile=" + leCalibFile
                + ", leControlFile=" + leControlFile
                + ", leEstFile=" + leEstFile
                + ", leHeaderFile=" + leHeaderFile
                + ", loadestSiteDir=" + loadestSiteDir
                + ", lrCalibFile=" + lrCalibFile);
        }
    } 


    /**
     *  Pull out quality and flow data entries within the same date range     
     */
    private boolean matchDates(ArrayList qualEntry) {

        // sort data
        DateComparator dateComparator = new DateComparator();
        // The qual list is sorted and gap-trimmed before the overlap is measured, so points
        // trimmed for gaps cannot widen the date range.
        Collections.sort(qualEntry, dateComparator);
        
        ArrayList listQ = qualEntry;
        ArrayList listF = flowEntry;
        
        trimGapsQual(qualEntry);
        // The flow list arrives in file order; the binary searches below need it sorted.
        Collections.sort(listF, dateComparator); // not sorted yet
        
        // if either list is empty, report it and bail
        if (listQ.size() < 1) {
            // Passing true also deletes this site's LoadRunner calib file, which holds nothing
            // yet.
            bailOnSite(true, "There is no quality data - cannot proceed with site " + siteNum + ".");
            return false;
        }
        if (listF.size() < 1) {
            bailOnSite(true, "There is no flow data - cannot proceed with site " + siteNum + ".");
            return false;
        }
        
        // narrow time range to the overlap between flow and quality limits
        Date beginQual = ((QualEntry) listQ.get(0)).date;
        Date endQual = ((QualEntry) listQ.get(listQ.size() - 1)).date;
        Date beginFlow = ((FlowEntry) listF.get(0)).date;
        Date endFlow = ((FlowEntry) listF.get(listF.size() - 1)).date;
            
        // trim to dates overlapping both files
        Date beginDate = beginQual;
        // The overlap runs from the later of the two starts to the earlier of the two ends.
        if (beginFlow.compareTo(beginDate) > 0) {
            beginDate = beginFlow;
        }
        Date endDate = endQual;
        if (endFlow.compareTo(endDate) < 0) {
            endDate = endFlow;
        }
        
        // if running full-year, set time range to span and of overlap year(s), maybe not fast but clear
        if (driver.isFullYear()) {
        
            // begin partial beginning year on January 1 
            calendar.setTime(beginDate);
            // Full-year mode widens the range to January 1 of the start year and December 31,
            // 23:59 of the end year, so partial years at either end are kept whole.
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            beginDate = calendar.getTime();
        
            // end partial last year on December 31 with last minute sample
            calendar.setTime(endDate);
            calendar.set(Calendar.MONTH, 11); // zero-based 
            calendar.set(Calendar.DAY_OF_MONTH, 31); 
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            endDate = calendar.getTime();
        }
        // This happens only when the two date ranges do not overlap.
        if (beginDate.compareTo(endDate) > 0) {
            bailOnSite(true, "There is no date overlap in input files - cannot proceed with site " 
                                                                                + siteNum + ".");
            return false;
        }
        
        // remove quality record points above and below this range
        for (int i = listQ.size() - 1; i >= 0; i--) {
            // Backward so removals do not shift entries not yet visited.
            QualEntry e = (QualEntry) listQ.get(i);
            if (e.date.compareTo(beginDate) < 0) {
                listQ.remove(i);
            } else if (e.date.compareTo(endDate) > 0) {
                listQ.remove(i);
            }
        }
        
        // the overlap may hold no quality point at all, e.g. flows lying between two samples
        if (listQ.size() < 1) {
            bailOnSite(true, "There is no quality data in the date overlap - cannot proceed with site "
                                                                                + siteNum + ".");
            return false;
        }

        // now that qual list has beginning of overlap, set a real beginning of year 
        beginQual = ((QualEntry) listQ.get(0)).date;
        // The range is recomputed from the qual points that remain, so the flow window below
        // follows the qual data, not the flow file.
        if (driver.isFullYear()) {
        
            calendar.setTime(beginQual);
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            beginDate = calendar.getTime();
        } else {
        
            // just take begin of overlapping data
            beginDate = beginQual;
        }
        
        // now that qual list has end of overlap, set a real end of year 
        endQual = ((QualEntry) listQ.get(listQ.size() - 1)).date;
        if (driver.isFullYear()) {
            calendar.setTime(endQual);
            calendar.set(Calendar.MONTH, 11); // zero-based 
            calendar.set(Calendar.DAY_OF_MONTH, 31); 
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            endQual = calendar.getTime();
            
            // adjust endDate so last year is dated with Dec 31
            if (endQual.compareTo(endDate) < 0) {
                // In full-year mode the end is the earlier of the widened overlap end and December
                // 31 of the last remaining qual year.
                endDate = endQual;
            }
        } else { 
            
            // just take endDate of overlapping data
            endDate = endQual;
        }
        
        // remove flow points above and below range
        for (int i = listF.size() - 1; i >= 0; i--) {
            FlowEntry e = (FlowEntry) listF.get(i);
            
            if (e.date.compareTo(beginDate) < 0) {
                listF.remove(i);
            } else if (e.date.compareTo(endDate) > 0) {
                listF.remove(i);
            }
        }

        // Outliers are tested only after the range trim, so mean and sigma use in-range points
        // only; curQualEntry is the same list as qualEntry here.
        testSigmaQual(curQualEntry);  // drop out qual points for data outliers

        // copy flow values into quality list entries
        for (int i = 0; i < qualEntry.size(); i++) { 
            QualEntry e = (QualEntry) qualEntry.get(i); 
            int index = Collections.binarySearch(flowEntry, e.date, dateComparator);
            if (index >= 0) {
                FlowEntry f = (FlowEntry) flowEntry.get(index); 
                // Only entries still at FLOW_INVALID take the daily flow file's value; flows set
                // from the qual file by applyQualFlows are kept.
                if (e.getFlow() == QualEntry.FLOW_INVALID) { // doesn't have a flow value yet, get it here 
                    e.setFlow(f.flow, f.flowLineNumber, QualEntry.FLOW_SOURCE_FLOW);
                }
            }
        } // for
        
        // remove entries without flow and record all elements found
        foundElem = new Vector();                
        // Backward walk: entries with no flow on their day are dropped, and the element numbers of
        // the kept entries are collected for the file headers.
        for (int i = qualEntry.size() - 1; i >= 0; i--) {
            QualEntry e = (QualEntry) qualEntry.get(i);
            if (e.getFlow() == QualEntry.FLOW_INVALID) {
                qualEntry.remove(i);
            } else if (!foundElem.contains(e.elemNum)) {
                foundElem.add(e.elemNum);
            }
        } // for

        // make sure we have enough points
        if (qualEntry.size() < 12) {
            // writeCalib still runs with fewer than 12 points so the shortfall is logged and the
            // LOADEST site directory removed; the site is then skipped.
            writeCalib(qualEntry, siteNum);
            return false;
        }
        return true;
    } 

    
    public static int getYear(Date date) {
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    } 

    
    // compensate parsing fields for column position changes in the data
    
    // tokenizer field offsets, delimiters are counted as tokens
    private int tokNumSite = 2;
    /**
     * Defaults for a file with no header: fields 1 to 4 at tokens 2, 4, 6 and 8, counting each tab
     * as a token.
     */
    private int tokNumDate = 4;
    private int tokNumFlow = 6;
    private int tokNumCav  = 8;
 
    /**
     *  Read the flow lines of the next site.
     *  Skips # lines, parses header lines for column positions,
     *  and returns after each site is done.
     */
    private void readFlowFile() throws IOException {

        // flowEntry is per site: each call starts with an empty list and returns after one site's
        // lines.
        if (flowEntry != null) {
            flowEntry.clear();
        }
        boolean foundASite = false; 
        // siteNum is cleared so checkSiteNumFlow takes the next flow site that has qual data.
        siteNum = "";
        curQualEntry = null;
        flowEntry = new ArrayList();

        String line = "";
        int lineNumber = 0;
        String thisSiteNum = "";                 
        String sdate = "";                      // string containing daily observation date
        String sflow = "";                      // string containing daily observation value
        String caveat = "\t";
        // lastFlowLine is a one-line pushback: the first line of the next site, read while ending
        // this one, is replayed here on the next call instead of a new line being read.
        lines:
        while (lastFlowLine.length() > 0 || (line = flowFile.readLine()) != null) {
        
            if (lastFlowLine.length() > 0) {
                line = lastFlowLine;
            } else {
                // Replayed lines are not counted again; lineNumber restarts at 0 on each call, so
                // it counts the lines read in this call.
                ++lineNumber;
            }

            // skip known comment/comment-like character 
            if ((line.length() > 0 && line.charAt(0) == '#') || (line.length() > 0 && line.charAt(0) == ' ')) {
                continue;

            // header line, parse the column positions
            } else if (line.startsWith("agency_cd") || line.startsWith("site_no")|| line.startsWith("datetime")) {
        
                // With returnDelims true each tab is its own token, so field n is token 2n while
                // no field is empty; two adjacent tabs give no empty token, so an empty field
                // shifts every later field down by one token.
                StringTokenizer stok = new StringTokenizer(line, "\t\n", true);
                int tokNum = 0;
                String token;

                // Site and caveat columns count as absent unless this header names them; date and
                // flow positions keep their earlier values.
                tokNumSite = -1;
                tokNumCav = -1;
                while (stok.hasMoreTokens() && (token = stok.nextToken()) != null) {
                    // In a header every field is named, so odd token numbers are the tabs.
                    if (tokNum % 2 == 1) { // ignore delimiters
                    } else {
                        if (token != null) {
                            if (token.equalsIgnoreCase("site_no")) {
                                tokNumSite = tokNum;
                            } else if (token.equalsIgnoreCase("datetime")) {
                                tokNumDate = tokNum;
                            } else if (token.endsWith("_00003")) {
                                tokNumFlow = tokNum;
                            } else if (token.endsWith("00003_cd")) {
                                tokNumCav = tokNum;
                                // Parsing stops at the caveat column, so site, date and flow
                                // columns must come before it in the header.
                                break; // finished parsing 
                            }
                        }
                    }
                    ++tokNum;
                }
                continue;
            }


            // try to tokenize line
            try { 
                
            StringTokenizer stok = new StringTokenizer(line, "\t\n", true);
            caveat = "\t"; // an empty or missing caveat field gives no caveat
            // Without a site column every line belongs to one site named NO_SITE_GIVEN.
            if (tokNumSite < 0) {
                thisSiteNum = NO_SITE_GIVEN;
            }
            int tokNum = 0;
            String token;
            
            while (stok.hasMoreTokens() && (token = stok.nextToken()) != null) {

                if (tokNum == tokNumSite) {
                    thisSiteNum = new String(token); 
                } else if (tokNum == tokNumDate) {                         
                    sdate = new String(token); 
                } else if (tokNum == tokNumFlow) {

                    // empty flow field, skip the line
                    if (token.equals("\t")) { 
                        // A tab at the flow position means the flow field, or a field before it,
                        // was empty; the line is skipped.
                        continue lines;
                    }

                    sflow = new String(token); 
                } else if (tokNum == tokNumCav) {
                    caveat = new String(token);
                }
                ++tokNum;
            }
            
            // no caveat field, skip the line
            if (tokNum < tokNumCav) {
                // Lines with fewer tokens than the caveat position are skipped; with no caveat
                // column (-1) this never applies.
                lastFlowLine = "";
                continue;
            }
        
            // at this point, we have a flow line 

            try { 
                // Before a match, lines of other sites are skipped; after a match, the first line
                // of a different site ends this site.
                boolean desiredSite = checkSiteNumFlow(thisSiteNum, foundASite);

                if (desiredSite) {
                    FlowEntry entry = new FlowEntry(sdate, sflow, caveat, lineNumber);
                    flowEntry.add(entry);
                    lastFlowLine = "";
                    foundASite = true;
                } else if (foundASite) {      // we have scanned this site before and are past it
                    // Held for the next call; this is the only return before end of file.
                    lastFlowLine = line;    // hold this line for next site read
                    return;                 // this is the only place we find end of site lines
                }    

            } catch (Exception e) { // can't parse this line at all

                // skip headers of NWIS data rdb files 
                if (!thisSiteNum.equals("site_no") && !thisSiteNum.equals("15s")) {
                    // Rows whose site field reads site_no or 15s are header rows and are not
                    // logged as errors.
                    driver.logPrintln("Error interpreting line " + lineNumber + " from flow file: " + line);
                }
            }

            } catch (Exception e) {
            }
            // The held line is cleared after every line except the one that ends a site.
            lastFlowLine = "";
        }

    } // readFlowFile()  


    /**
     *  Read quality data lines while putting them in a list. 
     *  Clean up blank lines and read to end of block. 
     *  If data line has a quality flow element, put it in qualFlowSite list. 
     *  A header without a parameter code column is handled as a multi-param file.
     */
    private void readQualFile() throws IOException {
        
        // Reads every site at once into qualSite and qualFlowSite; the first non-blank,
        // non-comment line must be the header.
        qualSite = new ArrayList();
        qualFlowSite = new ArrayList(); 
        
        // set column defaults that will be overridden if parse header line
        int lineNumber = 0;
        // Default column positions, kept for any name the header does not give.
        int indexSite = 1;
        int indexDate = 2; 
        int indexTime = 3; 
        int indexElem = 4;
        int indexConc = 5;
        int indexCav = 6;
        int indexHigh = indexCav;

        String line;
        String thisSiteNum = "";                     // get number from qual file itself 
        String sdate = "";     // string containing daily observation date
        String selem = "";    // string containing element number
        String stime = "";
        String sconc = "";
        char caveat = '\t';
        boolean flowListFlag = false; // set if found a quality flow entry
        boolean firstLineFlag = true;
        while ((line = qualFile.readLine()) != null) {
            ++lineNumber;
            flowListFlag = false;
            
            // skip comments and blank lines
            if (line.trim().equals("")) {
                continue;
            } else if (line.charAt(0) == '#' || line.charAt(0) == ' ') {
                continue;
            } 
            
            if (firstLineFlag) { // line must be column labels
                firstLineFlag = false;
                
                // parse the column positions of the magic fields
                boolean foundParameterCDField = false;
                String[] splat = line.split("\t");
                for (int i = 0; i < splat.length; i++) {
                    if (splat[i].equalsIgnoreCase("site_no")) {
                        indexSite = i;
                    } else if (splat[i].equalsIgnoreCase("sample_dt")) {
                        indexDate = i;
                    } else if (splat[i].equalsIgnoreCase("sample_tm")) {
                        indexTime = i; 
                    } else if (splat[i].equalsIgnoreCase("parameter_cd")) {
                        indexElem = i;
                        foundParameterCDField = true;
                    } else if (splat[i].equalsIgnoreCase("parm_cd")) {
                        indexElem = i;
                        foundParameterCDField = true;
                    } else if (splat[i].equalsIgnoreCase("result_va")) {
                        indexConc = i;
                    } else if (splat[i].equalsIgnoreCase("remark_cd")) {
                        indexCav = i;
                    } 
                } // for

                // try to detect single- or multi-param file
                if (!foundParameterCDField) { // go handle multi-param file
                
                    // A header with no parameter-code column marks a multi-parameter file: the
                    // header line and its number are handed on and this method ends.
                    readQualFileMultiParam(line, lineNumber);
                    return;
                }
                
                // indexHigh is the highest column any field needs.
                indexHigh = Math.max(indexSite, indexDate);
                indexHigh = Math.max(indexHigh, indexTime);
                indexHigh = Math.max(indexHigh, indexElem);
                indexHigh = Math.max(indexHigh, indexConc);
                indexHigh = Math.max(indexHigh, indexCav);
                continue;
            }

            // split drops trailing empty strings, so a line whose last columns are empty has fewer
            // fields and can fall under the length check below.
            String[] splat = line.split("\t");

            // skip the column format line
            if (splat[0].equalsIgnoreCase("5s")) {
                // Skips the column-format row after the header, whose first field is 5s.
                continue;
            }

            // if don't have the data fields volunteered in the header, skip the line
            if (splat.length < indexHigh + 1) {
                continue;
            }

            // check for flow data or match to quality data
            selem = splat[indexElem];
            // Flow codes are kept even when they are not among the wanted elements.
            if (isFlowValue(selem)) {
                flowListFlag = true;
            } else if (!driver.isWantedElem(selem)) {
                continue;
            }
            thisSiteNum = splat[indexSite];
            sdate = splat[indexDate];
            stime = splat[indexTime];
            sconc = splat[indexConc];
            caveat = '\t';
            if (splat[indexCav].length() > 0) {
                caveat = splat[indexCav].charAt(0);
            }

            // at this point, should have relevant line
            // make a quality entry and add it to existing list
            try {
                // Must run before the adds so curQualEntry and curQualFlowEntry point at this
                // line's site.
                checkSiteNumQual(thisSiteNum); // finds and matches site number to correct list  
                if (flowListFlag) {
                    FlowEntry fe = new FlowEntry(sdate, sconc, "" + caveat, lineNumber);
                    curQualFlowEntry.add(fe);
                } else {
                    QualEntry entry = new QualEntry(sdate, stime, sconc, caveat, selem, lineNumber);
                    if (entry.getConcentration() <= 0) {
                        driver.logPrintln("Dropped line " + lineNumber 
                                            + " (invalid concentration) from qual file: " + line);
                    } else {
                        // Detect-limit option: 0 drops entries below the limit, 1 halves their
                        // concentration, any other value keeps them as read.
                        if (entry.caveat == QualEntry.CAVEAT_LOWER_LIMIT && driver.getDetectLimitOption() == 0) {
                            driver.logPrintln("Dropped line " + lineNumber 
                                        + " (detection limit) from qual file: " + line);
                        } else { 
                            if (entry.caveat == QualEntry.CAVEAT_LOWER_LIMIT) {
                                int detectLimitOption = driver.getDetectLimitOption(); 
                                if (detectLimitOption == LoadestRunner.DEF_DETECTLIMIT) {
                                    entry.setConcentration(entry.getConcentration() / 2);
                                }
                            }
                            
                            curQualEntry.add(entry);           
                        }
                    }
                } // else
            } catch (Exception e) { // can't parse this line at all
                driver.logPrintln("Error interpreting line " + lineNumber 
                                        + " from qual file: " + line);
            }
        }
    } 

    /**
     * Slot numbering: wanted elements take 0 to elems.length-1 in driver order and the flow codes
     * follow, so with two wanted elements the first flow code is slot 2; any other code gives -1.
     */
    private int indexForElem(String[] elems, String pcode) {
        for (int i = 0; i < elems.length; i++) {
            if (pcode.equals(elems[i])) {
                return i;
            }
        }
        for (int i = 0; i < qualFlowElemNum.length; i++) {
             if (pcode.equals(qualFlowElemNum[i])) {
                return i + elems.length;
             }
         }
        return -1;
    } 

    /**
     *  called for multi-param qual data file
     *  Read quality data lines while putting them in a list. 
     *  Clean up blank lines and read to end of block. 
     *  If data line has a quality flow element, put it in qualFlowSite list. 
     */
    private void readQualFileMultiParam(String firstLine, int atLineNumber) throws IOException {
        
        // Header columns are named by a leading p or r plus a parameter code; p columns hold
        // values, r columns hold remarks.
        qualSite = new ArrayList();
        qualFlowSite = new ArrayList(); 
        
        String line = firstLine;
        int lineNumber = atLineNumber;
        
        // set column defaults that will be overridden if parse header line
        int indexSite = -1;
        int indexDate = 2; 
        int indexTime = -1; 
        String[] elems = driver.getElemNums();
        // One slot per wanted element plus one per flow code; a slot left at 0 means the file has
        // no such column, so a value in file column 0 is never read.
        int [] valueCols = new int[elems.length + qualFlowElemNum.length]; 
        int [] remarkCols = new int[elems.length + qualFlowElemNum.length];
        // Once any remark column is found, caveats for every slot are read from remark columns.
        boolean haveRemarkColumns = false; // set false if should find caveats in value column
        
        String thisSiteNum = "";                     // get number from qual file itself 
        String sdate = "";     // string containing daily observation date
        String selem = "";    // string containing element number
        String stime = "";
        String sconc = "";
        char caveat = '\t';
        boolean flowListFlag = false; // set if found a quality flow entry
        boolean firstLineFlag = true;
        // The header line passed in is handled first without a read and is not counted again.
        while (firstLineFlag || (line = qualFile.readLine()) != null) {
            if (!firstLineFlag) { 
                ++lineNumber;
            }
            flowListFlag = false;
            
            // skip comments and blank lines
            if (line.trim().equals("")) {
                continue;
            } else if (line.charAt(0) == '#' || line.charAt(0) == ' ') {
                continue;
            } 
            
            if (firstLineFlag) { // line must be column labels
                firstLineFlag = false;
                
                // parse the column positions of the magic fields
                String[] splat = line.split("\t");
                for (int i = 0; i < splat.length; i++) {
                    if (splat[i].equalsIgnoreCase("site_no")) {
                        indexSite = i;
                    } else if (splat[i].equalsIgnoreCase("sample_dt")) {
                        indexDate = i;
                    } else if (splat[i].equalsIgnoreCase("sample_tm")) {
                        indexTime = i; 
                    } else if (splat[i].charAt(0) == 'p' || splat[i].charAt(0) == 'P') { 
                        int index = indexForElem(elems, splat[i].substring(1));
                        if (index > -1 && index < valueCols.length) { // maybe using elem we don't care about
                            valueCols[index] = i;                           
                        }
                    } else if (splat[i].charAt(0) == 'r' || splat[i].charAt(0) == 'R') { 
                        int index = indexForElem(elems, splat[i].substring(1));
                        if (index > -1 && index < remarkCols.length) {
                            remarkCols[index] = i;
                            haveRemarkColumns = true;
                        }
                    } 
                } // for
                continue;
            }

            String[] splat = line.split("\t");

            // skip the column format line
            if (splat[0].equalsIgnoreCase("5s")) {
                continue;
            }

            // get the stuff that is common to single or multiple elements from the line
            if (indexSite >= 0) {
                // Without a site column all lines go to NO_SITE_GIVEN; without a time column the
                // time is 1200.
                thisSiteNum = splat[indexSite];
            } else {
                thisSiteNum = NO_SITE_GIVEN;
            }
            sdate = splat[indexDate];
            if (indexTime >= 0) {
                stime = splat[indexTime];
            } else {
                stime = "1200";
            }
            // One entry per non-empty value column on the line.
            for (int i = 0; i < valueCols.length; i++) {
                if (valueCols[i] == 0) {
                    continue;
                }
                int wantCol = valueCols[i];
                sconc = "";
                if (splat.length > wantCol && splat[wantCol].length() > 0) {
                    String field = splat[wantCol];
                    if (haveRemarkColumns && i < remarkCols.length) {
                    
                        sconc = field;
                        
                        // get caveat from the remark column 
                        // an empty last field is dropped by split, and a slot may have no
                        // remark column of its own: both give no caveat
                        String scaveat = (remarkCols[i] > 0 && remarkCols[i] < splat.length)
                                ? splat[remarkCols[i]] : "";
                        if (scaveat.length() > 0) {
                            caveat = splat[remarkCols[i]].charAt(0);
                        } else {
                            caveat = '\t'; 
                        }

                    } else {
                    
                        // get caveat from value field, look for space
                        String fsplat[] = field.split(" ");
                        // Without remark columns a value may carry its remark before a space: "E
                        // 3.1" gives caveat 'E' and concentration 3.1; a value with no space has
                        // no caveat.
                        if (fsplat.length > 1) {
                            if (fsplat[0].length() > 0) {
                                caveat = fsplat[0].charAt(0);
                            } else {
                                caveat = '\t';
                            }
                            sconc = fsplat[1];
                        } else {
                            sconc = field;
                            caveat = '\t';
                        }
                    }
                }
                
                // check for flow data or match to quality data
                flowListFlag = (i >= elems.length);
                // Slots past the wanted elements belong to flow codes and go to the flow list.
                if (!flowListFlag && i < elems.length) {
                    selem = elems[i];
                } else {
                    selem = "flow";
                }
                // An empty or missing value field produces no entry.
                if (sconc.equals("")) {
                    continue;
                }
                
                // at this point we have either a non-blank entry or a flow value to store   
                {
                    // make a quality entry and add it to existing list
                    try {
                        checkSiteNumQual(thisSiteNum); // finds and matches site number to correct list  
                        if (flowListFlag) {
                            FlowEntry fe = new FlowEntry(sdate, sconc, "" + caveat, lineNumber);
                            curQualFlowEntry.add(fe);
                        } else {
                            QualEntry entry = new QualEntry(sdate, stime, sconc, caveat, selem, lineNumber);
                            if (entry.getConcentration() <= 0) {
                                driver.logPrintln("Dropped line " + lineNumber 
                                                    + " (invalid concentration) from qual file: " + line);
                            } else {
                                if (entry.caveat == QualEntry.CAVEAT_LOWER_LIMIT && driver.getDetectLimitOption() == 0) {
                                    driver.logPrintln("Dropped line " + lineNumber 
                                                + " (detection limit) from qual file: " + line);
                                } else { 
                                    if (entry.caveat == QualEntry.CAVEAT_LOWER_LIMIT) {
                                        int detectLimitOption = driver.getDetectLimitOption(); 
                                        if (detectLimitOption == LoadestRunner.DEF_DETECTLIMIT) {
                                            entry.setConcentration(entry.getConcentration() / 2);
                                        }
                                    }
                                    
                                    curQualEntry.add(entry);           
                                }
                            }
                        } // else
                    } catch (Exception e) { // can't parse this line at all
                        driver.logPrintln("Error interpreting line " + lineNumber 
                                                + " from qual file: " + line);
                    }
                }
                flowListFlag = false;
            } // for over values
        }
    } 


    // isFlowValue() -- if token is 00060/61, then value goes in the flow list
    private boolean isFlowValue(String token) {
        for (int i = 0; i < qualFlowElemNum.length; i++) {
            if (token.equals(qualFlowElemNum[i])) {
                return true;
            }
        } 
        return false;
    } 


    private void dumpQualEntries() {
        System.err.println("Dump of qualEntry:");
        for (int j = 0; j < qualSite.size(); j++) {
            NamedList nl = (NamedList) qualSite.get(j);
            System.err.println("----- Site " + nl.name);
            ArrayList qualEntry = nl.getList(); 
            for (int i = 0; i < qualEntry.size(); i++) {
                QualEntry entry = (QualEntry) qualEntry.get(i);
                System.err.println(entry);
            }
        }
    } 


    private void dumpQualEntries(ArrayList qualEntry) {
        for (int i = 0; i < qualEntry.size(); i++) {
            QualEntry entry = (QualEntry) qualEntry.get(i);
            System.err.println(entry);
        }
    } 


    private void dumpFlowEntries(ArrayList flowEntry) {
        System.err.println("Dump of flowEntry:");
        for (int i = 0; i < flowEntry.size(); i++) {
            FlowEntry entry = (FlowEntry) flowEntry.get(i);
            System.err.println(entry);
        }
    } 
    

    /**
     *  Search qual data list for site number, return null if not found
     */
    private ArrayList findQualEntry(String siteNum) {
        // Not split by site there is one list, returned for any site number.
        if (!driver.isSplitSite()) { // site number means 'ignore and return the only one'
            return ((NamedList) qualSite.get(0)).list;
        }
        for (int i = 0; i < qualSite.size(); i++) {
            NamedList nl = (NamedList) qualSite.get(i);
            if (nl.name.equals(siteNum)) {
                return nl.list;
            }
        }
        return null;
    } 


    /**
     *  Look for a new site; if find one, set curQualEntry to its entry list and return true
     *  else return false, returns false on reading a different site after the current one
     *
     *  We now have to read first site from flow file, so "looking for a new site" is a special term.
     */  
    private boolean checkSiteNumFlow(String thisSiteNum, boolean foundSiteYet) {
     
        // not split by site - all lines belong to the one list
        if (!driver.isSplitSite()) { 
            // Not split by site: every flow line belongs to the single qual list, so the whole
            // flow file is read as one site.
            curQualEntry = ((NamedList) qualSite.get(0)).list;
            return true;
        }

        // After a match the site ends at the first line with a different number.
        if (foundSiteYet) {
        
            // if this is still the current site, it is OK; if not it is a new site
            if (!thisSiteNum.equals(siteNum)) {
                return false;
            }
            return true;
        }
        
        // still here, trying to read first site, go by quality entries from qual file  
        ArrayList qe = findQualEntry(thisSiteNum);
        // Flow lines of sites without qual data are skipped until a site with qual data is found.
        if (qe != null) { 
            siteNum = thisSiteNum;
            curQualEntry = qe;
            return true;
        }

        return false;
    } // checkSiteNumFlow()  


    /**
     *  Get current siteNum and curQualEntry and curQualFlowEntry up to date with thisSiteNum
     *  Called for each new quality entry, whenever get a new site number.
     *  If site number has not changed do nothing.  
     *  if this is a new site number, side-effect curQualEntry and some other stuff.
     *  Called when getting quality lines.
     *
     */
    private void checkSiteNumQual(String thisSiteNum) {
        // if thisSiteNum is null, do nothing
        if (thisSiteNum == null) {
            return;
        }
        // In split mode each change of site number starts new lists, so qual lines are expected
        // grouped by site; a site that reappears later gets a second list, and findQualEntry
        // returns the first.
        if (!thisSiteNum.equals(siteNum)) {
        
            // this isn't what it was, now it is 
            siteNum = new String(thisSiteNum); 
            
            // first site, or split by site: start a new list
            if ((curQualEntry == null) || (driver.isSplitSite())) {
            
                // make a new quality entry array
                NamedList newSite = new NamedList(siteNum);
                // The qual and flow lists are created as a pair so the two outer lists stay
                // parallel for applyQualFlows.
                curQualEntry = newSite.list;
                qualSite.add(newSite);
                
                // make a new quality flow entry array, assume same assignment 
                newSite = new NamedList(siteNum); 
                curQualFlowEntry = newSite.list;
                qualFlowSite.add(newSite);
                
            } else if (!driver.isSplitSite()) { // !sites = all the sites, pretend they are one quality list  
            
                // Not split by site: every site shares the first list, whose name collects the
                // site numbers joined by +.
                NamedList oldSite = (NamedList) qualSite.get(0);
                oldSite.setName(oldSite.getName() + "+" + thisSiteNum);
            } 

            driver.logPrintln("\tRead site number = " + siteNum + " from qual file");
            
            // note the site number we are working with
            if (siteNums == null) {
                siteNums = new Vector();
            }
            // Adds one entry per change of site number, in file order; getSiteNum lists them.
            siteNums.add(thisSiteNum);
        }
    } // checkSiteNumQual()  


    /** 
     *  A named list of entries, one per site  
     */ 
    private class NamedList {
        
        /**
         * The site number, or in non-split mode the site numbers joined by +.
         */
        private String name;
        private ArrayList list;
           
        public NamedList(String name) {
            list = new ArrayList();
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        public ArrayList getList() {
            return list;
        }
        
        public void setName(String name) {
            this.name = name;
        }
    } 
} // class LoadestSetup
