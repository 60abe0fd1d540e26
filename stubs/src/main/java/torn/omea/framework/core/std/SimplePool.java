// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core.std;

import java.util.Objects;

import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

/** Pool whose objects are keyed by one Long. */
public class SimplePool extends OmeaPool {
	public SimplePool(OmeaMetaData metaData, String id, String attributes, String... refs) {
		super(metaData, id, attributes, refs);
	}

	/** Makes the id locally; the key may be any Number or its text. */
	public Id getObjectId(Object key) {
		return new Id(this, key instanceof Number ? Long.valueOf(((Number) key).longValue()) : Long.valueOf(key.toString().trim()));
	}

	public Class<?> getKeyClass() { return Long.class; }

	public static class Id implements OmeaObjectId {
		private final OmeaPool pool;
		private final Object key;

		Id(OmeaPool pool, Object key) { this.pool = pool; this.key = key; }

		public OmeaPool getPool() { return pool; }
		public Object getKey() { return key; }
		public boolean equals(Object o) { return o instanceof Id && ((Id) o).pool == pool && ((Id) o).key.equals(key); }
		public int hashCode() { return Objects.hash(pool.getId(), key); }
		public String toString() { return String.valueOf(key); }
	}
}
