// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.functions;

import java.io.Serializable;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;

/** Common base of the serializable functions: one evaluation, either cached-only or fetching. */
public abstract class BaseFunction implements OmeaFunctionModel, Serializable {
	protected final OmeaPool pool;

	protected BaseFunction(OmeaPool pool) { this.pool = pool; }

	/** The value for id; cached = read only the context's cache. A null id gives null. */
	protected abstract Object eval(OmeaContext c, OmeaObjectId id, AccessionTracer t, boolean cached) throws OmeaException;

	protected static OmeaObject object(OmeaContext c, OmeaObjectId id, AccessionTracer t, boolean cached) throws OmeaException {
		if (t != null) t.accessed(id);
		if (!cached) return c.get(id);
		try {
			return c.getCached(id);
		} catch (OmeaObjectUnavailableException e) {
			if (t != null) t.missing(id);
			throw e;
		}
	}

	/** Evaluates any function the same way: cached-only or fetching. */
	protected static Object apply(OmeaFunctionModel f, OmeaContext c, OmeaObjectId id, AccessionTracer t, boolean cached) throws OmeaException {
		if (f instanceof BaseFunction) return ((BaseFunction) f).eval(c, id, t, cached);
		return cached ? f.getCachedResult(c, id, t) : f.getResult(c, id, t);
	}

	public OmeaPool getPool() { return pool; }
	public Class getResultClass() { return Object.class; }

	public Object getResult(OmeaContext c, OmeaObjectId id) throws OmeaException { return eval(c, id, null, false); }
	public Object getResult(OmeaContext c, OmeaObjectId id, AccessionTracer t) throws OmeaException { return eval(c, id, t, false); }

	public Object getCachedResult(OmeaContext c, OmeaObjectId id) throws OmeaObjectUnavailableException {
		try {
			return getCachedResult(c, id, null);
		} catch (OmeaObjectDoesNotExistException e) {
			return null;
		}
	}

	public Object getCachedResult(OmeaContext c, OmeaObjectId id, AccessionTracer t) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException {
		try {
			return eval(c, id, t, true);
		} catch (OmeaObjectUnavailableException | OmeaObjectDoesNotExistException e) {
			throw e;
		} catch (OmeaException e) {
			throw new OmeaObjectUnavailableException(e);
		}
	}

	public boolean canBeUpdated() { return false; }

	public void updateResult(OmeaContext c, OmeaObjectId id, Object value) throws OmeaException {
		throw new OmeaException("This function cannot be updated: " + this);
	}
}
