// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Tree over a set: a node's parent is parentFn(x) when that is in the set, else x is a root; siblings sorted. */
public class SetBasedTreeModel<T> extends AbstractModel implements ObjectTreeModel<T> {
	private final ObjectSetModel<T> items;
	private final ObjectFunctionModel parentFn, keyFn;
	private final Comparator comparator;
	private volatile Map<Object, List<T>> children = new HashMap<>();

	public SetBasedTreeModel(ObjectSetModel<T> items, ObjectFunctionModel parentFn, ObjectFunctionModel keyFn, Comparator comparator) {
		this.items = items;
		this.parentFn = parentFn;
		this.keyFn = keyFn;
		this.comparator = comparator;
		dependOn(items, parentFn, keyFn);
		changed();
	}

	public List<T> getChildren(Object node) { return children.getOrDefault(node, List.of()); }

	protected void changed() {
		Collection<T> xs = items.getObjects();
		Set<T> in = new HashSet<>(xs);
		Map<T, Object> parent = new LinkedHashMap<>(), key = new HashMap<>();
		for (T x : xs) {
			if (x == null) continue;
			Object p = value(parentFn, x);
			parent.put(x, p != null && in.contains(p) && !p.equals(x) ? p : null);
			key.put(x, value(keyFn, x));
		}
		for (T x : parent.keySet()) { // a cycle makes its first node a root
			Object p = parent.get(x);
			for (int n = 0; p != null && n <= parent.size(); n++, p = parent.get(p)) {
				if (p.equals(x)) { parent.put(x, null); break; }
			}
		}
		Map<Object, List<T>> kids = new HashMap<>();
		for (T x : parent.keySet()) kids.computeIfAbsent(parent.get(x), k -> new ArrayList<>()).add(x);
		for (List<T> l : kids.values()) l.sort((a, b) -> comparator.compare(key.get(a), key.get(b)));
		if (kids.equals(children)) return;
		children = kids;
		fireChanged();
	}

	static Object value(ObjectFunctionModel f, Object x) {
		try {
			return f.getResult(x);
		} catch (ResultUnavailableException e) {
			return null;
		}
	}
}
