// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui;

import javax.swing.SwingUtilities;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.errors.OmeaException;

/** Passes each callback on to the Swing event thread, in order. */
public class EventDispatcherQueryMonitor implements QueryMonitor {
	private final QueryMonitor monitor;

	public EventDispatcherQueryMonitor(QueryMonitor monitor) { this.monitor = monitor; }

	public void performObject(OmeaObject o) { SwingUtilities.invokeLater(() -> monitor.performObject(o)); }
	public void queryError(OmeaException e) { SwingUtilities.invokeLater(() -> monitor.queryError(e)); }
	public void queryCompleted() { SwingUtilities.invokeLater(monitor::queryCompleted); }
}
