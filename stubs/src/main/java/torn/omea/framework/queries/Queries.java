// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.queries;

import java.util.Objects;
import java.util.regex.Pattern;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.OmeaIdFunction;

/** Builds serializable query trees; a tree is evaluated the same way by the client and by the server. */
public class Queries {
	public static Query all(OmeaPool pool) { return new Node("all", pool, null, null, false); }
	public static Query none(OmeaPool pool) { return new Node("none", pool, null, null, false); }
	public static Query is(OmeaObjectId id) { return new Node("is", id.getPool(), id, null, false); }
	public static Query and(Query a, Query b) { return new Node("and", a.getPool(), a, b, false); }
	public static Query or(Query a, Query b) { return new Node("or", a.getPool(), a, b, false); }
	public static Query not(Query a) { return new Node("not", a.getPool(), a, null, false); }

	public static Query isEqual(OmeaFunctionModel a, OmeaFunctionModel b) {
		return new Node("eq", a.getPool() != null ? a.getPool() : b.getPool(), a, b, false);
	}

	/** SQL LIKE: % any text, _ one character. */
	public static Query isLike(OmeaFunctionModel f, String pattern, boolean caseSensitive) {
		return new Node("like", f.getPool(), f, pattern, caseSensitive);
	}

	/** from <= f <= to; a null bound is open. */
	public static Query isBetween(OmeaFunctionModel f, Comparable from, Comparable to) {
		return new Node("between", f.getPool(), f, new Comparable[] { from, to }, false);
	}

	public static Query refAccess(OmeaPool pool, String ref, OmeaObjectId id) {
		return isEqual(OmeaFunctions.reference(pool, ref), OmeaFunctions.fixed(id));
	}

	public static Query refAccess(OmeaIdFunction path, OmeaObjectId id) {
		return isEqual(path, OmeaFunctions.fixed(id));
	}

	/** The id of an is(id) query, else null. */
	public static OmeaObjectId idOf(Query q) {
		return q instanceof Node && ((Node) q).op.equals("is") ? (OmeaObjectId) ((Node) q).a : null;
	}

	private static class Node implements Query {
		final String op;
		final OmeaPool pool;
		final Object a, b;
		final boolean caseSensitive;

		Node(String op, OmeaPool pool, Object a, Object b, boolean caseSensitive) {
			this.op = op; this.pool = pool; this.a = a; this.b = b; this.caseSensitive = caseSensitive;
		}

		public OmeaPool getPool() { return pool; }

		public boolean matches(OmeaContext c, OmeaObjectId id) throws OmeaException {
			switch (op) {
			case "all": return true;
			case "none": return false;
			case "is": return a.equals(id);
			case "and": return ((Query) a).matches(c, id) && ((Query) b).matches(c, id);
			case "or": return ((Query) a).matches(c, id) || ((Query) b).matches(c, id);
			case "not": return !((Query) a).matches(c, id);
			case "eq": return same(value(a, c, id), value(b, c, id));
			case "like": {
				Object v = value(a, c, id);
				String re = Pattern.quote((String) b).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
				return v != null && Pattern.compile(re, caseSensitive ? Pattern.DOTALL : Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(v.toString()).matches();
			}
			default: {
				Object v = value(a, c, id);
				Comparable[] r = (Comparable[]) b;
				return v != null && (r[0] == null || r[0].compareTo(v) <= 0) && (r[1] == null || r[1].compareTo(v) >= 0);
			}
			}
		}

		private static Object value(Object f, OmeaContext c, OmeaObjectId id) throws OmeaException {
			return ((OmeaFunctionModel) f).getResult(c, id);
		}

		private static boolean same(Object x, Object y) {
			if (x instanceof Number && y instanceof Number) return ((Number) x).doubleValue() == ((Number) y).doubleValue();
			return Objects.equals(x, y);
		}

		public String toString() { return op + "(" + (a == null ? pool : a) + (b == null ? "" : ", " + b) + ")"; }
	}
}
