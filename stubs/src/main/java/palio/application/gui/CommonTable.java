// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.swing.ColumnsConfiguration;
import torn.omea.gui.swing.SwingModels;

public class CommonTable extends JTable {
	private ColumnsConfiguration columns;

	// Rows are the list's objects, columns the configured slots of the content, drawn by the content's renderer
	public CommonTable(ObjectListModel list, ObjectContentModel content, ColumnsConfiguration columns) {
		this(SwingModels.createSortableTable(list, content, columns), true);
		this.columns = columns;
		setDefaultRenderer(Object.class, SwingModels.createTableRenderer(content));
		columns.apply(getColumnModel());
		for (int i = 0; i < getColumnCount(); i++) getColumnModel().getColumn(i).setCellRenderer(getDefaultRenderer(Object.class)); // each column names its renderer
	}

	// showGrid: draw the cell grid
	public CommonTable(TableModel model, boolean showGrid) {
		super(model);
		setShowGrid(showGrid);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);
	}

	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		if (columns != null) columns.apply(getColumnModel());
	}
}
