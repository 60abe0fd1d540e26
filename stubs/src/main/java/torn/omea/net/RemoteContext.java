// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.StdObject;
import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionNotice;

/**
 * Client view of one object service: a cache of the rows it has read, filled by select and get, kept current by the
 * server's transaction notices. Requests: {"select", Query, Integer limit} -> ArrayList of StdObject;
 * {"commit", created, changes, deleted} -> TransactionNotice.
 */
public class RemoteContext implements OmeaContext, NotificationConsumer {
	private final OmeaMetaData metaData;
	private final String service;
	private final Map<OmeaObjectId, StdObject> cache = new ConcurrentHashMap<>();
	/** Ids known missing, with the commit version of their deletion (0 = unknown). */
	private final Map<OmeaObjectId, Long> missing = new ConcurrentHashMap<>();
	private final List<ContextListener> listeners = new CopyOnWriteArrayList<>();
	private volatile GenericClient client;
	private volatile boolean interrupted;

	public RemoteContext(OmeaMetaData metaData, String service) {
		this.metaData = metaData;
		this.service = service;
	}

	/** Subscribes to the service's notices and fires contextOpened. */
	public void connect(Client c) {
		disconnect();
		cache.clear();
		missing.clear();
		client = (GenericClient) c;
		client.setReaderForService(service, this);
		for (ContextListener l : listeners) l.contextOpened();
	}

	public void disconnect() {
		GenericClient c = client;
		if (c == null) return;
		client = null;
		c.setReaderForService(service, null);
		for (ContextListener l : listeners) l.contextClosed();
	}

	public boolean isConnected() { return client != null; }

	private Object request(Object[] request) throws OmeaException {
		GenericClient c = client;
		if (c == null) throw OmeaErrors.contextNotConnected();
		return CallCases.query(c, service, request).call();
	}

	public OmeaObject get(OmeaObjectId id) throws OmeaException {
		OmeaObject o = get(id, false);
		if (o == null) throw OmeaErrors.objectDoesNotExist(id);
		return o;
	}

	public OmeaObject get(OmeaObjectId id, boolean lock) throws OmeaException {
		StdObject o = cache.get(id);
		if (o != null || missing.containsKey(id)) return o;
		QueryResult r = select(Queries.is(id), 1);
		if (r.hasNext()) return r.next();
		remove(id, 0);
		return null;
	}

	public OmeaObject getCached(OmeaObjectId id) throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException {
		StdObject o = cache.get(id);
		if (o != null) return o;
		if (missing.containsKey(id)) throw OmeaErrors.objectDoesNotExist(id);
		throw new OmeaObjectUnavailableException("Not loaded yet: " + id.getPool().getId() + " " + id);
	}

	public QueryResult select(Query query) throws OmeaException { return select(query, Integer.MAX_VALUE); }

	public QueryResult select(Query query, int limit) throws OmeaException {
		List<StdObject> rows = (List<StdObject>) request(new Object[] { "select", query, limit });
		for (StdObject o : rows) put(o);
		return QueryResult.of(rows);
	}


	public TransactionNotice commit(Collection<? extends OmeaObject> created, Map<OmeaObjectId, Map<String, Object>> changes, Collection<OmeaObjectId> deleted) throws OmeaException {
		TransactionNotice notice = (TransactionNotice) request(new Object[] { "commit", new ArrayList<>(created), changes, new ArrayList<>(deleted) });
		consumeNotification(notice);
		return notice;
	}

	/** Replies and notices may arrive out of order: an older state never replaces a newer one. */
	private synchronized void put(StdObject o) {
		StdObject old = cache.get(o.getId());
		Long gone = missing.get(o.getId());
		if ((old == null || old.getVersion() <= o.getVersion()) && (gone == null || gone <= o.getVersion())) {
			cache.put(o.getId(), o);
			missing.remove(o.getId());
		}
	}

	private synchronized void remove(OmeaObjectId id, long version) {
		StdObject old = cache.get(id);
		if (old == null || old.getVersion() <= version) {
			cache.remove(id);
			missing.put(id, version);
		}
	}

	public OmeaMetaData getMetaData() { return metaData; }
	public void addContextListener(ContextListener l) { listeners.add(l); }
	public void removeContextListener(ContextListener l) { listeners.remove(l); }

	public void subscriptionStarted() {
		if (!interrupted) return;
		interrupted = false;
		cache.clear();
		missing.clear();
		for (ContextListener l : listeners) l.contextOpened();
	}

	public void subscriptionStoped() { interrupted = true; }

	/** A transaction notice (own or pushed by the server): refresh the cache and tell the listeners. */
	public void consumeNotification(Object message) {
		if (!(message instanceof TransactionNotice)) return;
		TransactionNotice notice = (TransactionNotice) message;
		for (StdObject o : notice.getRows()) put(o);
		for (Object id : notice.getDeletedObjects()) remove((OmeaObjectId) id, notice.getVersion());
		for (ContextListener l : listeners) {
			try {
				l.transactionCommited(notice);
			} catch (RuntimeException e) {
				Logger.getLogger("torn.omea").log(Level.WARNING, "context listener failed", e);
			}
		}
	}
}
