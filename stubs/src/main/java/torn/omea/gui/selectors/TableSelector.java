// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.selectors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.swing.SwingModels;

/** Selector over a JTable; rows map to objects through its SwingModels table model (else the list), sorting allowed. */
public class TableSelector extends FlatSelector {
	private final JTable table;
	private final ObjectListModel list;

	public TableSelector(JTable table, Component pane, ObjectListModel list, ObjectSetModel set) {
		super(table, pane, list, set, table.getSelectionModel());
		this.table = table;
		this.list = list;
		table.getModel().addTableModelListener(e -> modelChanged());
		modelChanged();
	}

	protected int rowCount() { return table.getRowCount(); }

	protected Object objectAt(int row) {
		int r = table.convertRowIndexToModel(row);
		TableModel m = table.getModel();
		return m instanceof SwingModels.ObjectTableModel ? ((SwingModels.ObjectTableModel) m).getObject(r) : list.getObject(r);
	}

	protected void scrollTo(int row) { table.scrollRectToVisible(table.getCellRect(row, 0, true)); }
}
