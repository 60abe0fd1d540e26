// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.selectors;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.lists.ObjectListModel;

/** Selector over a JList whose elements are the objects (SwingModels.createList). */
public class ListSelector extends FlatSelector {
	private final JList jList;

	public ListSelector(JList jList, Component pane, ObjectListModel list, ObjectSetModel set) {
		super(jList, pane, list, set, jList.getSelectionModel());
		this.jList = jList;
		jList.getModel().addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) { modelChanged(); }
			public void intervalRemoved(ListDataEvent e) { modelChanged(); }
			public void contentsChanged(ListDataEvent e) { modelChanged(); }
		});
		modelChanged();
	}

	protected int rowCount() { return jList.getModel().getSize(); }
	protected Object objectAt(int row) { return jList.getModel().getElementAt(row); }
	protected void scrollTo(int row) { jList.ensureIndexIsVisible(row); }
}
