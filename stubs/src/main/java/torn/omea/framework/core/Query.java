// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core;

import java.io.Serializable;

import torn.omea.framework.errors.OmeaException;

/** Serializable predicate over the objects of one pool, built by Queries; evaluated alike on client and server. */
public interface Query extends Serializable {
	OmeaPool getPool();
	boolean matches(OmeaContext context, OmeaObjectId id) throws OmeaException;
}
