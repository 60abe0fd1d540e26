// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Base of the models: change and transfer listeners (always called on the Swing thread), transfer state, dependencies. */
public abstract class AbstractModel implements ObjectTransferModel, ChangeSource {
	private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>(), transferListeners = new CopyOnWriteArrayList<>();
	private final List<ObjectTransferModel> parts = new CopyOnWriteArrayList<>();
	private volatile boolean busy;
	private volatile Throwable error;
	private boolean pending;

	public void addChangeListener(ChangeListener l) { changeListeners.add(l); }
	public void removeChangeListener(ChangeListener l) { changeListeners.remove(l); }
	public void addTransferListener(ChangeListener l) { transferListeners.add(l); }
	public void removeTransferListener(ChangeListener l) { transferListeners.remove(l); }

	public boolean isTransferring() {
		if (busy) return true;
		for (ObjectTransferModel p : parts) if (p.isTransferring()) return true;
		return false;
	}

	public Throwable getTransferError() {
		if (error != null) return error;
		for (ObjectTransferModel p : parts) if (p.getTransferError() != null) return p.getTransferError();
		return null;
	}

	protected void setTransfer(boolean busy, Throwable error) {
		this.busy = busy;
		this.error = error;
		fireTransfer();
	}

	protected void fireTransfer() { onEdt(() -> notify(transferListeners)); }

	/** Tells the change listeners, once per turn of the Swing event queue. */
	protected void fireChanged() {
		synchronized (this) {
			if (pending) return;
			pending = true;
		}
		SwingUtilities.invokeLater(() -> {
			synchronized (this) { pending = false; }
			notify(changeListeners);
		});
	}

	private void notify(List<ChangeListener> listeners) {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners) l.stateChanged(e);
	}

	/** A source changed (Swing thread); derived models recompute here. */
	protected void changed() { fireChanged(); }

	/** Follows the sources' changes (changed()) and merges their transfer state into this one. */
	protected void dependOn(Object... sources) {
		for (Object s : sources) {
			if (s instanceof ChangeSource) ((ChangeSource) s).addChangeListener(e -> changed());
			if (s instanceof ObjectTransferModel) {
				parts.add((ObjectTransferModel) s);
				((ObjectTransferModel) s).addTransferListener(e -> fireTransfer());
			}
		}
	}

	public static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else SwingUtilities.invokeLater(r);
	}
}
