// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core;

import java.util.Collection;

/** Schema of one object service: its pools by id. */
public interface OmeaMetaData {
	/** The pool, or null when unknown. */
	OmeaPool getPool(String id);
	Collection<OmeaPool> getPools();
}
