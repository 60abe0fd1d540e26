// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import torn.omea.framework.core.OmeaPool;
import torn.omea.gui.OmeaPoolSpace;

public class Spaces {
	public static final ObjectSpace onlyNull = o -> o == null;

	public static <T> ObjectSpace<T> javaClass(Class<T> c) { return c::isInstance; }
	public static ObjectSpace<String> string() { return javaClass(String.class); }
	public static OmeaPoolSpace omeaPool(OmeaPool pool) { return new OmeaPoolSpace(pool); }
}
