// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.swing;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Table columns: the content slot each shows, its title and widths (-1 = default). */
public class ColumnsConfiguration {
	private final Column[] columns;

	public ColumnsConfiguration(Column[] columns) { this.columns = columns; }

	public Column[] getColumns() { return columns; }

	/** Sets the configured widths on the table's columns. */
	public void apply(TableColumnModel model) {
		for (int i = 0; i < columns.length && i < model.getColumnCount(); i++) {
			TableColumn c = model.getColumn(i);
			Column d = columns[i];
			if (d.min >= 0) c.setMinWidth(d.min);
			if (d.max >= 0) c.setMaxWidth(d.max);
			if (d.pref >= 0) c.setPreferredWidth(d.pref);
		}
	}

	public static class Column {
		public final String slot, title;
		public final int min, pref, max;

		public Column(String slot, String title) { this(slot, title, -1, -1, -1); }

		public Column(String slot, String title, int min, int pref, int max) {
			this.slot = slot;
			this.title = title;
			this.min = min;
			this.pref = pref;
			this.max = max;
		}
	}
}
