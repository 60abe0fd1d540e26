// Stand-in for the maker's library class, written from its callers here.
package palio.application.util;

import java.awt.Component;

import javax.swing.SwingUtilities;

// A monitored process with a progress bar between min and max and a changing note
public abstract class MonitoredBackgroundProcess3 extends MonitoredBackgroundProcess {
	public MonitoredBackgroundProcess3(String name, Component parent, String note, int min, int max) {
		super(name, false, parent, note);
		bar.setIndeterminate(false);
		bar.setMinimum(min);
		bar.setMaximum(max);
		bar.setStringPainted(true);
	}

	public void setProgressAndNote(final int value, final String text) {
		SwingUtilities.invokeLater(() -> {
			bar.setValue(value);
			note.setText(text);
		});
	}

	public void setMaximum(final int max) {
		SwingUtilities.invokeLater(() -> bar.setMaximum(max));
	}
}
