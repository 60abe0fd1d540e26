// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

public interface CallCase {
	Object call() throws OmeaException;
}
