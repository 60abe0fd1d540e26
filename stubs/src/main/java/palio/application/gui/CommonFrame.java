// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import torn.gui.frame.TornFrame;

// The application's top-level frame: closing the window calls close(); it follows the look and feel
public class CommonFrame extends TornFrame {
	public CommonFrame(String title) {
		setTitle(title);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { close(); }
		});
	}

	// while displayable, the frame follows a change of the look and feel
	private final PropertyChangeListener lookAndFeelHandler = e -> {
		if ("lookAndFeel".equals(e.getPropertyName())) SwingUtilities.updateComponentTreeUI(this);
	};

	public void addNotify() {
		super.addNotify();
		UIManager.addPropertyChangeListener(lookAndFeelHandler);
	}

	public void removeNotify() {
		UIManager.removePropertyChangeListener(lookAndFeelHandler);
		super.removeNotify();
	}

	public void close() {
		setVisible(false);
		dispose();
	}

	// Takes the frame of a component (or the component itself if it is a frame) as the parent frame
	public void setParentFrameFromComponent(Component c) {
		Window w = c instanceof Window ? (Window) c : c == null ? null : SwingUtilities.getWindowAncestor(c);
		setParentFrame(w instanceof TornFrame ? (TornFrame) w : null);
	}
}
