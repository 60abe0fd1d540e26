// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui;

import java.util.Collection;

import javax.swing.JComponent;

import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;

public class ComponentFactory {
	/** A selector that is the given one, except that getPane() is the new pane. */
	public static Selector replaceSelectorPane(final Selector s, final JComponent pane) {
		return new Selector() {
			public JComponent getControl() { return s.getControl(); }
			public JComponent getPane() { return pane; }
			public Object getSelectedItem() { return s.getSelectedItem(); }
			public Collection getSelectedItems() { return s.getSelectedItems(); }
			public void setSelectedItem(Object item) { s.setSelectedItem(item); }
			public void addObjectSelectionListener(SelectedObjectListener l) { s.addObjectSelectionListener(l); }
			public void removeObjectSelectionListener(SelectedObjectListener l) { s.removeObjectSelectionListener(l); }
		};
	}
}
