// Stand-in for the maker's library class, written from its callers here.
package torn.omea.utils;

import javax.swing.SwingUtilities;

/** Runs performProcess on its own thread; cancel() only sets a flag the process polls. */
public abstract class BackgroundProcess {
	public static class CanceledException extends Exception {
		public CanceledException() {}
	}

	private final String name;
	private volatile boolean canceled;

	public BackgroundProcess(String name) { this.name = name; }

	public abstract void performProcess() throws CanceledException;

	public void start() {
		Threads.startAsynchronous(name, true, () -> {
			try {
				performProcess();
			} catch (CanceledException e) {
				canceled = true;
			} finally {
				processFinished();
			}
		});
	}

	/** Called on the process thread once performProcess has ended (subclasses hide their wait dialogs here). */
	protected void processFinished() {}

	public void cancel() { canceled = true; }
	public boolean isCanceled() { return canceled; }

	/** Runs r on the Swing thread unless the process was canceled by then. */
	public void executeGUI_ifNotCancelled(Runnable r) {
		SwingUtilities.invokeLater(() -> { if (!canceled) r.run(); });
	}

	public void executeGUI_anyway(Runnable r) { SwingUtilities.invokeLater(r); }
}
