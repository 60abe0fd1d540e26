// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.errors;

import torn.omea.framework.core.OmeaObjectId;

/** Factory of standard errors. */
public class OmeaErrors {
	public static OmeaException contextNotConnected() {
		return new OmeaException("Not connected to the server");
	}

	public static OmeaObjectDoesNotExistException objectDoesNotExist(OmeaObjectId id) {
		return new OmeaObjectDoesNotExistException("Object does not exist: " + id.getPool().getId() + " " + id);
	}
}
