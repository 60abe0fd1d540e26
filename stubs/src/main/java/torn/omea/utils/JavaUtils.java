// Stand-in for the maker's library class, written from its callers here.
package torn.omea.utils;

import java.util.Objects;

public class JavaUtils {
	public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

	/** Text form; null gives "". */
	public static String format(Object o) { return o == null ? "" : o.toString(); }

	/** Equality where null and "" are equal. */
	public static boolean comparePasswords(String a, String b) {
		return Objects.equals(isEmpty(a) ? "" : a, isEmpty(b) ? "" : b);
	}
}
