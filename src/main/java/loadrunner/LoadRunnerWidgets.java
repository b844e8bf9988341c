/*
 * Builds and holds the Swing form for a LOADEST run: a required data-file section, Run and Stop
 * buttons, a grid of options, a scrolling results area and an output-file panel, all placed into
 * the caller's main panel under LoadRunnerLayout keys. The constructor needs a fixed order: fonts
 * first, then the preferences store, then makeWidgets to create every component, then
 * restoreDefaults to load saved selections into them. Callers read run parameters through getters
 * that turn widget state into numbers, such as sigma "Off" into -1 or gap "Any" into a
 * LoadestRunner constant. storeUserPrefs writes the current state back under the same keys
 * restoreDefaults reads.
 */
package loadrunner;

import courseware.jfcdep.BorderSpacer;
import courseware.jfcdep.ClearLabel;
import courseware.util.TableLayout;
import courseware.util.TableLayoutConstraint;
import courseware.util.UserProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import loadrunner.loadestrunner.LoadestRunner;

import org.compiere.swing.CLabel;
import org.compiere.swing.CPanel;

/**
 * Offers two kinds of accessors: value getters that convert selections into run parameters, and
 * component accessors that return the raw fields and combo boxes.
 */
public class LoadRunnerWidgets {
    
    private CPanel mainPanel;

    /**
     * Only MODE_APPLICATION builds the file setters; with any other value, flowFileSetter,
     * qualFileSetter and outputDirSetter stay null, which storeUserPrefs and setFileSetterDefault
     * check for.
     */
    private int mode;

    private UserProperties userPrefs;

    public static final int MODE_APPLICATION = 0;

    private LoadRunnerLayout layoutMgr;

                                        // Sub-panels and other basic widgets:
    private static int tablePad = 4;

    /**
     * Serves both as the outer margin of each TableLayout and as the size of the corner spacer put
     * in row 0 of each table panel.
     */
    private static int tableMargin = 10;

    /**
     * Column widths for the element number, element name and site name text fields.
     */
    private static int elemNumLen = 8;

    private static int elemNameLen = 5;

    private static int siteNameLen = 24;

    private Color textColor = Color.black;

    public CPanel runButtonPanel;

    public CPanel requiredPanel;

    public CPanel optionalPanel;

    public CPanel outputPanel;

    public CPanel resultsPanel;

    /**
     * Fallback values that restoreDefaults uses when the preferences hold nothing for a key.
     */
    private static String DEF_RUN_DIR_NAME = "./loadrunner/runs";

    private static String DEF_ELEM_STRING = "00400";

    private static String DEF_ELEM_NAME_STRING = "alk";

    private static String DEF_QUAL_FILE_NAME = 
	"./loadrunner/examples/qwdata.northWalpole";

    private static String DEF_FLOW_FILE_NAME = 
	"./loadrunner/examples/dv.northWalpole";

    /**
     * The DEF_*_ITEM values are combo indices, not values: 0 picks "Any" for the gap boxes,
     * DEF_FLOWINTERPGAP_ITEM = 2 picks "7" days, and DEF_DETECTLIMIT_ITEM = 1 picks "use 1/2".
     */
    private static int DEF_MODEL_ITEM = 0;

    private static int DEF_FULL_YEAR_ITEM = 0;

    private static int DEF_SPLIT_SITE_ITEM = 0;

    private static int DEF_GAP_ITEM = 0;

    private static int DEF_PREGAP_ITEM = 0;

    private static int DEF_POSTGAP_ITEM = 0;

    private static int DEF_FLOWINTERPGAP_ITEM = 2;

    private static int DEF_DETECTLIMIT_ITEM = 1;

    private static String DEF_SITE_NAME = "North Walpole, NH";

    /**
     * Is set inside makeStandardOptions, which runs before restoreDefaults reads it. With the
     * values below, 0.5, 1.0 … 3.0 is the sixth value (i = 5), so it becomes index 6, since index
     * 0 holds sigmaOff.
     */
    private int DEF_SIGMA_ITEM; // computed from sigmaDefault below

    // Main content components:
    // // main work buttons:
    private JScrollPane scroller;

    private JTextArea textArea;

    private JButton runButton;

    private JButton stopButton;

    // // array of options:
    private JTextField elemNum;

    private JTextField elemName;

    private JTextField siteName;

    private JComboBox modelChoice;

    private JComboBox fullYearChoice;
    
    private JComboBox splitSiteChoice;

    private JComboBox sigmaChoice;

    private JComboBox gapPercentChoice;
    
    private JComboBox preGapChoice;
    
    private JComboBox postGapChoice;
    
    private JComboBox flowInterpGapChoice;

    private JComboBox detectLimitChoice;

    // // options' little lists of choices:
    private int numModelChoice = 12;
    // model 0 is run all models & pick best

    private float sigmaLow = 0.5f;

    /**
     * Step 0.5 is exact in binary floating point, so the loop reaches 8.0 exactly and the == test
     * against sigmaDefault matches. Range 0.5 to 8 gives 16 values plus "Off".
     */
    private float sigmaHigh = 8f;

    private String sigmaOff = "Off";

    private float sigmaStep = 0.5f;

    private float sigmaDefault = 3.0f;

    /**
     * The selected index is returned as is: 0 drop, 1 use 1/2, 2 pass to LOADEST.
     */
    private String[] detectLimitChoices = { "drop", "use 1/2",
	    "pass to LOADEST" };

    /**
     * "Any" means different things per box: in gapChoices it maps to LoadestRunner.FILL_GAPS, in
     * prePostGapChoices to LoadestRunner.DEF_PREPOSTGAP.
     */
    public static final String GAP_ANY = "Any";

    public static final String GAP_NONE = "None";

    /**
     * Apart from "Any" and "None", each entry is parsed as an integer percent by getGapPercent.
     */
    private String[] gapChoices = { GAP_ANY, GAP_NONE, "5", "10", "15",
	    "20", "30", "40", "50", "75" };

    private String[] prePostGapChoices = { GAP_ANY, "2", "3", "4", "5", "6", "7" };

    /**
     * Every entry is numeric, so getFlowInterpGap parses the selection with no special case.
     */
    private String[] flowInterpGapChoices = { "0", "3", "7", "14", "28", "100" };

    /**
     * These three stay null unless mode is MODE_APPLICATION.
     */
    private FileSetterTuple flowFileSetter;

    private FileSetterTuple qualFileSetter;

    private FileSetterTuple outputDirSetter;

    private OutputFileSetters outputReaders;

    // Button images used widely:
    public static String iconDir = "loadrunner/icons/";

    public static String openFileIconPath = iconDir + "openfile.gif";

    public static String fileIconPath = iconDir + "file.gif";
    
    public static String tsvFileIconPath = iconDir + "tsvfile.gif";

    public static String directoryIconPath = iconDir + "folder.gif";

    public static String runIconPath = iconDir + "run.gif";

    public static String stopIconPath = iconDir + "stop.gif";

    private static Font mainFont;

    /**
     * Assigned in the constructor before makeWidgets, because makeTitleBorder reads it while
     * borders are built.
     */
    private static Font titleFont;

    /**
     * decorateButton gives every icon button 28x28. Run and Stop are then resized to runbuttonsize
     * afterwards.
     */
    private static Dimension buttonsize = new Dimension(28, 28);

    private static Dimension runbuttonsize = new Dimension(90, 28);

    /**
     * Both panels hidden at the end are shown again only by report, showResultsPanel or
     * showFileOutputsPanel.
     */
    public LoadRunnerWidgets(CPanel mainPanel, int mode) {
	this.mainPanel = mainPanel;
	this.mode = mode;
	mainFont = new Font("Arial", Font.PLAIN, 12);
	titleFont = new Font("Arial", Font.BOLD, 12);
	mainPanel.setForeground(Color.black);
	// Saved settings are keyed by Main.APP_NAME, so all instances share one preferences store.
	userPrefs = new UserProperties(Main.APP_NAME);
	// Must precede restoreDefaults, which selects items in the combo boxes created here and reads
	// DEF_SIGMA_ITEM computed here.
	makeWidgets();
	restoreDefaults();
	outputPanel.setVisible(false);
	resultsPanel.setVisible(false);
    }

    /**
     * The first report call also reveals the results panel, which starts hidden.
     */
    public void report (String s) {
	textArea.append(s + "\n");
	resultsPanel.setVisible(true);
    }

    /**
     * Empties the text but leaves the results panel visible.
     */
    public void reportClear () {
	textArea.setText("");
    }

    public void repaint () {
    // Requests a repaint within 10 milliseconds rather than at once.
    mainPanel.repaint(10);
    }

    public void showResultsPanel () {
    resultsPanel.setVisible(true);
    }
    
    public void showFileOutputsPanel () {
    outputPanel.setVisible(true);
    }

    public int getMode() {
	return mode;
    }

    public JTextArea getTextArea() {
	return textArea;
    }

    public JButton getRunButton() {
	return runButton;
    }

    public JButton getStopButton() {
	return stopButton;
    }

    public CPanel getMainPanel() {
	return mainPanel;
    }

    public String getElemNumString() {
	return elemNum.getText();
    }

    public String getElemNameString() {
	return elemName.getText();
    }

    public String getSiteNameString() {
	return siteName.getText();
    }

    public int getModelChoice() {
	return modelChoice.getSelectedIndex();
    }

    /**
     * Menu item 0 is "true", so "true" returns 1 and "false" returns 0.
     */
    public int getFullYearChoice() {
	int selected = fullYearChoice.getSelectedIndex();
	// opposite sense from menu
	if (selected == 0)
	    return 1;
	else
	    return 0;
    }

    /**
     * Same inversion as getFullYearChoice: item 0 "true" gives 1.
     */
    public int getSplitSiteChoice() {
	int selected = splitSiteChoice.getSelectedIndex();
	// opposite sense from menu
	if (selected == 0)
	    return 1;
	else
	    return 0;
    }
    

    /**
     * Returns -1 when "Off" is chosen, otherwise the parsed item: "3.0" gives 3.0f.
     */
    public float getSigma() {
	float ans;
	String selected = (String) sigmaChoice.getSelectedItem();
	if (selected.equals(sigmaOff)) {
	    ans = -1.0f;
	} else {
	    ans = new Float(selected).floatValue();
	}
	return ans;
    }

    /**
     * "Any" gives LoadestRunner.FILL_GAPS, "None" gives 0, and "15" gives 15.
     */
    public int getGapPercent() {
	int ans;
	String selected = (String) gapPercentChoice.getSelectedItem();
	if (selected.equals(GAP_ANY))
	    ans = LoadestRunner.FILL_GAPS;
	else if (selected.equals(GAP_NONE))
	    ans = 0;
	else
	    ans = new Integer(selected).intValue();
	return ans;
    }
    
    public int getFlowInterpGap() {
	int ans;
	String selected = (String) flowInterpGapChoice.getSelectedItem();
	ans = new Integer(selected).intValue();
	return ans;
    }
    
    /**
     * "Any" gives LoadestRunner.DEF_PREPOSTGAP, otherwise the item parsed as an int, e.g. "4"
     * gives 4.
     */
    public int getPreGap() {
	int ans;
	String selected = (String) preGapChoice.getSelectedItem();
	if (selected.equals(GAP_ANY))
	    ans = LoadestRunner.DEF_PREPOSTGAP;
	else
	    ans = new Integer(selected).intValue();
	return ans;
    }
    
    /**
     * Same mapping as getPreGap, read from the post-gap box.
     */
    public int getPostGap() {
	int ans;
	String selected = (String) postGapChoice.getSelectedItem();
	if (selected.equals(GAP_ANY))
	    ans = LoadestRunner.DEF_PREPOSTGAP;
	else
	    ans = new Integer(selected).intValue();
	return ans;
    }
    
    

    public int getDetectLimitChoice() {
	return detectLimitChoice.getSelectedIndex();
    }

    /**
     * Returns the setter's current value string, the initial "" until setValue runs.
     */
    public String getFlowFileName() {
	return flowFileSetter.value;
    }

    public String getQualFileName() {
	return qualFileSetter.value;
    }

    public String getOutputDirName() {
	return outputDirSetter.value;
    }

    public FileSetterTuple getFlowFileSetter() {
	return flowFileSetter;
    }

    public FileSetterTuple getQualFileSetter() {
	return qualFileSetter;
    }

    public FileSetterTuple getOutputDirSetter() {
	return outputDirSetter;
    }

    public OutputFileSetters getOutputReaders() {
	return outputReaders;
    }

    // ====================================================================
    // Accessors for components:
    // ====================================================================

    public JTextField getElemNumField() {
	return elemNum;
    }

    public JTextField getElemNameField() {
	return elemName;
    }

    public JTextField getSiteNameField() {
	return siteName;
    }

    public JComboBox getModelChoiceBox() {
	return modelChoice;
    }

    public JComboBox getFullYearChoiceBox() {
	return fullYearChoice;
    }

    public JComboBox getSplitSiteChoiceBox() {
	return splitSiteChoice;
    }
    
    public JComboBox getSigmaChoiceBox() {
	return sigmaChoice;
    }

    public JComboBox getGapPercentChoiceBox() {
	return gapPercentChoice;
    }
    
    public JComboBox getPreGapChoiceBox() {
	return preGapChoice;
    }
    
    public JComboBox getPostGapChoiceBox() {
	return postGapChoice;
    }
    
    public JComboBox getFlowInterpGapChoiceBox() {
	return flowInterpGapChoice;
    }

    public JComboBox getDetectLimitChoiceBox() {
	return detectLimitChoice;
    }

    // ====================================================================
    // Manage user prefs:
    // ====================================================================

    public void storeUserPrefs() {
	// Combo boxes are stored by index, not text. Reordering or shortening a choice list therefore
	// changes what a saved preference selects.
	userPrefs.setString("elemNum", elemNum.getText());
	userPrefs.setString("elemName", elemName.getText());
	userPrefs.setString("siteName", siteName.getText());
	userPrefs
		.setString("modelChoice", "" + modelChoice.getSelectedIndex());
	userPrefs
		.setString("flowInterpGapChoice", "" + flowInterpGapChoice.getSelectedIndex());
	userPrefs.setString("fullYearChoice", ""
		+ fullYearChoice.getSelectedIndex());
	userPrefs.setString("splitSiteChoice", ""
		+ splitSiteChoice.getSelectedIndex());
	userPrefs.setString("sigmaChoice", "" + sigmaChoice.getSelectedIndex());
	userPrefs.setString("gapPercentChoice", ""
		+ gapPercentChoice.getSelectedIndex());
	userPrefs.setString("preGapChoice", ""
		+ preGapChoice.getSelectedIndex());
	userPrefs.setString("postGapChoice", ""
		+ postGapChoice.getSelectedIndex());
	userPrefs.setString("detectLimitChoice", ""
		+ detectLimitChoice.getSelectedIndex());
	// The file setters exist only in application mode, so each is saved only when present.
	if (flowFileSetter != null) {
	    userPrefs.setString("flowFile", flowFileSetter.value);
	}
	if (qualFileSetter != null) {
	    userPrefs.setString("qualFile", qualFileSetter.value);
	}
	if (outputDirSetter != null) {
	    userPrefs.setString("outputDir", outputDirSetter.value);
	}
	// Only this call writes the collected strings to storage; the setString calls before it only
	// collect them.
	userPrefs.storeStrings();
    }

    private void restoreDefaults() {
	// A saved index past the end of a shortened list would make JComboBox.setSelectedIndex throw
	// IllegalArgumentException.
	modelChoice.setSelectedIndex(userPrefs.getInt("modelChoice",
		DEF_MODEL_ITEM));
	fullYearChoice.setSelectedIndex(userPrefs.getInt("fullYearChoice",
		DEF_FULL_YEAR_ITEM));
	splitSiteChoice.setSelectedIndex(userPrefs.getInt("splitSiteChoice",
		DEF_SPLIT_SITE_ITEM));
	sigmaChoice.setSelectedIndex(userPrefs.getInt("sigmaChoice",
		DEF_SIGMA_ITEM));
	gapPercentChoice.setSelectedIndex(userPrefs.getInt("gapPercentChoice",
		DEF_GAP_ITEM));
	preGapChoice.setSelectedIndex(userPrefs.getInt("preGapChoice",
		DEF_PREGAP_ITEM));
	postGapChoice.setSelectedIndex(userPrefs.getInt("postGapChoice",
		DEF_POSTGAP_ITEM));
	flowInterpGapChoice.setSelectedIndex(userPrefs.getInt("flowInterpGapChoice",
		DEF_FLOWINTERPGAP_ITEM));
	detectLimitChoice.setSelectedIndex(userPrefs.getInt(
		"detectLimitChoice", DEF_DETECTLIMIT_ITEM));
	// Overwrites the DEF_* texts that makeStandardOptions put in these fields; siteName gets its
	// first text here.
	elemNum.setText(userPrefs.getString("elemNum", DEF_ELEM_STRING));
	elemName.setText(userPrefs.getString("elemName", DEF_ELEM_NAME_STRING));
	siteName.setText(userPrefs.getString("siteName", DEF_SITE_NAME));
	setFileSetterDefault(outputDirSetter, "outputDir", DEF_RUN_DIR_NAME);
	setFileSetterDefault(flowFileSetter, "flowFile", DEF_FLOW_FILE_NAME);
	setFileSetterDefault(qualFileSetter, "qualFile", DEF_QUAL_FILE_NAME);
    }

    // set label for a file setter with a default value from string in
    // properties, but only if it wasn't turned off.
    private void setFileSetterDefault(FileSetterTuple fst, String key,
	    String defVal) {
	if (fst != null) {
	    String s = userPrefs.getString(key, defVal);
	    // The value label is hidden while setValue changes it and shown again afterwards.
	    fst.valueLabel.setVisible(false);
	    fst.setValue(s);
	    fst.valueLabel.setVisible(true);
	}
    }

    // ====================================================================
    // Widget setup helpers:
    // ====================================================================

    public static ImageIcon makeImageIcon(String iconpath, String tooltext) {
	// The tooltip text becomes the icon's description.
	Image image = Toolkit.getDefaultToolkit().getImage(iconpath);
	return new ImageIcon(image, tooltext);
    }


    /**
     * Shorthand for a table cell at row and col that spans span columns.
     */
    public static TableLayoutConstraint tlc(int row, int col, int span) {
	return new TableLayoutConstraint(row, col, span);
    }

    /**
     * Fills one row of a TableLayout panel: icon button in column 0, caption in column 1, value
     * label in column 2. Returns the three with initVal bundled in a FileSetterTuple.
     */
    public static FileSetterTuple makeFileSetter(JPanel panel, int row,
	    String iconPath, String tooltip, String label,
	    String initVal) {
	JButton button = new JButton();
	decorateButton(button, iconPath, tooltip);
	panel.add(button, tlc(row, 0, 1));
	JLabel clabel = new ClearLabel(label);
	panel.add(clabel, tlc(row, 1, 1));
	JLabel value = new ClearLabel(initVal);
	panel.add(value, tlc(row, 2, 1));
	return new FileSetterTuple(button, clabel, value, initVal);
    }

    /**
     * Uses titleFont and textColor, so it must run after the constructor sets the fonts.
     */
    private Border makeTitleBorder(String title) {
	TitledBorder border = new TitledBorder(new EtchedBorder(), title);
	border.setTitleColor(textColor);
	border.setTitleFont(titleFont);
	return border;
    }

    // ====================================================================
    // Local file panel:
    // ====================================================================
    private void makeFileInputsLocal() {
	int row = 0;
	// Row 0 holds only a margin spacer, so the quality file lands in row 1 and the flow file in
	// row 2.
	requiredPanel.add(new BorderSpacer(tableMargin, tableMargin), tlc(row, 0, 1));
	row++;
	qualFileSetter = makeFileSetter(requiredPanel,
		row, openFileIconPath, "Browse to set USGS water quality data file",
		"Quality file : ", "");
	row++;
	flowFileSetter = makeFileSetter(requiredPanel,
		row, openFileIconPath, "Browse to set USGS streamflow data file",
		"Flow file : ", "");
	
    }

    private void makeOutputDirectoryLocal(int row) {
	CPanel oneline = new CPanel();
	// A nested table with no outer margin and no vertical padding, so the directory row fits
	// within one row of optionalPanel.
	oneline.setLayout(new TableLayout(false, false, 0, 0, tablePad, 0));
	outputDirSetter = makeFileSetter(oneline,
		row, directoryIconPath, "Browse to override directory for LoadRunner's file storage",
		"Run directory : ", "");
	// The one-line panel spans six columns of the options grid at the row after the last standard
	// option.
	optionalPanel.add(oneline, tlc(row, 0, 6));
    }


    // ====================================================================
    // Option Panel
    // ====================================================================

    // Returns the next free row on the panel.

    private int makeStandardOptions(CPanel panel, int row) {
	// Fills five rows starting at row: model, sigma, full year and split site; then flowGap, gap
	// %, preGap and postGap; then the detect-limit box; then element name and number; then the
	// site label. Returns row + 5, e.g. 1 in gives 6 out.
	int col = 0; // horizontal grid position
	     
	// model chooser row:
	col = 0;
	CLabel label = new CLabel("Model");
	label
		.setToolTipText("LOADEST model (0 = auto-select best fit of models 1-9)");
	panel.add(label, tlc(row, col, 1));
	col++;
	Vector choices = new Vector();
	for (int i = 0; i < numModelChoice; i++)
	    choices.add(new String("" + i));
	modelChoice = new JComboBox(choices);
	panel.add(modelChoice, tlc(row, col, 1));
	col++;
	// sigma:
	label = new CLabel("Sigma");
	label
		.setToolTipText("Discard quality entries more than sigma standard deviations from mean");
	panel.add(label, tlc(row, col, 1));
	col++;
	choices = new Vector();
	int i = 0;
	int choose = 0;
	choices.add(sigmaOff);
	// i counts values added, so choose = i + 1 shifts past "Off" at index 0.
	for (float sigma = sigmaLow; sigma <= sigmaHigh; sigma += sigmaStep) {
	    choices.add("" + sigma);
	    // index 0 holds sigmaOff
	    if (sigma == sigmaDefault)
		choose = i + 1;
	    i++;
	}
	sigmaChoice = new JComboBox(choices);
	// Saves the computed index so restoreDefaults can fall back to it when no preference is
	// stored.
	DEF_SIGMA_ITEM = choose;
	sigmaChoice.setSelectedIndex(choose);
	panel.add(sigmaChoice, tlc(row, col, 1));
	col++;
	// fullyear:
	label = new CLabel("FullYear");
	label
		.setToolTipText("False = use first/last dates from quality data, true = complete those years");
	panel.add(label, tlc(row, col, 1));
	col++;
	choices = new Vector();
	choices.add("true");
	choices.add("false");
	fullYearChoice = new JComboBox(choices);
	panel.add(fullYearChoice, tlc(row, col, 1));
	col++;
	// splitsite:
	label = new CLabel("SplitSite");
	label.setToolTipText("True = separate runs for each site, false = combine all sites");
	panel.add(label, tlc(row, col, 1));
	col++;
	choices = new Vector();
	choices.add("true");
	choices.add("false");
	splitSiteChoice = new JComboBox(choices);
	panel.add(splitSiteChoice, tlc(row, col, 1));
	col++;
	row++;
	col = 0;

	// flow gap:
	label = new CLabel("flowGap");
	label.setToolTipText("Max consecutive days to interpolate flow (else leave day gap)");
	panel.add(label, tlc(row, col, 1));
	col++;
	flowInterpGapChoice = new JComboBox(flowInterpGapChoices);
	panel.add(flowInterpGapChoice, tlc(row, col, 1));
	col++;
	
	// gap %:
	label = new CLabel("GapYear%");
	label
		.setToolTipText("'Gap' tolerance - including years with no calibration points");
	panel.add(label, tlc(row, col, 1));
	col++;
	gapPercentChoice = new JComboBox(gapChoices);
	panel.add(gapPercentChoice, tlc(row, col, 1));
	col++;
	// preGap:
	label = new CLabel("preGap");
	label.setToolTipText("Min number of measurements in first pre-gap clump of years");
	panel.add(label, tlc(row, col, 1));
	col++;
	preGapChoice = new JComboBox(prePostGapChoices);
	panel.add(preGapChoice, tlc(row, col, 1));
	col++;
	// postGap
	label = new CLabel("postGap");
	label.setToolTipText("Min number of measurements in last post-gap clump of years");
	panel.add(label, tlc(row, col, 1));
	col++;
	postGapChoice = new JComboBox(prePostGapChoices);
	panel.add(postGapChoice, tlc(row, col, 1));
	col++;

	// detectLimit:
	row++;
	// Starts at column 2 so the detect-limit pair lines up under the GapYear% pair above it.
	col = 2;
	label = new CLabel("< detect");
	label.setToolTipText("What to do with values below detection limit");
	panel.add(label, tlc(row, col, 1));
	col++;
	detectLimitChoice = new JComboBox(detectLimitChoices);
	panel.add(detectLimitChoice, tlc(row, col, 1));
	col++;

	// elemName plus elemNum row:

	// Element name in loadrunner terms:
	row++;
	col = 0;
	label = new CLabel("Elem");
	label.setToolTipText("Short nickname for this element in file names and reports");
	panel.add(label, tlc(row, col, 1));
	col++;
	elemName = new JTextField(elemNameLen);
	// Replaced by restoreDefaults right after makeWidgets returns.
	elemName.setText(DEF_ELEM_NAME_STRING);
	panel.add(elemName, tlc(row, col, 1));
	col++;

	// Element number to search for
	label = new CLabel("ElemNum");
	label.setToolTipText("USGS constituent code numbers, comma-separated list");
	panel.add(label, tlc(row, col, 1));
	col++;
	elemNum = new JTextField(elemNumLen);
	elemNum.setText(DEF_ELEM_STRING);
	// Spans five columns so the comma-separated code list has room to show.
	panel.add(elemNum, tlc(row, col, 5));
	col++;

	// Site name:
	row++;
	col = 0;
	label = new CLabel("Site label");
	label.setToolTipText("Used in output file headers as a comment");
	panel.add(label, tlc(row, col, 1));
	col++;
	siteName = new JTextField(siteNameLen);
	// Spans seven columns, nearly the full width of the eight-column option rows.
	panel.add(siteName, tlc(row, col, 7));
	col++;

	row++;
	return row;
    }

    private void makeWidgets() {

	int resultMargin = 6;  // dist btw edge of border and text
	int row = 0; // build it from the top, down

	// Inputs panel, with file inputs, run button, and options:
	CPanel inputsPanel = new CPanel();
	inputsPanel.setLayout(new BoxLayout(inputsPanel, BoxLayout.Y_AXIS));

	// ... required inputs
	requiredPanel = new CPanel();
	requiredPanel.setLayout(new TableLayout(false, false, tableMargin,
		tableMargin, tablePad, tablePad));
	requiredPanel.setBorder(makeTitleBorder("  Required Input - Data Files  "));
	// Outside application mode the required panel keeps only its border and no file rows.
	if (mode == MODE_APPLICATION) {
	    makeFileInputsLocal();
	}
	inputsPanel.add(requiredPanel);

	inputsPanel.add(new BorderSpacer(resultMargin, resultMargin));

	// ... Run button
	runButtonPanel = new CPanel();
	runButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	// A fixed spacer of 28 + 10 + 60 = 98 pixels indents the buttons from the left edge.
	runButtonPanel.add(new BorderSpacer(buttonsize.width + tableMargin+60, buttonsize.height));
	runButton = new JButton("Run");
	decorateButton(runButton, runIconPath, "Run this job");
	runButtonPanel.add(runButton);
	inputsPanel.add(runButtonPanel);
	// Called after decorateButton, which had set 28x28, so the Run button ends up 90x28.
	reallySetSize(runButton, runbuttonsize);
	
	// ... stop button, hidden initially
	stopButton = new JButton("Stop");
	decorateButton(stopButton, stopIconPath, "Stop this job");
	// Nothing in this class shows the Stop button again.
	stopButton.setVisible(false);
	runButtonPanel.add(stopButton);
	reallySetSize(stopButton, runbuttonsize);

	// ... optional inputs
	optionalPanel = new CPanel();
	TableLayout tl = new TableLayout(false, false, tableMargin,
		tableMargin, tablePad, tablePad);
	optionalPanel.setLayout(tl);
	tl.setGrowComboBoxes(false);
	optionalPanel.setBorder(makeTitleBorder("  Options  "));
	row = 0;
	optionalPanel.add(new BorderSpacer(tableMargin, tableMargin), tlc(row, 0, 1));
	row++;
	// Options start at row 1 after the spacer; the returned row is where the output directory line
	// goes.
	row = makeStandardOptions(optionalPanel, row);
	if (mode == MODE_APPLICATION) {
	    makeOutputDirectoryLocal(row);
	    row++;
	}

	inputsPanel.add(optionalPanel);

	// ... add that big panel:
	mainPanel.add(LoadRunnerLayout.LEFT, inputsPanel);

	// Results area:
	textArea = new JTextArea();
	scroller = new JScrollPane(textArea);
	resultsPanel = new CPanel();
	resultsPanel.setBorder(makeTitleBorder("  Results  "));
	resultsPanel.setLayout(new BorderLayout());
	resultsPanel.add(new BorderSpacer(resultMargin, resultMargin), "South");
	resultsPanel.add(new BorderSpacer(resultMargin, resultMargin), "East");
	resultsPanel.add(new BorderSpacer(resultMargin, resultMargin), "West");
	resultsPanel.add(scroller, "Center");
	// The results area goes into the layout's BIG slot, between the inputs on the left and the
	// outputs on the right.
	mainPanel.add(resultsPanel, LoadRunnerLayout.BIG);

	// Output file list
	outputPanel = new CPanel();
	outputPanel.setLayout(new TableLayout(false, false, tableMargin,
		tableMargin, tablePad, tablePad));
	outputPanel.setBorder(makeTitleBorder("  Output  "));
	row = 0;
	outputPanel.add(new BorderSpacer(tableMargin, tableMargin), tlc(row, 0, 1));
	row++;
	// The output readers start at row 1, below the margin spacer in row 0.
	outputReaders = new OutputFileSetters(outputPanel, row);
	mainPanel.add(LoadRunnerLayout.RIGHT, outputPanel);
    }

    // Pins the button's size, preferred size and maximum size to the same value.
    private static void reallySetSize(JButton button, Dimension buttonsize) {
	// Layout managers such as FlowLayout and BoxLayout read the preferred and maximum sizes;
	// setSize alone would be replaced at the next layout.
	button.setSize(buttonsize);
	button.setPreferredSize(buttonsize);
	button.setMaximumSize(buttonsize);
    }

    private static void decorateButton(JButton button, String iconPath,
	    String tooltip) {
	// Every decorated button is pinned to 28x28, so callers wanting other sizes must call
	// reallySetSize afterwards.
	ImageIcon iicon = makeImageIcon(iconPath, tooltip);
	button.setIcon(iicon);
	button.setToolTipText(tooltip);
	reallySetSize(button, buttonsize);
    }
    
}
