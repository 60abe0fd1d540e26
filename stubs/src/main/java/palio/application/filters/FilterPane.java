// Stand-in for the maker's library class, written from its callers here.
package palio.application.filters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import torn.omea.framework.core.Query;
import torn.omea.framework.queries.Queries;

// A check box per filter on the left turns it on and shows its pane; the query is the AND of the active filters.
// Changes are gathered for a moment before the listeners hear them (flush() tells them at once).
public class FilterPane {
	private final Filter[] filters;
	private final JCheckBox[] boxes;
	private final JComponent[] panes;
	private final JPanel left = new JPanel(), right = new JPanel(), pane = new JPanel(new BorderLayout(4, 4));
	private final EventListenerList listeners = new EventListenerList();
	private final Timer timer = new Timer(300, e -> flush());

	public FilterPane(Filter[] filters) {
		this.filters = filters;
		boxes = new JCheckBox[filters.length];
		panes = new JComponent[filters.length];
		timer.setRepeats(false);
		left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
		right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
		for (int i = 0; i < filters.length; i++) {
			final int n = i;
			boxes[i] = new JCheckBox(filters[i].getTitle());
			boxes[i].addActionListener(e -> { panes[n].setVisible(boxes[n].isSelected()); right.revalidate(); changed(); });
			left.add(boxes[i]);
			panes[i] = new JPanel(new BorderLayout());
			panes[i].setBorder(BorderFactory.createTitledBorder(filters[i].getTitle()));
			panes[i].add(filters[i].getPane(), BorderLayout.CENTER);
			panes[i].setVisible(false);
			right.add(panes[i]);
			filters[i].addChangeListener(e -> { if (boxes[n].isSelected()) changed(); });
		}
		pane.add(left, BorderLayout.WEST);
		JScrollPane scroll = new JScrollPane(right);
		scroll.setPreferredSize(new Dimension(300, 200)); // room for a filter's list without moving the divider
		pane.add(scroll, BorderLayout.CENTER);
	}

	public Component getPane() { return pane; }
	public JComponent getLeftPane() { return left; }

	public void addChangeListener(ChangeListener l) { listeners.add(ChangeListener.class, l); }

	private void changed() { timer.restart(); }

	// The AND of the active filters' queries, or null when none is active
	public Query getQuery() {
		Query q = null;
		for (int i = 0; i < filters.length; i++)
			if (boxes[i].isSelected()) q = q == null ? filters[i].getQuery() : Queries.and(q, filters[i].getQuery());
		return q;
	}

	public void clear() {
		for (int i = 0; i < filters.length; i++) {
			filters[i].clear();
			setActive(i, false);
		}
		changed();
	}

	public void setActiveFilter(Filter filter) {
		for (int i = 0; i < filters.length; i++) if (filters[i] == filter) setActive(i, true);
		changed();
	}

	private void setActive(int i, boolean on) {
		boxes[i].setSelected(on);
		panes[i].setVisible(on);
		right.revalidate();
	}

	// Tells the listeners now
	public void flush() {
		timer.stop();
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners.getListeners(ChangeListener.class)) l.stateChanged(e);
	}
}
