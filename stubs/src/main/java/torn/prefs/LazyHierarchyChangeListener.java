// Stand-in for the maker's library class, written from its callers here.
package torn.prefs;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Merges a burst of hierarchy changes into one later stateChanged on the event thread.
public class LazyHierarchyChangeListener implements HierarchyChangeListener{
	private final ChangeListener listener;
	private boolean pending;

	public LazyHierarchyChangeListener(ChangeListener listener){
		this.listener = listener;
	}

	public synchronized void hierarchyChanged(PreferenceChangeEvent e){
		if(pending)
			return;
		pending = true;
		SwingUtilities.invokeLater(() -> {
			synchronized(this){
				pending = false;
			}
			listener.stateChanged(new ChangeEvent(this));
		});
	}
}
