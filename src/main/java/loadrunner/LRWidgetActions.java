package loadrunner;

import courseware.jfcdep.CWMenuBar;
import courseware.util.BrowserLauncher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.compiere.swing.CMenu;

/** wires up the actions of the LoadRunner widgets and runs LOADEST */
public class LRWidgetActions implements Runnable
{
	private LoadRunnerWidgets widgets;

	/**
	 * Static, so it is shared by all instances. It is set by run() and cleared in afterRun().
	 */
	private static Process process = null;

	/**
	 * Static. An empty string means no site marker has been seen yet in the current run.
	 */
	private static String siteNum = "";
	private String runDir = "";

	/**
	 * file whose touch indicates to the loadest program that it should shut down.
	 */
	public static String killFilePath = "loadestkill.flag";

	public static final String configPropFile = "loadrunner/loadrunnerconfig.properties";
	private Properties configProps;
	private static final String webrootProp = "webroot";
	private String webroot = "http://loadrunner.example/";

	private static final String RUN_LOADEST = 
		"java -mx500M -cp loadrunner.jar loadrunner.loadestrunner.LoadestRunner";

	/** beginning of special LOADEST messages... */
	private static final String RUN_DIRECTORY = "Run directory : ";
	private static final String PROCESSING_SITE = "Processing site : ";

	public LRWidgetActions(LoadRunnerWidgets lrw)
	{
		widgets = lrw;
		hookupWidgets();
	}


	private void hookupWidgets()
	{
		final LRWidgetActions lrw = this;

		JButton runButton = widgets.getRunButton();
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				/** some cleanup */
				widgets.reportClear();
				// This refreshes the output buttons against the previous run directory before
				// run() resets it. Files missing there leave their buttons disabled.
				showOutputs(runDir);
				widgets.repaint();

				widgets.storeUserPrefs();
				widgets.showResultsPanel();

				widgets.getRunButton().setEnabled(false);
				widgets.getStopButton().setVisible(true);

				// The worker starts from a later event-queue task, so this click handler returns
				// first. run() then reports to the widgets from the worker thread.
				SwingUtilities.invokeLater(new Runnable() { 
					public void run() {
						Thread runningThread = new Thread(lrw);
						/** don't bother the primary gui threads */
						runningThread.setPriority(Thread.MIN_PRIORITY);
						runningThread.start();
					}
				});
			}
		});

		JButton stopButton = widgets.getStopButton();
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				/** some possibly premature cleanup */
				widgets.getRunButton().setEnabled(true);
				widgets.getStopButton().setVisible(false);

				/** the kill flag file tells the running LOADEST to stop on its own */
				String killpath = runDir+"/loadest/"+killFilePath;
				File killfile = new File(killpath);
				try {
					killfile.createNewFile();
				} catch (Exception e) {
					// If the flag cannot be written, the run is still going, so the buttons go
					// back to their running state and nothing is reported as stopped.
					widgets.getRunButton().setEnabled(false);
					widgets.getStopButton().setVisible(true);
					return;
				}
				widgets.report("*** User terminated LOADEST run.");
				widgets.report("*** Output is incomplete.\n");

			}
		});


		makeFileActions("Set USGS water quality (concentrations) data file",
			JFileChooser.FILES_ONLY, widgets.getQualFileSetter());

		makeFileActions("Set USGS stream flow data file",
			JFileChooser.FILES_ONLY, widgets.getFlowFileSetter());

		makeFileActions("Set parent directory for run files",
			JFileChooser.DIRECTORIES_ONLY, widgets.getOutputDirSetter());

		// This must come before the readers below so that an overridden webroot applies to them.
		// The manual reader uses a relative path, not webroot.
		loadConfigProperties();
		Main.menuBar.setReader("LoadRunner homepage", webroot+"index.html");
		Main.menuBar.setReader("LoadRunner manual","loadrunner/readers/discussion.html");
		Main.menuBar.setReader("Fetching USGS data",webroot+"loadrunner/readers/howtousgs.html");
		Main.menuBar.setReader("Element codes",webroot+"loadrunner/readers/elemcodes.html");
		Main.menuBar.setReader("Changes",webroot+"loadrunner/readers/changes.html");
		Main.menuBar.setReader("Acknowledgements",webroot+"loadrunner/readers/refs.html");

		addExitMenu(Main.menuBar);
	}


	/**
	 * reads the optional config properties file, which may override the webroot.
	 */
	private void loadConfigProperties()
	{
		configProps = new Properties();
		FileInputStream fis = null;
		try {
			// A relative path, resolved against the working directory.
			fis = new FileInputStream(configPropFile);
			configProps.load(fis);
			webroot = configProps.getProperty(webrootProp, webroot);
		} catch (Throwable t) {
			/** no usable config file, keep the default webroot */
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					System.err.println("UserProperties.loadProperties : "+e);
				}
			}
		}
	}


	private void addExitMenu(CWMenuBar menuBar)
	{
		CMenu exitMenu = menuBar.getMenu("Exit", KeyEvent.VK_E);
		JMenuItem	exitMenuItem = new JMenuItem(new ExitAction());
		exitMenuItem.setMnemonic('x');
		exitMenu.add(exitMenuItem);
	}


	class ExitAction extends AbstractAction {
		public ExitAction() {
			super("Exit");
		}
		public void actionPerformed(ActionEvent ae) {
			System.exit(0);
		}
	}

	
	private void makeFileActions(final String title, final int selectionMode, final FileSetterTuple fst)
	{
		JButton button = fst.button;
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String directory = fst.value;
				File select = new File(fst.value);
				// In directory mode the chooser opens in the parent, so the current directory is
				// visible and selectable there.
				if (selectionMode == JFileChooser.DIRECTORIES_ONLY)
					directory = select.getParent();

				/** this is so we have a prayer of getting back to where we were. */
				JFileChooser dirChooser;
				try {
					dirChooser = new JFileChooser(directory);
				} catch (Exception e) {
					dirChooser = new JFileChooser();
				}

				dirChooser.setFileSelectionMode(selectionMode);
				dirChooser.setSelectedFile(select);

				blackenLabels(dirChooser);

				dirChooser.setDialogTitle(title);
				dirChooser.setForeground(Color.black);
				int result = dirChooser.showDialog(widgets.getMainPanel(), "OK");
				if (result == JFileChooser.APPROVE_OPTION) {
					try {
						// The canonical path is preferred. If resolving it fails, the plain path
						// is stored instead.
						fst.setValue(dirChooser.getSelectedFile().getCanonicalPath());
					} catch (Exception e) {
						fst.setValue(dirChooser.getSelectedFile().getPath());
					}
				}
			}
		});
	}

	/** recursively colors all labels inside the file chooser black */
	private void blackenLabels(Container dirChooser)
	{
		// Only JPanel children are searched, so labels inside other container types keep their
		// color.
		Component[] c = dirChooser.getComponents();
		int i;
		for (i=0;i<c.length;i++) {
			if (c[i] instanceof JPanel)
				blackenLabels((JPanel)c[i]);
			else if (c[i] instanceof JLabel)
				((JLabel)c[i]).setForeground(Color.black);
		}
	}

	private void showOutputs(String runDirectory)
	{
		final String runDir = runDirectory;
		final OutputFileSetters	outputs = widgets.getOutputReaders();

		outputs.setPrefix(widgets.getElemNameString(), siteNum);

		int i;
		// One pass per output slot; the MODEL slot is also the file echoed by showOutputModel.
		for (i=0;i<OutputFileSetters.NUM_BUTTONS;i++) {
			JButton button = outputs.getButton(i);
			button.setEnabled(true);
			try {
				String path = outputs.getFileName(runDir, i);
				File file = new File(path);
				if (!file.exists())
					button.setEnabled(false);
				else {
					final int which = i; // button's identifying number

					/** remove any extraneous listeners */
					EventListener[] el = button.getListeners(ActionListener.class);
		
					int j;
					for (j=0;j<el.length;j++) {
						if (el[j] instanceof ActionListener)
							button.removeActionListener((ActionListener)el[j]);
					}

					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The runDir captured here keeps this button pointed at the directory
							// current when the button was set up.
							String path = outputs.getFileName(runDir, which);
		
							try {
								BrowserLauncher.openURL(path);
							} catch (Exception ex) {
								System.err.println("was unable to open file "+path);
							}
						}
					});
				}
			} catch (Exception e) {
				/** couldn't find any results (keep the button from bringing the panel up) */
				button.setEnabled(false);
			}
		}

		widgets.showFileOutputsPanel();
		widgets.repaint();
	}

	/**
	 * echoes the model output file into the report area, if there is one.
	 */
	private void showOutputModel()
	{
		OutputFileSetters outputs = widgets.getOutputReaders();
		String modelFileName = outputs.getFileName(runDir, OutputFileSetters.MODEL);
		String line = "";
		try (BufferedReader modelReader = new BufferedReader(new FileReader(modelFileName))) {
			while ((line = modelReader.readLine()) != null)
				widgets.report(line);
		} catch (Exception e) {
			/** harmless, just didn't have one */
		}

		widgets.showFileOutputsPanel();
		widgets.repaint();
	}

	public void run()
	{
		/** initialize */
		runDir = "";
		siteNum = "";

		StringBuffer loadestCommand =
			new StringBuffer(RUN_LOADEST);

		loadestCommand.append(" -qual \""+widgets.getQualFileName()+"\""+" -flow \""+widgets.getFlowFileName()+"\"");

		/** get the elements being calced out */
		loadestCommand.append(" -elem "+widgets.getElemNameString());

		/** get the elements actually present in the calculation, might be a subset. */
		String elemList = widgets.getElemNumString();
		// Spaces and commas both separate numbers. Each one becomes its own flag, e.g. "1, 4"
		// gives " -elemNum 1 -elemNum 4".
		StringTokenizer stok = new StringTokenizer(elemList, " ,", false);
		while (stok.hasMoreTokens())
			loadestCommand.append(" -elemNum "+stok.nextToken());
		String quote = "\"";

		loadestCommand.append(" -fullYear "+widgets.getFullYearChoice());
		loadestCommand.append(" -model "+widgets.getModelChoice());
		// Zero or a negative sigma leaves the flag out entirely.
		if (widgets.getSigma() > 0)
			loadestCommand.append(" -sigma "+widgets.getSigma());

		loadestCommand.append(" -dir \""+widgets.getOutputDirName()+"\"");
		// Trimmed, with inner spaces turned into underscores, e.g. " Big Creek " becomes
		// "Big_Creek".
		loadestCommand.append(" -site "+quote+widgets.getSiteNameString().trim().replace(' ','_')+quote);
		loadestCommand.append(" -splitSite "+widgets.getSplitSiteChoice());
		loadestCommand.append(" -flowInterpGap "+widgets.getFlowInterpGap());
		loadestCommand.append(" -gapYearPercent "+widgets.getGapPercent());
		loadestCommand.append(" -preGapMin "+widgets.getPreGap());
		loadestCommand.append(" -postGapMin "+widgets.getPostGap());
		loadestCommand.append(" -detectLimitOption "+widgets.getDetectLimitChoice());

		try {
			widgets.report(loadestCommand.toString());
			// Run as an argument list: a quoted value, such as a path with spaces, stays one
			// argument, without its quotes.
			ArrayList args = new ArrayList();
			Matcher arg = Pattern.compile("(\"[^\"]*\"|[^\\s\"])+").matcher(loadestCommand);
			while (arg.find())
				args.add(arg.group().replace("\"", ""));
			process = Runtime.getRuntime().exec((String[]) args.toArray(new String[0]), null, null);
			// Only stderr is read; the run directory and site markers are looked for there.
			InputStream stderr = process.getErrorStream();
			InputStreamReader isr = new InputStreamReader(stderr);
			BufferedReader br = new BufferedReader(isr);

			String line=null;
			while ( (line = br.readLine()) != null) {
				widgets.report(line);

				/**
				 * the key test.  store away where it all goes.
				 */
				int look = line.indexOf(RUN_DIRECTORY);
				if (look >=0) {
					// Everything after the marker's length is taken, which assumes the marker
					// begins the line. Such a line is not checked for a site marker.
					runDir = line.substring(RUN_DIRECTORY.length());
					continue;
				}

				// With split sites, a new site marker means the previous site is finished, so its
				// outputs are shown then. The first marker only records the site.
				if (widgets.getSplitSiteChoice() == 1) {
					/**
					 * fill in the site info as it passes by.  The outputs of the
					 * previous site are shown when the next site starts.
					 */
					look = line.indexOf(PROCESSING_SITE);
					if (look >=0) {
						if (! siteNum.equals(""))
							showOutputs(runDir);
						siteNum = line.substring(PROCESSING_SITE.length());
					}
				}
			}

			// this is where the successful run ends up.
			process.waitFor();
			br.close();
			process.getInputStream().close();
			process.getOutputStream().close();
			/** show the outputs of the last site as well */
			showOutputs(runDir);
		} catch (Exception e) {
			// This path still falls through to afterRun(), so the buttons are restored.
			widgets.report("Error running batch loadestRunner, probably couldn't find program file : "+e);
		}

		afterRun();
	}

	private void afterRun()
	{
		widgets.report(" ");
		// After every run, the outputs are shown under the "allsite" prefix, followed by the model
		// file echo.
		siteNum = "allsite";
		showOutputs(runDir);
		showOutputModel();
		process = null;
		widgets.getRunButton().setEnabled(true);
		widgets.getStopButton().setVisible(false);
	}
}
