// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.selectors;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.lists.ObjectListModel;

/** Selector over the rows of a JList or JTable. */
public abstract class FlatSelector extends AbstractSelector {
	private final ObjectListModel list;
	private final ListSelectionModel selection;

	protected FlatSelector(JComponent control, Component pane, ObjectListModel list, ObjectSetModel set, ListSelectionModel selection) {
		super(control, pane, set);
		this.list = list;
		this.selection = selection;
		selection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selection.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) selectionChanged();
		});
	}

	public ObjectListModel getMapper() { return list; }

	public void setMultipleSelectionEnabled(boolean enabled) {
		selection.setSelectionMode(enabled ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	/** Rows as the control shows them. */
	protected abstract int rowCount();
	protected abstract Object objectAt(int row);
	protected abstract void scrollTo(int row);

	protected Object lead() {
		int i = selection.getLeadSelectionIndex();
		if (i < 0 || !selection.isSelectedIndex(i)) i = selection.getMinSelectionIndex();
		return i < 0 || i >= rowCount() ? NONE : objectAt(i);
	}

	protected Object first() { return rowCount() > 0 ? objectAt(0) : NONE; }

	protected boolean select(Object o) {
		if (o == NONE) {
			selection.clearSelection();
			return true;
		}
		for (int i = 0; i < rowCount(); i++) {
			if (Objects.equals(objectAt(i), o)) {
				selection.setSelectionInterval(i, i);
				scrollTo(i);
				return true;
			}
		}
		return false;
	}

	public Collection getSelectedItems() {
		List<Object> items = new ArrayList<>();
		for (int i = Math.max(0, selection.getMinSelectionIndex()); i <= selection.getMaxSelectionIndex() && i < rowCount(); i++) {
			if (selection.isSelectedIndex(i)) items.add(objectAt(i));
		}
		return items;
	}
}
