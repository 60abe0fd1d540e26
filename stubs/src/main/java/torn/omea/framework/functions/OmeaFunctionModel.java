// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;

/** A function id -> value evaluated against a context. The cached variants never contact the server. */
public interface OmeaFunctionModel {
	OmeaPool getPool();
	Class getResultClass();
	Object getResult(OmeaContext context, OmeaObjectId id) throws OmeaException;
	Object getResult(OmeaContext context, OmeaObjectId id, AccessionTracer tracer) throws OmeaException;
	Object getCachedResult(OmeaContext context, OmeaObjectId id) throws OmeaObjectUnavailableException;
	Object getCachedResult(OmeaContext context, OmeaObjectId id, AccessionTracer tracer) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException;
	boolean canBeUpdated();
	void updateResult(OmeaContext context, OmeaObjectId id, Object value) throws OmeaException;
}
