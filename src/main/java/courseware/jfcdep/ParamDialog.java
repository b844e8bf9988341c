/*
 * Shows a Param's editable components in a non-modal dialog laid out with a TableLayout, and on OK
 * hands the dialog back to the Param to read and apply the edited values. showIt picks the button
 * set, and packIt has the Param add its rows, rewires any ExecButton so it also closes the dialog,
 * appends OK and Cancel on the next row and packs. processOK calls Param.popDown before ignore
 * tears everything down, while Cancel, window closing and ExecButtons call ignore alone. numOpens
 * counts open dialogs across all instances, so focus returns to the owner only when the last one
 * closes.
 */
package courseware.jfcdep;

import courseware.util.ExecButton;
import courseware.util.HasTableLayout;
import courseware.util.MemCleaner;
import courseware.util.ParamList;
import courseware.util.ParamMgr;
import courseware.util.TableLayout;
import courseware.util.TableLayoutConstraint;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.compiere.swing.CPanel;

public class ParamDialog extends JDialog implements HasTableLayout {
  private Param paramToSet;
  /**
   * Gap passed as both TableLayout arguments.
   */
  private final int pad = 2;
  private CPanel cpanel;
  private Frame parentFrame;
  //use a single default location when locating popups
  private static Point defaultLocation = null;
  public static final int WITH_NO_BUTTONS = 0;
  public static final int WITH_BOTH_BUTTONS = 1;
  public static final int WITH_OK_BUTTON = 2;
  public static final int WITH_CANCEL_BUTTON = 3;
  /**
   * Incremented in packIt and decremented in ignore; zero means no dialog remains open.
   */
  private static int numOpens = 0;

  public ParamDialog(String name, Param param) {
    this(ParamMgr.getMasterFrame(), name, param);
  }

  public ParamDialog(Frame owner, String name, Param param) {
    // false makes the dialog non-modal, so showIt returns at once.
    super(owner, name, false);
    parentFrame = owner;
    setBackground(CWGlobals.compiereBg.getGradientUpperColor());
    paramToSet = param;
    init();
  }

  public ParamDialog() {
    // Leaves paramToSet null, so setParam must come before showIt or packIt.
    this("", null);
  }

  private void init() {
    if (defaultLocation != null) {
      setLocation(defaultLocation);
    }
    cpanel = new CPanel(CWGlobals.compiereBg);
    setFont(CWGlobals.theFont);
    cpanel.setFont(CWGlobals.theFont);
    cpanel.setLayout(new TableLayout(pad, pad));
    // Closing the window acts like Cancel, and the edited values are dropped.
    addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			ignore();
		}
	});
  }

  public static void setDefaultLocation(Point p) {
    defaultLocation = p;
  }

  public static Point getDefaultLocation() {
    return defaultLocation;
  }

  public Param getParam() {
    return paramToSet;
  }

  public void setParam(Param p) {
    paramToSet = p;
  }

  /**
   * Scans every row of the panel's layout for an ExecButton and replaces its listener with one
   * that runs the old listener and then closes the dialog without reading values.
   */
  private void listenToExecParams() {
    TableLayout tl = (TableLayout) cpanel.getLayout();
    int rows = tl.getLastRow() + 1;
    for (int i = 0; i < rows; i++) {
      Vector vec = tl.getRow(i);
      int rowSize = vec.size();
      for (int j = 0; j < rowSize; j++) {
        Component obj = (Component) vec.elementAt(j);
        if (obj instanceof ExecButton) {
          ExecButton bb = (ExecButton) obj;
          final ActionListener wasAction = bb.getActionListener();
          if (wasAction != null) {
            bb.removeActionListener(wasAction);
          }
          bb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
              if (wasAction != null) {
                wasAction.actionPerformed(e);
              }
              ParamDialog.this.ignore();
            }
          });
        }
      }
    }
  }

  public void showIt() {
    //test for ParamList dialog box choice
    if (paramToSet instanceof ParamList) {
      // A ParamList chooses its own button set; any other Param gets OK and Cancel.
      showIt(((ParamList) paramToSet).getDialogButtons());
    } else {
      showIt(WITH_BOTH_BUTTONS);
    }
  }

  public void showIt(int whichButtons) {
    packIt(whichButtons);
    super.toFront();
    super.requestFocus();
    super.setVisible(true);
  }

  public void packIt(int whichButtons) {
    // The Param rows go in first, so newrow, one past the last row, puts the buttons below them;
    // listenToExecParams runs before the buttons exist.
    paramToSet.addToPopup(cpanel, 0);
    numOpens++;
    listenToExecParams();
    int newrow = ((TableLayout) cpanel.getLayout()).getLastRow() + 1;
    // Values outside the four constants add no buttons, the same as WITH_NO_BUTTONS.
    switch (whichButtons) {
      case ParamDialog.WITH_NO_BUTTONS:
        break;
      case ParamDialog.WITH_BOTH_BUTTONS:
        addOK(newrow, 0);
        addCancel(newrow, 1);
        break;
      case ParamDialog.WITH_OK_BUTTON:
        addOK(newrow, 0);
        break;
      case ParamDialog.WITH_CANCEL_BUTTON:
        addCancel(newrow, 0);
        break;
    }
    cpanel.doLayout();
    JPanel cont = new JPanel(new BorderLayout());
    cont.setBackground(CWGlobals.compiereBg.getGradientUpperColor());
    // A new content pane holds cpanel in its centre, so pack sizes the dialog to the table.
    setContentPane(cont);
    cont.add("Center", cpanel);
    pack();
    // Runs after pack, so orig records the packed size.
    addTextGrowListener();
  }

  /**
   * When the dialog is resized, the last scroll pane found in cpanel grows by the same change in
   * width and height; for example, stretching the dialog by 40 by 20 turns a 200 by 100 scroller
   * into 240 by 120. Hiding and reshowing forces a fresh layout.
   */
  private void addTextGrowListener() {
    //make scrollpane grow if dialog is stretched
    final Dimension orig = getSize();
    JScrollPane scroller = null;
    Component cmp[] = cpanel.getComponents();
    for (int i = 0; i < cmp.length; i++) {
      if (cmp[i] instanceof JScrollPane) {
        scroller = (JScrollPane) cmp[i];
      }
    }
    if (scroller != null) {
      final JScrollPane fscroller = scroller;
      final Dimension scrollsize = scroller.getSize();
      addComponentListener(new ComponentAdapter() {
        public void componentResized(ComponentEvent cevt) {
          int deltaw = getSize().width - orig.width;
          int deltah = getSize().height - orig.height;
          Dimension newsize = new Dimension(scrollsize.width + deltaw, scrollsize.height + deltah);
          fscroller.setSize(newsize);
          fscroller.setPreferredSize(newsize);
          fscroller.setMinimumSize(newsize);
          setVisible(false);
          doLayout();
          setVisible(true);
        }
      });
    }
  }

  public Container getTableContainer() {
    return cpanel;
  }

  public TableLayout getTableLayout() {
    return (TableLayout) cpanel.getLayout();
  }

  private void addOK(int startRow, int startCol) {
    MatchedButton field = new MatchedButton("OK");
    cpanel.add(field, new TableLayoutConstraint(startRow, startCol));
    Dimension d = field.getPreferredSize();
    // Makes OK 16 pixels wider than its preferred width.
    d.width += 16;
    field.setPreferredSize(d);
    field.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processOK();
      }
    });
  }

  private void addCancel(int startRow, int startCol) {
    MatchedButton field;
    field = new MatchedButton("Cancel");
    cpanel.add(field, new TableLayoutConstraint(startRow, startCol));
    field.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ignore();
      }
    });
  }

  /**
   * Hides and tears down the dialog, clearing the layout's components, removing its children and
   * disposing it, then decrements numOpens. Focus goes to parentFrame when it differs from the
   * master frame, or else to the global default focus owner, but only once numOpens reaches zero.
   */
  private void ignore() {
    setVisible(false);
    ((TableLayout) cpanel.getLayout()).removeAllComponents();
    removeAll();
    this.dispose();
    MemCleaner.cleanup();
    numOpens--;
    Component keepfocusOwner = CWGlobals.defaultFocusOwner;
    if (parentFrame != ParamMgr.getMasterFrame()) {
      keepfocusOwner = parentFrame;
    }
    if (keepfocusOwner != null) {
      //return focus only once the last open dialog has closed
      if (numOpens == 0) {
        keepfocusOwner.requestFocus();
      }
    }
  }

  /**
   * popDown reads the values from the still-filled layout before ignore clears it; swapping those
   * two calls would leave nothing to read.
   */
  private void processOK() {
    setVisible(false);
    paramToSet.popDown(this);
    ignore();
  }
}
