// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.models.OmeaToFunctionBridge;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSetModel;

/** Makes OmeaToFunctionBridges over a fixed (set, context). */
public class OmeaToObjectFunctionConverter {
	private final OmeaPool pool;
	private final ObjectSetModel set;
	private final OmeaContext context;

	public OmeaToObjectFunctionConverter(OmeaObjectSetModel set, OmeaContext context) { this(set.getPool(), set, context); }

	protected OmeaToObjectFunctionConverter(OmeaPool pool, ObjectSetModel set, OmeaContext context) {
		this.pool = pool;
		this.set = set;
		this.context = context;
	}

	public ObjectFunctionModel<OmeaObjectId, Object> attribute(String name) { return convert(OmeaFunctions.attribute(pool, name)); }
	public ObjectFunctionModel<OmeaObjectId, Object> reference(String name) { return convert(OmeaFunctions.reference(pool, name)); }
	public ObjectFunctionModel<OmeaObjectId, Object> key() { return convert(OmeaFunctions.key(pool)); }

	public ObjectFunctionModel<OmeaObjectId, Object> convert(OmeaFunctionModel f) { return new OmeaToFunctionBridge(set, context, f); }
}
