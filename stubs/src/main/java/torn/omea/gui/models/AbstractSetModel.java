// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Set model base: an immutable snapshot replaced on change. */
public abstract class AbstractSetModel<T> extends AbstractModel implements ObjectSetModel<T> {
	protected ObjectSpace<T> space;
	private volatile Set<T> items = Collections.emptySet();

	public ObjectSpace<T> getSpace() { return space; }
	public Collection<T> getObjects() { return items; }
	public boolean containsObject(Object o) { return items.contains(o); }
	public void refresh() {}

	protected synchronized void setObjects(Collection<? extends T> c) {
		Set<T> n = new LinkedHashSet<>(c);
		if (n.equals(items)) return;
		items = Collections.unmodifiableSet(n);
		fireChanged();
	}

	protected synchronized void add(T o) {
		if (items.contains(o)) return;
		Set<T> n = new LinkedHashSet<>(items);
		n.add(o);
		items = Collections.unmodifiableSet(n);
		fireChanged();
	}
}
