package courseware.serverstore;

import java.applet.Applet;
import java.net.URL;

/*
    Example:

    Imagine that you want to accumulate some stats on an applet.  You would
    	1. Make a SimpleStats field
    	2. Initialize it in your applet's init() method with
		simplestats = new SimpleStats( this, appName, db );
	3. Whenever you want to bump a tally, call e.g.
		simplestats.tally( RUN, 1 );
*/

/** Sends counter requests for an applet to the simplestats php scripts.
 * The public constants below are the counter names.
 */
public class SimpleStats implements Runnable {

    // (app-specific) counter names
    public static final String APPOPEN 	= "appOpen";
    public static final String RUN	= "Run";
    public static final String SCENARIO	= "Scenario";
    public static final String EDIT	= "Edit";
    public static final String IO		= "IO";
    public static final String READHTML	= "Reader";
    public static final String WRAPHTML	= "Launcher";

    private String appName;		// name of application with which the counter is associated
    private Applet applet;		// the applet

    private Thread runningThread;

    /**
     * Relative URL for the next background request; it is rebuilt just before every spawn, which
     * hands it to its thread as the thread's name.
     */
    private String php;

    // path to the php files, relative to the applet's document base
    private static final String phppath = "../simplestats/";

    private String db = "simplestatsdb";	// name of the database to use

    private static final String tallyopen = "tallyopen.php";
    private static final String tallybump = "tallybump.php";


    /**
     * the constructor
     *
     * @param applet the applet the counter is associated with
     * @param appName the name of the applet (specific to the counter)
     */
    public SimpleStats(Applet applet, String appName) {
	this.appName = appName;
	this.applet = applet;
	// Constructing the object sends the open request at once, so each instance counts one open.
	tallyOpen();
    }

    /**
     * constructor specifying database name
     *
     * @param applet the applet the counter is associated with
     * @param appName the name of the applet
     * @param db the database name to attach the counter to
     */
    public SimpleStats(Applet applet, String appName, String db) {
	this.appName = appName;
	this.applet = applet;
	this.db = db;
	tallyOpen();
    }

    /**
     * switch databases
     *
     * @param db the database name to attach the counter to
     */
    public void switchDB(String db) {
	// Only requests built after this call use the new database; the open request has already been
	// sent.
	this.db = db;
    }

    /**
     * request the tallyopen script in a background thread
     */
    private void tallyOpen() {
	// With appName "Foo" and the default db this gives
	// "../simplestats/tallyopen.php?appName=Foo&db=simplestatsdb".
	php = phppath + tallyopen + "?appName=" + appName + "&db=" + db;
	spawn();
    }

    /** spawn a thread for it **/
    private void spawn() {
	runningThread = new Thread(this, php);
	// Minimum priority because the reply is never used.
	runningThread.setPriority( Thread.MIN_PRIORITY );
	runningThread.start();
    }

    /**
     * thread body: requests the php URL that spawn gave this thread, relative to the applet's
     * document base
     */
    public void run() {

	try {
		// Resolved against the page's document base, so "../" goes up one directory from the page.
		URL myURL = new URL( applet.getDocumentBase(), Thread.currentThread().getName() );
		// Only the request itself matters; the returned content is discarded.
		Object content = myURL.getContent();
		if ( content instanceof java.io.Closeable ) ((java.io.Closeable) content).close();
	} catch( Exception e ) {
	    // failures are ignored
	}
    }

    /**
     * bump up a counter
     *
     * @param counterName the name of counter we want to store increment
     * @param value the value to increase that counter by
     */
    public void tally(String counterName, int value) {

	// tally(RUN, 1) appends "&counterName=Run&value=1" to the tallybump request.
	php = phppath + tallybump + "?appName=" + appName + "&db=" + db +
					"&counterName=" + counterName +
					"&value=" + value;
	spawn();
    }

}
