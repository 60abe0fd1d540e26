// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.gui.OmeaPoolSpace;

/** The converter keyed by a pool space: it evaluates any id of the pool. */
public class OmeaToObjectFunctionConverter2 extends OmeaToObjectFunctionConverter {
	public OmeaToObjectFunctionConverter2(OmeaPoolSpace space, OmeaContext context) { super(space.getPool(), null, context); }
}
