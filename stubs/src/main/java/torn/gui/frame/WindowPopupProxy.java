// Stand-in for the maker's library class, written from its callers here.
package torn.gui.frame;

import java.awt.Window;

public interface WindowPopupProxy{
	// the window, shown (or brought to front) soon after
	Window popupWindow();
}
