/*
 * Builds a new CWMenuBar around a CourseWareAdapter before each test and checks the order of the
 * menus, the mnemonics picked for menus and items, and where Help-menu readers go. The menus
 * helper joins the menu titles with spaces, so the whole bar compares as one string.
 */
package courseware.jfcdep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.KeyEvent;

import org.compiere.swing.CMenu;
import org.compiere.swing.CMenuBar;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Menu order and mnemonics of the courseware menu bar. */
class CWMenuBarTest {

    CWMenuBar bar;

    @BeforeEach
    void makeBar() {
        CWGlobals.compiereBg = new CWBackground().getDefaultBackground();
        // Each test starts from a new bar whose only menu is Help, so every menu added later must
        // land before it.
        bar = new CWMenuBar(new CourseWareAdapter(), "Help");
    }

    String menus() {
        CMenuBar b = bar.getMenuBar();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < b.getMenuCount(); i++) {
            s.append(b.getMenu(i).getText()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    void newMenusGoBeforeHelpWithMnemonicsNotTaken() {
        bar.getMenu("Exit", 'E');
        bar.makeScenarios("Hills", new String[] {"First", "Fine", "First"});

        assertEquals("Exit Hills Help", menus());
        assertEquals('H', bar.getMenu("Help", 0).getMnemonic());
        assertEquals(KeyEvent.VK_I, bar.getMenu("Hills", 0).getMnemonic(), "H is Help's, so the next letter");
        CMenu hills = bar.getMenu("Hills", 0);
        assertEquals(2, hills.getItemCount(), "a repeated name replaces its item");
        assertEquals('F', hills.getItem(0).getMnemonic());
        assertEquals(KeyEvent.VK_I, hills.getItem(1).getMnemonic());
        // Asking for Exit again, with a different mnemonic, must return the menu that already
        // exists rather than build a second one.
        assertEquals(bar.getMenu("Exit", 'X'), bar.getMenu("Exit", 'E'), "found again, not made twice");
    }

    @Test
    void readersGoBeforeTheSeparatorAndAbout() {
        bar.setReader("Manual", "manual.html");
        bar.setReader("Home", "index.html");
        // Setting Manual again keeps its place at the top and replaces only its action command.
        // Help then holds two readers, a separator that getItem reports as null, and About.
        bar.setReader("Manual", "other.html");

        CMenu help = bar.getMenu("Help", 0);
        assertEquals(4, help.getItemCount());
        assertEquals("Manual", help.getItem(0).getText());
        assertEquals("other.html", help.getItem(0).getActionCommand());
        assertEquals("Home", help.getItem(1).getText());
        assertNull(help.getItem(2), "separator");
        assertEquals("About CourseWare", help.getItem(3).getText());
    }
}
