/*
 * Exposes a container together with the TableLayout that arranges it.
 */
package courseware.util;

import java.awt.Container;

public interface HasTableLayout {
	Container getTableContainer();
	TableLayout getTableLayout();
}
