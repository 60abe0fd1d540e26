// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core;

import java.io.Serializable;

/** Immutable (pool, key) value; toString() is the bare key, or "left:right" for pairs. */
public interface OmeaObjectId extends Serializable {
	OmeaPool getPool();
}
