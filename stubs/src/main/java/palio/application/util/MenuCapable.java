// Stand-in for the maker's library class, written from its callers here.
package palio.application.util;

import javax.swing.JMenuItem;

public interface MenuCapable {
	JMenuItem createMenuElement();
}
