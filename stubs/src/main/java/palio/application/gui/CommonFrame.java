// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import torn.gui.frame.TornFrame;

// The application's top-level frame: closing the window calls close()
public class CommonFrame extends TornFrame {
	public CommonFrame(String title) {
		setTitle(title);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { close(); }
		});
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
