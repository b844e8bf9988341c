package courseware.jfcdep;

import courseware.util.BrowserLauncher;
import courseware.util.ReadHTML;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JApplet;
import javax.swing.JMenuItem;

import org.compiere.plaf.CompiereColor;
import org.compiere.swing.CMenu;
import org.compiere.swing.CMenuBar;
import org.compiere.swing.CMenuItem;

//===================================================================
public class CWMenuBar {
/**
 * getMenu keeps the menu order: Help is always last, and the window menu, once added, sits just
 * before it.
 */
private CourseWare parent;
private CMenuBar menubar;

private CMenu helpmenu;

private String aboutCourseWare = "About CourseWare";

private String aboutCourseWarePath = "http://author-site.example/courseware";

private CompiereColor bg;

private boolean haveWindowMenu = false;

//===================================================================
public void overrideAbout(String s, String path) {
aboutCourseWare = s;
aboutCourseWarePath = path;
// Relies on About being the last item in the help menu; setReader inserts before it.
CMenuItem mi = (CMenuItem) helpmenu.getItem(helpmenu.getItemCount()-1);
mi.setText(s);
mi.setActionCommand(path);
} // overrideAbout

//===================================================================
public CMenuBar getMenuBar()
 {
 return menubar;
} // getMenuBar

//===================================================================
public CWMenuBar(CourseWare parent, String helpTitle) {
    this.parent = parent;

    // Hook up with a menu bar. Menu items come later.
    menubar = new CMenuBar();
    menubar.setBorder(CWGlobals.border);

    // CWGlobals.compiereBg must be set before construction.
    menubar.setBackground(CWGlobals.compiereBg.getGradientUpperColor());

    menubar.putClientProperty("CompiereBackground", CWGlobals.compiereBg);

    // Other parents must attach the bar themselves through getMenuBar.
    if (parent instanceof JApplet) {
        ((JApplet) parent).setJMenuBar(menubar);
    }

    // HELP is always last:
    helpmenu = getMenu(helpTitle, pickMnemonic(helpTitle));

    // About stays last, after a separator. overrideAbout and setReader depend on that layout.
    CMenuItem about = new CMenuItem(aboutCourseWare, KeyEvent.VK_A);
    about.setActionCommand(aboutCourseWarePath);
    addListener(about);
    helpmenu.addSeparator();
    helpmenu.add(about);

} // ctor

//===================================================================
/** resetColors for background */
public void resetColors(Color gradC, Color stripeC)
 {
menubar.setBackground(gradC);
Component c[] = menubar.getComponents();
for (int i=0; i<c.length; i++)
 c[i].setBackground(gradC);

} // resetColors

//===================================================================
public void finalize()
 {
// The object cannot be used after this, since menubar is null.
parent = null;
menubar.removeAll();
menubar = null;
helpmenu = null;
bg = null;
} // finalize

// =============================================================================
/**
 * Make a background chooser with all patterns available
*/
public void addWindowMenu(String title, CWBackground bg)
{
 // Created even when the parent is not an applet.
 CMenu menu = getMenu(title, pickMnemonic(title));

 // For any other parent the menu stays empty and haveWindowMenu stays false.
 if ( !(parent instanceof CourseWareApplet)) return;
 for ( int i=0; i<bg.getNumBackgrounds(); i++)
   {
  CMenuItem mi = new CMenuItem(bg.getName(i), pickMnemonic(menu, bg.getName(i)));

  addColorListener(mi, i, bg);
  menu.add(mi);
}

// From now on, getMenu inserts new menus before this menu as well as before Help.
haveWindowMenu = true;

} // addWindowMenu

// =========================================================================
/**
 * Listen for action for the CMenuItem. When the event occurs, set the color.
 */
private void addColorListener( CMenuItem cMenuItem, int colorScheme, CWBackground theCaller)
{
final CMenuItem capturedItem = cMenuItem;
final int capturedColorScheme = colorScheme;
final CWBackground caller = theCaller;

if ( !(parent instanceof CourseWareApplet)) return;

final CourseWareApplet cwa = (CourseWareApplet) parent;

capturedItem.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent ae) {
    caller.setBackground(cwa,
					cwa.myLookAndFeel,
					CWGlobals.compiereBg,
					capturedColorScheme);
} // handleAction
} // ActionListener
); // addActionListener

} // addColorListener

//===================================================================
public CMenu getMenu(String name, int mnemResort)
{
// Menus are matched by exact text. Every component on the bar is cast to CMenu.
int len = menubar.getComponentCount();
for (int i=0; i<len; i++)
	{
	CMenu m = (CMenu) menubar.getComponent(i);
	if( m.getText().equals(name))
		return m;
}
// Make it new!

CMenu newMenu = new CMenu(name);
newMenu.setBackground(CWGlobals.compiereBg.getGradientUpperColor());
newMenu.setMnemonic(mnemResort);

// Insert before the Help menu, and before the window menu if there is one:
int windo = (haveWindowMenu)? 2 : 1;

// With an empty bar the index is -1, which appends; that is how Help itself is added. With File,
// Window and Help (count 3) and a window menu, the index is 1, between File and Window.
menubar.add(newMenu, menubar.getComponentCount()-windo);

return newMenu;
} // getMenu

//===================================================================
/**
* Make sure we preserve unique mnemonics among menus.
*/
private int pickMnemonic(String hintMnemonic)
{
// An existing menu with this exact title keeps its mnemonic. Otherwise the candidate moves to the
// next character whenever a menu already uses it: "Help" against a menu using 'H' gives 'E'.
// Letters are upper-cased, as mnemonics are key codes. Running out of characters gives a space,
// and an empty title throws at charAt(0).
int numCompts = menubar.getComponentCount();
char retVal = Character.toUpperCase(hintMnemonic.charAt(0));
int i=0;
for (int counter=0; counter<numCompts; counter++)
 {
 CMenu m = (CMenu) menubar.getComponent(counter);
 if( m.getText().equals(hintMnemonic))
	  {
	  return m.getMnemonic();
}
if ( m.getMnemonic() == retVal)
 {
 i++;
 if ( i>=hintMnemonic.length())
 {
  retVal = ' ';
break;
}
retVal = Character.toUpperCase(hintMnemonic.charAt(i));
}
}

return retVal;
} //  pickMnemonic (menu)

//===================================================================
/**
* Make sure we preserve unique mnemonics among menu items!
*/
public static int pickMnemonic(CMenu menu, String hintMnemonic)
{
// Same rule as above, applied to the items of one menu.
int numCompts = menu.getItemCount();
char retVal = Character.toUpperCase(hintMnemonic.charAt(0));
int i=0;
for (int counter=0; counter<numCompts; counter++)
 {
 JMenuItem m = (JMenuItem) menu.getItem(counter);
 if( m.getText().equals(hintMnemonic))
	  {
	  return m.getMnemonic();
}
if ( m.getMnemonic() == retVal)
 {
 i++;
 if ( i>=hintMnemonic.length())
 {
  retVal = ' ';
break;
}
retVal = Character.toUpperCase(hintMnemonic.charAt(i));
}
}

return retVal;
} //  pickMnemonic (menu item)


//===================================================================
public void makeScenarios(String title, String[] names)
{
CMenu menu = getMenu(title, pickMnemonic(title));
for(int i=0; i<names.length;i++)
 {
 CMenuItem mi = new CMenuItem(names[i], pickMnemonic(menu, names[i]));
 addScenarioListener(mi);
 // An item with the same text is replaced in place, so a repeated name keeps one item at its first
 // position.
 replace(menu, mi);
}
} // makeScenarios

// =============================================================================
public void addMenuItem(String title, Param p) {

CMenu menu = getMenu(title, pickMnemonic(title));

CMenuItem mi = new CMenuItem(p.getName(), pickMnemonic(menu, p.getName()));

addListener(mi, p);

replace(menu, mi);
}

// =============================================================================
/**
* Replace an item with the same name, or add the item if there is none.
*/
private void replace(CMenu menu, CMenuItem mi)
{
	for(int i=0; i<menu.getItemCount(); i++)
	 {
	  if (((CMenuItem) menu.getItem(i)).getText().equals(mi.getText()))
		 {
		 menu.remove(i);
		 menu.insert(mi,i);
		 return;
	}
}
menu.add(mi); // wasn't there
}

// =============================================================================
/**
* Set the action of a help menu item, adding the item if needed.
*/
public void setReader(String description, String actionCommand)
 {
 int numItems = helpmenu.getItemCount();
 for (int i=0; i<numItems; i++)
  {
  
  // Separators come back as null:
  CMenuItem mi = (CMenuItem) (helpmenu.getItem(i)); 
  if ( mi!=null && mi.getText().equals(description))
  {
   mi.setActionCommand(actionCommand);
   return;
  }
 }
 
// Inserted at numItems - 2, before the separator and About. With just those two items present, it
// goes in at index 0.
CMenuItem mi = new CMenuItem(description);
mi.setActionCommand(actionCommand);
addListener(mi);

// put it right before "about" and the preceding separator:
helpmenu.insert(mi, numItems-2);

} // setReader

// =============================================================================
private void addScenarioListener (CMenuItem cMenuItem) {

final CMenuItem capturedItem = cMenuItem;

capturedItem.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent ae)
	 {
	 // Selects the scenario by the item's text, so item names must match those paramMgr knows.
	 CWGlobals.paramMgr.setScenario(capturedItem.getText());
} // handleAction
} // ActionListener
); // addActionListener

} // addListener(scenario)

//===================================================================
private void addListener (final CMenuItem cMenuItem) {
    final CMenuItem capturedItem = cMenuItem;

    capturedItem.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
            // Applets open the page through ReadHTML. Other parents hand the URL to
            // BrowserLauncher, and failures are only logged.
            if (parent instanceof Applet)
               new ReadHTML(capturedItem.getActionCommand(),
				   (Applet)parent);
            else
             // Open it directly:
             {
              try{
               BrowserLauncher.openURL(
				   capturedItem.getActionCommand());
} catch (Exception e) {
  System.err.println("Failed to open help file " + e);
}
}
} // handleAction
} // ActionListener
); // addActionListener
} // addListener

//===================================================================
// Show a dialog for the param when the item is chosen:
private void addListener (CMenuItem cMenuItem, final Param capturedParam) {

final CMenuItem capturedItem = cMenuItem;

   capturedItem.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent ae)
		{
		 // getLocationOnScreen throws IllegalComponentStateException unless the menu bar is
		 // showing.
		 ParamDialog.setDefaultLocation(
 						    menubar.getLocationOnScreen());
 		 ParamDialog pd = new ParamDialog(capturedParam.getName(),             capturedParam);

 pd.showIt();

} // handleAction
} // ActionListener
); // addActionListener
} // addListener(itemCopy)

//===================================================================



} // CWMenuBar
