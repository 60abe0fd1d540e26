// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;

/** Combinators: attribute, reference, self, dotted paths, key and constant. */
public class OmeaFunctions {
	public static Attribute attribute(OmeaPool pool, String name) { return new Attribute(name, self(pool)); }
	public static Attribute attribute(String name, OmeaIdFunction source) { return new Attribute(name, source); }
	public static Reference reference(OmeaPool pool, String name) { return new Reference(name, self(pool)); }
	public static Reference reference(String name, OmeaIdFunction source) { return new Reference(name, source); }

	public static OmeaIdFunction self(OmeaPool pool) { return new Self(pool); }

	/** Follows the dot-separated references from the pool's objects. */
	public static OmeaIdFunction path(OmeaPool pool, String refs) {
		OmeaIdFunction f = self(pool);
		for (String r : refs.split("\\.")) f = new Reference(r, f);
		return f;
	}

	/** "a.b.name": the attribute at the end of a reference path. */
	public static OmeaFunctionModel pathToAttribute(OmeaPool pool, String dotted) {
		int dot = dotted.lastIndexOf('.');
		return dot < 0 ? attribute(pool, dotted) : new Attribute(dotted.substring(dot + 1), path(pool, dotted.substring(0, dot)));
	}

	public static OmeaFunctionModel key(OmeaPool pool) { return new Key(pool); }
	public static OmeaFunctionModel fixed(Object value) { return new Fixed(value); }

	private static class Self extends BaseFunction implements OmeaIdFunction {
		Self(OmeaPool pool) { super(pool); }
		protected Object eval(OmeaContext c, OmeaObjectId id, AccessionTracer t, boolean cached) { return id; }
		public OmeaPool getResultPool() { return pool; }
		public Class getResultClass() { return OmeaObjectId.class; }
		public String toString() { return pool.getId(); }
	}

	private static class Key extends BaseFunction {
		Key(OmeaPool pool) { super(pool); }
		protected Object eval(OmeaContext c, OmeaObjectId id, AccessionTracer t, boolean cached) {
			return id instanceof SimplePool.Id ? ((SimplePool.Id) id).getKey() : id == null ? null : id.toString();
		}
		public Class getResultClass() { return pool instanceof SimplePool ? ((SimplePool) pool).getKeyClass() : String.class; }
		public String toString() { return pool.getId() + ".key"; }
	}

	private static class Fixed extends BaseFunction {
		private final Object value;
		Fixed(Object value) { super(null); this.value = value; }
		protected Object eval(OmeaContext c, OmeaObjectId id, AccessionTracer t, boolean cached) { return value; }
		public Class getResultClass() { return value == null ? Object.class : value.getClass(); }
		public String toString() { return String.valueOf(value); }
	}
}
