// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import java.util.Collection;

/** Observable set of objects of a space. */
public interface ObjectSetModel<T> extends ObjectTransferModel, ChangeSource {
	ObjectSpace<T> getSpace();
	/** Unmodifiable snapshot. */
	Collection<T> getObjects();
	boolean containsObject(Object o);
	/** Reloads the set (and the sets it is derived from). */
	void refresh();
}
