// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.models;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.gui.models.ObjectSetModel;

/** Content model whose Omea slots are bridged over (items, context). */
public class OmeaContentModel extends DefaultContentModel<OmeaObjectId> {
	private final ObjectSetModel<OmeaObjectId> items;
	private final OmeaContext context;

	public OmeaContentModel(ObjectSetModel<OmeaObjectId> items, OmeaContext context) {
		super(items.getSpace());
		this.items = items;
		this.context = context;
	}

	public void add(String slot, OmeaFunctionModel f) { add(slot, new OmeaToFunctionBridge(items, context, f)); }
}
