// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

/** Membership predicate of a kind of objects. */
public interface ObjectSpace<T> {
	boolean contains(Object o);
}
