// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.selectors;

import java.util.Collection;

import javax.swing.JComponent;

import torn.util.VetoException;

/** A control inside an outer pane showing objects, with a selected item. */
public interface Selector {
	JComponent getControl();
	JComponent getPane();
	/** The (lead) selected item, or null. */
	Object getSelectedItem();
	/** All selected items (multiple selection). */
	Collection getSelectedItems();
	/** Selects the item (null clears); an item not shown yet is selected when it appears. VetoException: not selectable here. */
	void setSelectedItem(Object item) throws VetoException;
	void addObjectSelectionListener(SelectedObjectListener l);
	void removeObjectSelectionListener(SelectedObjectListener l);
}
