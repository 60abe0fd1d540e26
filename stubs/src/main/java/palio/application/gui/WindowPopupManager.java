// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import java.awt.Window;

import torn.dynamic.Factory;
import torn.gui.frame.WindowPopupHandler;
import torn.gui.frame.WindowPopupProxy;

public class WindowPopupManager {
	// One window, made by the factory at the first popup and reused afterwards
	public static WindowPopupProxy reuseOneWindow(Factory factory) {
		return torn.gui.frame.WindowPopupManager.reuseOneWindow(factory);
	}

	// The handler prepares the window each time, before it shows
	public static WindowPopupProxy decorateProxy(final WindowPopupProxy proxy, final WindowPopupHandler handler) {
		return () -> {
			Window w = proxy.popupWindow();
			handler.prepareWindow(w);
			return w;
		};
	}
}
