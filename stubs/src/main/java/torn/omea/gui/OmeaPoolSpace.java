// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.gui.models.ObjectSpace;

/** The ids of one pool. */
public class OmeaPoolSpace implements ObjectSpace<OmeaObjectId> {
	private final OmeaPool pool;

	public OmeaPoolSpace(OmeaPool pool) { this.pool = pool; }

	public OmeaPool getPool() { return pool; }

	public boolean contains(Object o) {
		return o instanceof OmeaObjectId && ((OmeaObjectId) o).getPool().getId().equals(pool.getId());
	}
}
