// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import java.util.LinkedHashSet;
import java.util.Set;

/** Live set of the non-null values f(x) for x in the source. */
public class AccessedSetModel<T> extends AbstractSetModel<T> {
	private final ObjectSetModel source;
	private final ObjectFunctionModel f;

	public AccessedSetModel(ObjectSetModel source, ObjectFunctionModel f) {
		this.source = source;
		this.f = f;
		this.space = this::containsObject;
		dependOn(source, f);
		changed();
	}

	protected void changed() {
		Set<T> s = new LinkedHashSet<>();
		for (Object x : source.getObjects()) {
			try {
				Object v = f.getResult(x);
				if (v != null) s.add((T) v);
			} catch (ResultUnavailableException e) {
				// added when the value arrives
			}
		}
		setObjects(s);
	}

	public void refresh() { source.refresh(); }
}
