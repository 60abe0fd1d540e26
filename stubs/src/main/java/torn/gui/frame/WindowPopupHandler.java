// Stand-in for the maker's library class, written from its callers here.
package torn.gui.frame;

import java.awt.Window;

public interface WindowPopupHandler{
	void prepareWindow(Window window);
}
