package courseware.jfcdep;

import courseware.util.MemCleaner;

import java.awt.Color;
import java.awt.Container;
import java.net.URL;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.compiere.plaf.CompiereColor;
import org.compiere.plaf.CompiereLookAndFeel;
import org.compiere.plaf.CompierePLAF;
import org.compiere.plaf.CompiereTheme;

/**
 * Background schemes for applets and frames. A scheme code indexes BG_SETTINGS, BG_NAMES and the
 * shared backs vector alike.
 */
public class CWBackground {
	/**
	 * Static, so the last selected scheme is shared by every instance.
	 */
	private static int curBgCode = 0;

	private int repeatDistance = 100;

	private int startPoint = 8;

	// Corresponds to index in BG_SETTINGS and BG_NAMES:
	public static final int BG_ROSYPEACH = 0;

	public static final int BG_ROSYGREY = 1;

	public static final int BG_BLUEGREEN = 2;

	public static final int BG_BLUEGREY = 3;

	public static final int BG_BLUEWHITE = 4;

	public static final int BG_OCHRE = 5;

	public static final int BG_YELLOWGREEN = 6;

	public static final int BG_GREYWHITE = 7;

	public static final int BG_DARK = 8;

	/**
	 * Codes 0 to BG_LASTGRADIENT are gradients; codes above it, up to BG_LASTSTRIPE, are stripes.
	 */
	public static final int BG_LASTGRADIENT = BG_DARK;

	public static final int BG_WHITESTRIPE = 9;

	public static final int BG_GREYBLUESTRIPE = 10;

	public static final int BG_GREYSTRIPE = 11;

	public static final int BG_MAIZESTRIPE = 12;

	public static final int BG_DARKSTRIPE = 13;

	public static final int BG_LASTSTRIPE = BG_DARKSTRIPE;

	public static final int BG_LASTTEXTURE = BG_LASTSTRIPE;

	private static String imagesDir = "images/";

	public static String[] BG_TEXTURES = {
			imagesDir + "whitegrid.gif", // GRID BACKGROUND
			imagesDir + "canarylegal.gif" // CANARY BACKGROUND (CompiereColor)
	};

	// Below support gradients:

	public static final Color bgrose = new Color(204, 185, 185);

	public static final Color bgpeach = new Color(250, 225, 204);

	public static final Color bgltgrey = new Color(215, 215, 215);

	public static final Color bggrey = new Color(204, 204, 204);

	public static final Color bgblue = new Color(185, 185, 230);

	public static final Color bggreyblue = new Color(153, 153, 204);

	public static final Color bggreen = new Color(204, 230, 215);

	public static final Color bgochre = new Color(204, 204, 153);

	// Light :
	public static final Color bgochre2 = new Color(255, 245, 185);

	public static final Color bgtan = new Color(204, 153, 102);

	public static final Color bggecko = new Color(55, 0, 0);

	public static final Color bggecko2 = new Color(135, 35, 0);

	public static final Color bgbrown = new Color(102, 0, 0);

	public static final Color bgyellow = new Color(255, 255, 180);

	public static final Color bgygreen = new Color(205, 245, 205);

	public static final Color bgcanary = new Color(255, 255, 179);

	public static final Color bgcanaryblue = new Color(77, 184, 214);

	public static final Color bgcyan = new Color(153, 255, 255);

	// The pair of colors for each background scheme:

	public static Color[][] BG_SETTINGS = {

	{ bgrose, bgpeach }, // ROSYPEACH

			{ bgrose, bgltgrey }, // ROSYGREY

			{ bgblue, bggreen }, // BLUEGREEN

			{ bgblue, bgltgrey }, // BLUEGREY

			{ bgblue, Color.white }, // BLUEWHITE

			{ bgochre, bgochre2 }, // OCHRE

			{ bgyellow, bgygreen }, // YELLOWGREEN

			{ bggrey, Color.white }, // GREYWHITE

			{ bggecko, bggecko2 }, // DARK

			{ Color.white, bgltgrey }, // WHITESTRIPE

			{ bggrey, bggreyblue }, // GREYBLUESTRIPE

			{ bggrey, bgltgrey }, // GREYSTRIPE

			{ bgochre, bgtan }, // MAIZESTRIPE

			{ bggecko, bgbrown }, // DARKSTRIPE

	};

	/**
	 * Must stay in step with BG_SETTINGS, since fillInBacks reads both arrays at every code from 1
	 * to BG_LASTSTRIPE.
	 */
	public static String[] BG_NAMES = { "RosePeach", "RoseGrey",
			"BlueGreen", "BlueGrey", "BlueWhite", "Maize", "YellowGreen",
			"GreyWhite", "Dark", "WhiteStripe", "GreyBlueStripe",
			"GreyStripe", "MaizeStripe", "DarkStripe" };

	/**
	 * The background records; filled in from the tables above.
	 */
	public static Vector backs = new Vector();

	private boolean windowMenuAdded = false;

	// =========================================================================
	/**
	 * Set a background for an applet
	 */
	public void setBackground(JApplet thisApplet, CompiereLookAndFeel clf,
			CompiereColor c, int theCode) {

		// Runs before the range check so that backs.size() counts all 14 schemes.
		fillInBacks();

		if ((theCode < 0) || (theCode > (backs.size() - 1))) {
			System.err.println("Tried to set nonexistant window background scheme : " + theCode);
			return;
		}
		curBgCode = theCode;
		BGRecord theOne = (BGRecord) backs.elementAt(curBgCode);

		// Image-based backgrounds get their color loaded from the
		// document base the first time they are used:
		try {
			// The loaded color is kept on the record, so the URL is resolved only the first time
			// that scheme is selected.
			if ((theOne.imagePath != null) && (theOne.compColor == null)) {
				URL base = thisApplet.getDocumentBase();
				URL theURL = new URL(base, theOne.imagePath);
				theOne.compColor = new CompiereColor(theURL, Color.white,
						0.0f);
			}
		} catch (Exception e) {
			System.err.println("couldn't create canary url");
		}

		c.setColor(theOne.compColor);
		// Needs CWGlobals.menuBar to be set. The frame overload below checks for null, but this
		// one does not.
		CWGlobals.menuBar.resetColors(BG_SETTINGS[curBgCode][0],
				BG_SETTINGS[curBgCode][1]);

		setBackground((Container) thisApplet, clf,
				BG_SETTINGS[curBgCode][0], BG_SETTINGS[curBgCode][1], c);

	}

	// =========================================================================
	/**
	 * Set a background for an application
	 */
	public void setBackground(JFrame thisFrame, CompiereLookAndFeel clf,
			CompiereColor c, int theCode) {

		fillInBacks();

		if ((theCode < 0) || (theCode > (backs.size() - 1))) {
			System.err.println("Tried to set nonexistant window background scheme : " + theCode);
			return;
		}
		curBgCode = theCode;

		c.setColor(((BGRecord) backs.elementAt(curBgCode)).compColor);

		// A frame may have no menu bar. In that case only the look and feel is updated.
		if (CWGlobals.menuBar != null)
			CWGlobals.menuBar.resetColors(BG_SETTINGS[curBgCode][0],
					BG_SETTINGS[curBgCode][1]);

		setBackground(thisFrame, clf, BG_SETTINGS[curBgCode][0],
				BG_SETTINGS[curBgCode][1], c);

	}

	// =========================================================================
	// The container is either an applet or a frame.
	private void setBackground(Container theContainer, CompiereLookAndFeel clf,
			Color c1, Color c2, CompiereColor ciccmColor) {

		// Applied twice in a row:
		setBackgroundOnce(theContainer, clf, c1, c2, ciccmColor);
		setBackgroundOnce(theContainer, clf, c1, c2, ciccmColor);
	}

	// =========================================================================
	private void setBackgroundOnce(Container theContainer,
			CompiereLookAndFeel clf, Color c1, Color c2,
			CompiereColor ciccmColor) {

		CompiereLookAndFeel.getCompiereTheme();
		// Theme colors come from the pair before updateUI runs, and the look and feel is set again
		// afterwards.
		CompiereTheme.autoColors(c1, c2);

		MemCleaner.nap();
		CompierePLAF.updateUI(theContainer);

		try {
			UIManager.setLookAndFeel(clf);
		} catch (Exception ex) {
			System.err.println("error setting compiere L&F : " + ex);
		}

	}

	// =========================================================================
	// Fill in backgrounds, but just once; don't add more backgrounds if
	// they already exist:
	private void fillInBacks() {
		// An empty vector is seeded with record 0 by getDefaultBackground, so the loop below
		// starts at code 1.
		if (backs.size() == 0) {

			// Adds the first background:
			getDefaultBackground();

		} else {
			// Full once it holds BG_LASTSTRIPE + 1 = 14 records. A vector holding only the seeded
			// record 0 falls through and gets codes 1 to 13 appended.
			if (backs.size() > BG_LASTSTRIPE)
				return;
		}

		// At this point the first background always exists:
		for (int backNum = CWBackground.BG_ROSYGREY; backNum <= CWBackground.BG_LASTSTRIPE; backNum++)
		{
			// Stripe records take the pair reversed, with 1.f and 4 passed as well, the same way
			// makeColor builds them.
			if (backNum <= CWBackground.BG_LASTGRADIENT)
				backs.addElement(new BGRecord(
						CWBackground.BG_NAMES[backNum],
						new CompiereColor(
								CWBackground.BG_SETTINGS[backNum][0],
								CWBackground.BG_SETTINGS[backNum][1])));
			else
				backs.addElement(new BGRecord(
						CWBackground.BG_NAMES[backNum],
						new CompiereColor(
								CWBackground.BG_SETTINGS[backNum][1],
								CWBackground.BG_SETTINGS[backNum][0], 1.f,
								4)));
		}

	}

	// =========================================================================
	/**
	 * <pre>
	 * Make a CompiereColor based on a canonical background.
	 * Striped patterns use the second color as stripe and the first
	 * as background. Codes out of range give the default background.
	 * </pre>
	 */
	public CompiereColor makeColor(JApplet thisApplet, int code) {

		// The range is checked against backs, not BG_SETTINGS, so backs is filled first.
		fillInBacks();
		if ((code < 0) || (code > (backs.size() - 1)))
			return getDefaultBackground();

		if (code <= BG_LASTGRADIENT) {
			return new CompiereColor(BG_SETTINGS[code][0],
					BG_SETTINGS[code][1]);
		} else if (code <= BG_LASTSTRIPE) {
			
				// The pair is reversed, as in fillInBacks.
				return new CompiereColor(BG_SETTINGS[code][1],
						BG_SETTINGS[code][0], 1.0f, 4);
		} else {

			// Reached only for codes past BG_LASTSTRIPE that still index backs.
			BGRecord theOne = (BGRecord) backs.elementAt(code);

			try {
				if ((theOne.imagePath != null) && (theOne.compColor == null)) {
					URL base = thisApplet.getDocumentBase();
					URL theURL = new URL(base, theOne.imagePath);
					// Unlike setBackground, this returns the loaded color without storing it on
					// the record.
					return new CompiereColor(theURL, Color.white, 0.0f);
				}
			} catch (Exception e) {
				System.err.println("couldn't create canary url");
			}

		}

		return getDefaultBackground();
	}

	// =========================================================================
	public void addWindowMenu(String title) {
		// Must run first, because the window menu gets one item per record in backs.
		fillInBacks(); // this is idempotent and non-destructive

		CWGlobals.menuBar.addWindowMenu(title, this);
	}

	// =========================================================================
	public int getNumBackgrounds() {
		return backs.size();
	}

	// =========================================================================
	public String getName(int i) {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException for i outside 0 to
		// getNumBackgrounds() - 1.
		return ((BGRecord) backs.elementAt(i)).name;
	}

	// =========================================================================
	public CompiereColor getDefaultBackground() {
		// Also seeds the backs vector with the first scheme when it is empty.
		CompiereColor c = new CompiereColor(BG_SETTINGS[0][0],
				BG_SETTINGS[0][1]);

		if (backs.size() == 0) {
			backs.addElement(new BGRecord(CWBackground.BG_NAMES[0], c));
		}

		// Callers get a new CompiereColor built from c, not the instance held in backs.
		return new CompiereColor(c);
	}

	// =========================================================================
	public CompiereColor getBackground(int i) {
		// i must lie in 0 to 13, or BG_SETTINGS throws. When backs is empty, record 0 is seeded
		// with the default scheme, whatever i is.
		CompiereColor c = new CompiereColor(BG_SETTINGS[i][0],
				BG_SETTINGS[i][1]);

		if (backs.size() == 0) {
			getDefaultBackground();
		}

		return new CompiereColor(c);
	}

	// =========================================================================
	public class BGRecord {
		public CompiereColor compColor = null;

		public String name = null;

		public String imagePath = null;

		// SOLID BACKGROUND:
		public BGRecord(String name, CompiereColor compColor) {
			this.name = name;
			this.compColor = compColor;
		}

		// Image background:
		public BGRecord(String name, String imagePath) {
			this.name = name;
			this.imagePath = imagePath;
		}

	}

}
