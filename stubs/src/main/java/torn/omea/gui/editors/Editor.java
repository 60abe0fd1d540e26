// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.editors;

import java.awt.Component;

/** A view editing one item; the selector drives it. */
public interface Editor {
	Component getPane();
	void startEditing(Object item);
	void stopEditing();
	void cancelEditing();
}
