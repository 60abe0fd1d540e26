// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface QueryMonitor {
	void performObject(OmeaObject object);
	void queryError(OmeaException error);
	void queryCompleted();
}
