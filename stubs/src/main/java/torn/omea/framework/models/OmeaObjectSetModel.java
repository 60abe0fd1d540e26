// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.models;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.gui.models.ObjectSetModel;

/** Live set of ids of one pool backed by a context; getSpace() is an OmeaPoolSpace. */
public interface OmeaObjectSetModel extends ObjectSetModel<OmeaObjectId> {
	OmeaPool getPool();
	OmeaContext getContext();
}
