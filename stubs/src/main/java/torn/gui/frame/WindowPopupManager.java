// Stand-in for the maker's library class, written from its callers here.
package torn.gui.frame;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

import torn.dynamic.Factory;

public class WindowPopupManager{
	// one window, made by the factory at the first popup and reused; it is returned at once and shown later on the event thread
	public static WindowPopupProxy reuseOneWindow(final Factory factory){
		return new WindowPopupProxy(){
			private Window window;

			public synchronized Window popupWindow(){
				if(window == null)
					window = (Window)factory.createObject();
				final Window w = window;
				SwingUtilities.invokeLater(() -> {
					if(w instanceof Frame && (((Frame)w).getExtendedState() & Frame.ICONIFIED) != 0)
						((Frame)w).setExtendedState(Frame.NORMAL);
					w.setVisible(true);
					w.toFront();
				});
				return w;
			}
		};
	}
}
