// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core;

import java.util.Collection;
import java.util.Map;

import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.utils.Threads;

/** View of one object service: the client's cache of the server data, or the server's store itself. */
public interface OmeaContext {
	/** The object, fetched if needed; OmeaObjectDoesNotExistException when missing. */
	OmeaObject get(OmeaObjectId id) throws OmeaException;
	/** The object, or null when missing (the flag is ignored). */
	OmeaObject get(OmeaObjectId id, boolean lock) throws OmeaException;
	/** The object from the cache only: Unavailable when not loaded, DoesNotExist when known missing. */
	OmeaObject getCached(OmeaObjectId id) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException;
	QueryResult select(Query query) throws OmeaException;
	QueryResult select(Query query, int limit) throws OmeaException;
	/** Runs the query in the background: performObject per object, then queryCompleted or queryError. */
	default void selectLater(Query query, QueryMonitor monitor) {
		Threads.startAsynchronous("select", true, () -> {
			try {
				QueryResult r = select(query);
				while (r.hasNext()) monitor.performObject(r.next());
				monitor.queryCompleted();
			} catch (OmeaException e) {
				monitor.queryError(e);
			}
		});
	}
	/** Applies one transaction: created objects (new keys are negative), changed values by id, deleted ids. */
	TransactionNotice commit(Collection<? extends OmeaObject> created, Map<OmeaObjectId, Map<String, Object>> changes, Collection<OmeaObjectId> deleted) throws OmeaException;
	OmeaMetaData getMetaData();
	void addContextListener(ContextListener l);
	void removeContextListener(ContextListener l);
}
