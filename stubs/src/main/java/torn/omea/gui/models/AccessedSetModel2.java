// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.Reference;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.models.OmeaToFunctionBridge;
import torn.omea.gui.OmeaPoolSpace;

/** The ids the source objects reference by refName (a live set of the target pool). */
public class AccessedSetModel2 extends AccessedSetModel<OmeaObjectId> implements OmeaObjectSetModel {
	private final OmeaObjectSetModel source;
	private final OmeaPool pool;

	public AccessedSetModel2(OmeaObjectSetModel source, String refName) {
		this(source, OmeaFunctions.reference(source.getPool(), refName));
	}

	private AccessedSetModel2(OmeaObjectSetModel source, Reference ref) {
		super(source, new OmeaToFunctionBridge(source, source.getContext(), ref));
		this.source = source;
		this.pool = ref.getResultPool();
		this.space = new OmeaPoolSpace(pool);
	}

	public OmeaPool getPool() { return pool; }
	public OmeaContext getContext() { return source.getContext(); }
}
