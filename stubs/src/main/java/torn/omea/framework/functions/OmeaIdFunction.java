// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaPool;

/** A function whose value is an id of getResultPool(). */
public interface OmeaIdFunction extends OmeaFunctionModel {
	OmeaPool getResultPool();
}
