// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import java.util.LinkedHashSet;
import java.util.Set;

/** Live union of two sets. */
public class CompoundSetModel<T> extends AbstractSetModel<T> {
	private final ObjectSetModel<T> a, b;

	public CompoundSetModel(ObjectSetModel<T> a, ObjectSetModel<T> b) {
		this.a = a;
		this.b = b;
		this.space = o -> a.getSpace().contains(o) || b.getSpace().contains(o);
		dependOn(a, b);
		changed();
	}

	protected void changed() {
		Set<T> s = new LinkedHashSet<>(a.getObjects());
		s.addAll(b.getObjects());
		setObjects(s);
	}

	public void refresh() {
		a.refresh();
		b.refresh();
	}
}
