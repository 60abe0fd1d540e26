// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import java.util.HashMap;
import java.util.Map;

/** Live map value -> object over a set; values not loaded yet are missing. */
public class UniqueIndex<K, V> extends AbstractModel {
	private final ObjectSetModel set;
	private final ObjectFunctionModel f;
	private volatile Map<Object, Object> index = new HashMap<>();

	public UniqueIndex(ObjectSetModel set, ObjectFunctionModel f) {
		this.set = set;
		this.f = f;
		dependOn(set, f);
		changed();
	}

	protected void changed() {
		Map<Object, Object> m = new HashMap<>();
		for (Object x : set.getObjects()) {
			try {
				Object v = f.getResult(x);
				if (v != null) m.put(v, x);
			} catch (ResultUnavailableException e) {
				// indexed when the value arrives
			}
		}
		index = m;
		fireChanged();
	}

	public K getObjectForValue(Object value) { return (K) index.get(value); }
}
