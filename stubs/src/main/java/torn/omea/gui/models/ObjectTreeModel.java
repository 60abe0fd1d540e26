// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import java.util.List;

/** Tree of objects; events on change. */
public interface ObjectTreeModel<T> extends ObjectTransferModel, ChangeSource {
	/** Children of node; null gives the roots. */
	List<T> getChildren(Object node);
}
