// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import torn.util.Disposables;

public class CommonUIManager {
	public static void initGUI() {
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		ToolTipManager.sharedInstance().setDismissDelay(15000);
	}

	// Updates the component tree when the look and feel changes, until the disposables are disposed
	public static void installLookAndFeelHandler(final Component c, Disposables disposables) {
		final PropertyChangeListener l = e -> {
			if ("lookAndFeel".equals(e.getPropertyName())) SwingUtilities.updateComponentTreeUI(c);
		};
		UIManager.addPropertyChangeListener(l);
		if (disposables != null) disposables.add(() -> UIManager.removePropertyChangeListener(l));
	}
}
