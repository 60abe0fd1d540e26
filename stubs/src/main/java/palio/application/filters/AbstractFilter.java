// Stand-in for the maker's library class, written from its callers here.
package palio.application.filters;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public abstract class AbstractFilter implements Filter {
	private final EventListenerList listeners = new EventListenerList();

	public void addChangeListener(ChangeListener l) { listeners.add(ChangeListener.class, l); }
	public void removeChangeListener(ChangeListener l) { listeners.remove(ChangeListener.class, l); }

	protected void fireChangeEvent(ChangeEvent e) {
		for (ChangeListener l : listeners.getListeners(ChangeListener.class)) l.stateChanged(e);
	}
}
