// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core.std;

import java.util.Objects;

import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

/** Many-to-many link pool; an object is the pair (left, right), both sides also named references. */
public class PairPool extends OmeaPool {
	private final String left, right;

	public PairPool(OmeaMetaData metaData, String id, String left, String leftPool, String right, String rightPool) {
		super(metaData, id, "", left, leftPool, right, rightPool);
		this.left = left;
		this.right = right;
	}

	public Id getObjectId(OmeaObjectId left, OmeaObjectId right) { return new Id(this, left, right); }
	public String getLeftReference() { return left; }
	public String getRightReference() { return right; }
	public OmeaPool getLeftPool() { return getReferencePool(left); }
	public OmeaPool getRightPool() { return getReferencePool(right); }

	public static class Id implements OmeaObjectId {
		private final PairPool pool;
		private final OmeaObjectId left, right;

		Id(PairPool pool, OmeaObjectId left, OmeaObjectId right) { this.pool = pool; this.left = left; this.right = right; }

		public OmeaPool getPool() { return pool; }
		public OmeaObjectId getLeft() { return left; }
		public OmeaObjectId getRight() { return right; }
		public boolean equals(Object o) {
			return o instanceof Id && ((Id) o).pool == pool && Objects.equals(((Id) o).left, left) && Objects.equals(((Id) o).right, right);
		}
		public int hashCode() { return Objects.hash(pool.getId(), left, right); }
		public String toString() { return left + ":" + right; }
	}
}
