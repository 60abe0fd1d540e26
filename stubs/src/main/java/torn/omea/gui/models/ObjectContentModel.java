// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

/** Presents the objects of a space as named slots (icon, title, info, hint, flag, ...). */
public interface ObjectContentModel<T> extends ObjectTransferModel, ChangeSource {
	ObjectSpace<T> getSpace();
	/** Live function of the slot; an unknown slot gives null for every object. */
	<V> ObjectFunctionModel<T, V> extractSlot(String slot);
}
