// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.selectors;

import java.awt.Component;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.swing.SwingModels;
import torn.util.VetoException;

/**
 * Selection logic shared by the selectors: the selected item survives model changes (reselected where it moved),
 * an item asked for before it is shown is selected when it appears, auto-selection takes the first item.
 * Listeners are told on the Swing thread.
 */
public abstract class AbstractSelector implements Selector {
	static final Object NONE = new Object();
	private final JComponent control, pane;
	protected final ObjectSetModel set;
	private final List<SelectedObjectListener> listeners = new CopyOnWriteArrayList<>();
	private Object current = NONE, pending = NONE;
	private boolean auto = true, adjusting, scheduled;

	protected AbstractSelector(JComponent control, Component pane, ObjectSetModel set) {
		this.control = control;
		this.pane = (JComponent) pane;
		this.set = set;
	}

	public JComponent getControl() { return control; }
	public JComponent getPane() { return pane; }
	public Object getSelectedItem() { return current == NONE ? null : current; }
	public void addObjectSelectionListener(SelectedObjectListener l) { listeners.add(l); }
	public void removeObjectSelectionListener(SelectedObjectListener l) { listeners.remove(l); }

	public void setAutoSelectionEnabled(boolean enabled) {
		auto = enabled;
		modelChanged();
	}

	public void setSelectedItem(Object item) throws VetoException {
		Object o = item == null ? NONE : item;
		if (show(o)) {
			pending = NONE;
			setCurrent(o);
		} else if (set == null || set.getSpace().contains(item)) {
			pending = o;
		} else {
			throw new VetoException("Cannot be selected here: " + item);
		}
	}

	/** The lead selected object (null is an object here), NONE when nothing is selected. */
	protected abstract Object lead();

	/** The first object shown, or NONE. */
	protected abstract Object first();

	/** Selects the object's row or node (NONE clears); false when it is not shown. */
	protected abstract boolean select(Object o);

	private boolean show(Object o) {
		adjusting = true;
		try {
			return select(o);
		} finally {
			adjusting = false;
		}
	}

	/** The control's selection changed. */
	protected void selectionChanged() {
		if (adjusting) return;
		if (SwingModels.isUpdating()) {
			modelChanged();
			return;
		}
		pending = NONE;
		setCurrent(lead());
	}

	/** The shown objects changed (and at the end of construction): the selection is reconciled on the next turn of the event queue. */
	protected void modelChanged() {
		if (scheduled) return;
		scheduled = true;
		SwingUtilities.invokeLater(() -> {
			scheduled = false;
			if (pending != NONE && show(pending)) {
				Object p = pending;
				pending = NONE;
				setCurrent(p);
				return;
			}
			if (current != NONE) {
				if (same(lead(), current) || show(current)) return;
				show(NONE);
				setCurrent(NONE);
			}
			if (auto && pending == NONE && lead() == NONE) {
				Object f = first();
				if (f != NONE && show(f)) setCurrent(f);
			}
		});
	}

	private static boolean same(Object a, Object b) { return a == b || a != NONE && b != NONE && Objects.equals(a, b); }

	private void setCurrent(Object o) {
		if (same(o, current)) return;
		Object previous = current == NONE ? null : current;
		current = o;
		for (SelectedObjectListener l : listeners) l.selectedObjectChanged(previous, getSelectedItem());
	}
}
