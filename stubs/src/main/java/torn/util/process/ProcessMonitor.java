// Stand-in for the maker's library class, written from its callers here.
package torn.util.process;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

// Runs a process on its own thread; if it still runs after the delay, a modal wait dialog shows until it ends.
public class ProcessMonitor{
	private final int delay;
	private final Runnable process;
	private String title = "", text = "", stopText = "Stop";
	private Component parent;
	private boolean finished; // EDT only
	private JDialog dialog;   // EDT only

	public ProcessMonitor(int delayMillis, Runnable process){
		this.delay = delayMillis;
		this.process = process;
	}

	public void setWaitDialogTitle(String title){
		this.title = title;
	}

	public void setWaitDialogText(String text){
		this.text = text;
	}

	public void setWaitDialogStopButtonText(String text){
		this.stopText = text;
	}

	public void setWaitDialogParent(Component parent){
		this.parent = parent;
	}

	// asked by the stop button; the default interrupts the process thread
	protected void stopProcess(Thread processThread){
		processThread.interrupt();
	}

	public void start(){
		final Thread thread = new Thread(() -> {
			try{
				process.run();
			}finally{
				SwingUtilities.invokeLater(() -> {
					finished = true;
					if(dialog != null)
						dialog.dispose();
				});
			}
		}, "ProcessMonitor");
		thread.setDaemon(true);
		thread.start();
		Timer timer = new Timer(delay, e -> {
			if(!finished)
				showDialog(thread);
		});
		timer.setRepeats(false);
		timer.start();
	}

	private void showDialog(final Thread thread){
		Window owner = parent == null ? null : parent instanceof Window ? (Window)parent : SwingUtilities.getWindowAncestor(parent);
		dialog = new JDialog(owner, title, JDialog.DEFAULT_MODALITY_TYPE);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		final JButton stop = new JButton(stopText);
		stop.addActionListener(e -> {
			stop.setEnabled(false);
			stopProcess(thread);
		});
		JPanel pane = new JPanel(new BorderLayout(0, 12));
		pane.setBorder(BorderFactory.createEmptyBorder(16, 16, 12, 16));
		pane.add(new JLabel(text), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		buttons.add(stop);
		pane.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(pane);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
}
