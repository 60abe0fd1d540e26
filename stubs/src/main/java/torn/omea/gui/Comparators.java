// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui;

import java.util.Comparator;

/** Null-safe orders (nulls first). The default ones compare texts ignoring case. */
public class Comparators {
	public static final Comparator comparable = (a, b) -> compare(a, b, false);
	public static final Comparator default_ascending = (a, b) -> compare(a, b, true);
	public static final Comparator default_descending = (a, b) -> compare(b, a, true);

	private static int compare(Object a, Object b, boolean ignoreCase) {
		if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
		if (a instanceof String && b instanceof String && ignoreCase) return ((String) a).compareToIgnoreCase((String) b);
		if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
		return a.toString().compareToIgnoreCase(b.toString());
	}
}
