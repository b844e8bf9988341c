/*
 * Builds and shows the main window. createMainFrame puts the panel from createContentPane into a
 * JFrame, sizes it to screensize, centers it on the screen and shows it. createContentPane pads a
 * super panel with four spacers and puts a LoadRunnerLayout panel in its center. It then creates
 * the widgets on that panel and hooks up their actions, keeping both in static fields. bailout
 * reads those fields, so it needs createContentPane to have run first.
 */
package loadrunner;

import courseware.jfcdep.BorderSpacer;
import courseware.jfcdep.CWBackground;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import loadrunner.loadestrunner.LoadestRunner;

import org.compiere.plaf.CompiereColor;
import org.compiere.plaf.CompiereLookAndFeel;
import org.compiere.swing.CPanel;

public class LoadRunnerApplication
{
	private static LoadRunnerApplication self;

	private static LoadRunnerWidgets widgets;
	private static LRWidgetActions actions;

	public static JFrame mainFrame;
	public static CPanel mainPanel;

	private static Dimension screensize = new Dimension(780, 570);
	public static Dimension bordersize = new Dimension(10, 10); 

	public static CompiereLookAndFeel myLookAndFeel;

	public static CompiereColor backgroundColors;

	private static CWBackground cwbackground;

	public LoadRunnerApplication()
	{
		self = this;
	}

	/*
	 * center the window on the screen
	 */
	public static void centerWindowOnScreen(Window window)
	{
		// getBounds gives a rectangle that is moved here and then applied with setBounds, so only
		// the window's location changes.
		Rectangle bounds = window.getBounds();
		centerRectangleOnScreen(window,bounds);
		window.setBounds(bounds);
	}

	/*
	 * center a rectangle on the screen
	 */
	public static void centerRectangleOnScreen(Window relativeWindow, Rectangle windowBounds)
	{
		Dimension frameSize = windowBounds.getSize();
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenBounds = kit.getScreenSize();

		// Clamping keeps the centering offsets from going negative, so an oversized window is
		// pinned at the top left. Since getSize returns a copy, the rectangle keeps its own size.
		// For example, a 780-wide frame on a 1280 screen gets x = (1280-780)/2 = 250.
		if( frameSize.height > screenBounds.height )
			frameSize.height = screenBounds.height;
		if( frameSize.width > screenBounds.width )
			frameSize.width = screenBounds.width;

		windowBounds.setLocation( (screenBounds.width - frameSize.width)/2,
			(screenBounds.height - frameSize.height)/2);
	}


	public static void createMainFrame()
	{
		mainFrame = new JFrame(LoadestRunner.APP_NAME+" "+LoadestRunner.APP_VERSION);

		mainFrame.setForeground(Color.black);

		mainFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		mainFrame.getContentPane().add(createContentPane(), BorderLayout.CENTER);
		mainFrame.setSize(screensize);

		centerWindowOnScreen(mainFrame);
		// This replaces the earlier DISPOSE_ON_CLOSE, so closing the window exits the JVM.
		mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		mainFrame.setVisible(true);
	}

	/**
	 * @return the main panel
	 */
	private static Container createContentPane() {

		/*
		 * start with an empty (super) panel
		 */
		CPanel superPanel = new CPanel(new BorderLayout());
		// backgroundColors stays null unless it is set before this runs.
		superPanel.setBackgroundColor(backgroundColors);

		/* 
		* connect a simple user interface ...
		*/ 
		superPanel.add(new BorderSpacer(bordersize.width,bordersize.height),BorderLayout.NORTH);
		superPanel.add(new BorderSpacer(bordersize.width,bordersize.height),BorderLayout.SOUTH);
		superPanel.add(new BorderSpacer(bordersize.width,bordersize.height),BorderLayout.WEST);
		superPanel.add(new BorderSpacer(bordersize.width,bordersize.height),BorderLayout.EAST);
		// LoadRunnerLayout places children only by the LEFT, RIGHT, RUNBUTTON or BIG names; any
		// other name is printed to stderr and the child is not placed.
		mainPanel = new CPanel(new LoadRunnerLayout());
		mainPanel.setBackgroundColor(backgroundColors);
		superPanel.add(mainPanel,BorderLayout.CENTER);

		/** connect all the interface widgets up to the interface */
		widgets = new LoadRunnerWidgets(mainPanel, 0);
		/** set up ActionListeners for each widget */
		actions = new LRWidgetActions(widgets);

		return superPanel;
	}

	/** appends an error message to the text area */
	public static void bailout(String message)
	{
		// The two leading newlines set the message apart from the text already in the area.
		widgets.getTextArea().append("\n\n"+message);
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		Main.main(args);
	}

}
