// Stand-in for the maker's library class, written from its callers here.
package palio.application.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import torn.omea.utils.BackgroundProcess;

// A background process that, when it runs longer than half a second, shows a wait dialog over the parent;
// the dialog's Cancel calls cancel(), and the dialog goes when the process ends
public abstract class MonitoredBackgroundProcess extends BackgroundProcess {
	private final Component parent;
	final JLabel note;
	final JProgressBar bar = new JProgressBar();
	private JDialog dialog; // EDT only
	private boolean finished; // EDT only

	public MonitoredBackgroundProcess(String name, boolean unused, Component parent, String waitMessage) {
		super(name);
		this.parent = parent;
		this.note = new JLabel(waitMessage);
		bar.setIndeterminate(true);
	}

	public void start() {
		super.start();
		Timer t = new Timer(500, e -> { if (!finished) showDialog(); });
		t.setRepeats(false);
		t.start();
	}

	protected void processFinished() {
		SwingUtilities.invokeLater(() -> {
			finished = true;
			if (dialog != null) dialog.dispose();
		});
	}

	private void showDialog() {
		Window owner = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		dialog = new JDialog(owner, CommonsLanguage.getText("generics.please-wait"), Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JButton cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
		cancel.addActionListener(e -> { cancel.setEnabled(false); cancel(); });
		JPanel buttons = new JPanel();
		buttons.add(cancel);
		JPanel pane = new JPanel(new BorderLayout(8, 8));
		pane.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 8, 12));
		pane.add(note, BorderLayout.NORTH);
		pane.add(bar, BorderLayout.CENTER);
		pane.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(pane);
		dialog.pack();
		dialog.setSize(Math.max(dialog.getWidth(), 320), dialog.getHeight());
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
}
