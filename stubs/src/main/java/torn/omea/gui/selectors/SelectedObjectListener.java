// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.selectors;

public interface SelectedObjectListener {
	void selectedObjectChanged(Object previous, Object next);
}
