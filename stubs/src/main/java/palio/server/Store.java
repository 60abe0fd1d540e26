// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import palio.services.users.DesignerUser;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.core.std.StdObject;
import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionNotice;

/**
 * The data of one object service of an instance, in memory: rows by id per pool. It is an OmeaContext, so server code
 * reads it with get/select and edits it with a TransactionContext, exactly as a designer does; every commit writes the
 * designer-history rows (designer data only) and pushes the TransactionNotice to the instance's clients.
 */
public class Store implements OmeaContext {
	private final Instance instance;
	private final String service;
	private final OmeaMetaData metaData;
	private final Map<OmeaPool, Map<OmeaObjectId, StdObject>> rows = new HashMap<>();
	private final List<ContextListener> listeners = new CopyOnWriteArrayList<>();
	private long keys, version;
	volatile boolean seeding;

	Store(Instance instance, String service, OmeaMetaData metaData) {
		this.instance = instance;
		this.service = service;
		this.metaData = metaData;
	}

	public String getService() { return service; }

	public OmeaPool pool(String id) {
		OmeaPool p = metaData.getPool(id);
		if (p == null) throw new IllegalArgumentException("No pool " + id + " in " + service);
		return p;
	}

	private Map<OmeaObjectId, StdObject> table(OmeaPool pool) { return rows.computeIfAbsent(pool, p -> new LinkedHashMap<>()); }
	private StdObject row(OmeaObjectId id) { return table(id.getPool()).get(id); }
	private static StdObject copy(StdObject o) {
		StdObject c = new StdObject(o.getId(), o.getValues());
		c.setVersion(o.getVersion());
		return c;
	}

	public OmeaObject get(OmeaObjectId id) throws OmeaException {
		OmeaObject o = get(id, false);
		if (o == null) throw OmeaErrors.objectDoesNotExist(id);
		return o;
	}

	/** A copy of the row, or null. */
	public synchronized OmeaObject get(OmeaObjectId id, boolean lock) {
		StdObject o = row(id);
		return o == null ? null : copy(o);
	}

	public OmeaObject getCached(OmeaObjectId id) throws torn.omea.framework.errors.OmeaObjectDoesNotExistException {
		OmeaObject o = get(id, false);
		if (o == null) throw OmeaErrors.objectDoesNotExist(id);
		return o;
	}

	public QueryResult select(Query query) throws OmeaException { return select(query, Integer.MAX_VALUE); }

	/** Copies of the matching rows, at most limit. */
	public synchronized QueryResult select(Query query, int limit) throws OmeaException {
		List<StdObject> found = new ArrayList<>();
		OmeaObjectId only = Queries.idOf(query);
		Collection<StdObject> scan = only == null ? table(query.getPool()).values() : row(only) == null ? List.of() : List.of(row(only));
		for (StdObject o : scan) {
			if (found.size() >= limit) break;
			if (query.matches(this, o.getId())) found.add(copy(o));
		}
		return QueryResult.of(found);
	}


	public TransactionNotice commit(Collection<? extends OmeaObject> created, Map<OmeaObjectId, Map<String, Object>> changes, Collection<OmeaObjectId> deleted) throws OmeaException {
		return commit(created, changes, deleted, null);
	}

	/**
	 * Applies a transaction atomically: created objects with a negative key get a new key (references to them are
	 * rewritten), changed values are merged, deleted rows removed with the pairs naming them. The notice goes to every client but except.
	 */
	public synchronized TransactionNotice commit(Collection<? extends OmeaObject> created, Map<OmeaObjectId, Map<String, Object>> changes, Collection<OmeaObjectId> deleted, Object except) throws OmeaException {
		TransactionNotice notice = new TransactionNotice(++version);
		Map<OmeaObjectId, OmeaObjectId> ids = notice.getNewIds();
		for (OmeaObject o : created) {
			if (o.getId() instanceof SimplePool.Id && (Long) ((SimplePool.Id) o.getId()).getKey() < 0) ids.put(o.getId(), ((SimplePool) o.getId().getPool()).getObjectId(++keys));
		}
		Map<OmeaObjectId, StdObject> news = new LinkedHashMap<>();
		for (OmeaObject o : created) {
			Map<String, Object> values = remapAll(((StdObject) o).getValues(), ids);
			OmeaObjectId id = (OmeaObjectId) remap(o.getId(), ids);
			if (id instanceof PairPool.Id) {
				PairPool p = (PairPool) id.getPool();
				id = p.getObjectId((OmeaObjectId) values.get(p.getLeftReference()), (OmeaObjectId) values.get(p.getRightReference()));
			}
			if (metaData.getPool(id.getPool().getId()) != id.getPool()) throw new OmeaException("No pool " + id.getPool() + " in " + service);
			if (row(id) != null || news.containsKey(id)) throw new OmeaException("Already exists: " + id.getPool().getId() + " " + id);
			if (id.getPool().isAttribute("create-date") && values.get("create-date") == null) values.put("create-date", new Timestamp(System.currentTimeMillis()));
			news.put(id, new StdObject(id, values));
		}
		for (OmeaObjectId id : changes.keySet()) {
			if (row(id) == null) throw OmeaErrors.objectDoesNotExist(id);
		}
		Set<OmeaObjectId> gone = new LinkedHashSet<>(deleted);
		for (OmeaObjectId id : deleted) {
			if (row(id) == null) throw OmeaErrors.objectDoesNotExist(id);
			for (OmeaPool p : metaData.getPools()) {
				if (!(p instanceof PairPool)) continue;
				for (OmeaObjectId pair : table(p).keySet()) {
					// a pair naming a deleted row goes with it
					if (id.equals(((PairPool.Id) pair).getLeft()) || id.equals(((PairPool.Id) pair).getRight())) gone.add(pair);
				}
			}
		}
		for (StdObject o : news.values()) {
			if (o.getId().getPool().getId().equals("objects") && o.getReference("tag") == null && metaData.getPool("object tags") != null) {
				// an object's source lives in its tag row
				SimplePool tags = (SimplePool) pool("object tags");
				StdObject tag = new StdObject(tags.getObjectId(++keys), Map.of("content", ""));
				table(tags).put(tag.getId(), tag);
				done(notice, tag, "insert");
				o.getValues().put("tag", tag.getId());
			}
			table(o.getId().getPool()).put(o.getId(), o);
			done(notice, o, "insert");
		}
		for (Map.Entry<OmeaObjectId, Map<String, Object>> c : changes.entrySet()) {
			StdObject o = row(c.getKey());
			o.getValues().putAll(remapAll(c.getValue(), ids));
			done(notice, o, "update");
		}
		for (OmeaObjectId id : gone) {
			table(id.getPool()).remove(id);
			notice.deleted(id);
			history(notice, id, "delete");
		}
		for (ContextListener l : listeners) l.transactionCommited(notice);
		instance.broadcast(service, notice, except);
		for (Instance i : instance.getServer().getInstances()) {
			if (this == instance.versioner() && i.source() == instance) i.broadcast("palio.versioner-source-sql", notice, null);
		}
		return notice;
	}

	private void done(TransactionNotice notice, StdObject o, String operation) {
		o.setVersion(notice.getVersion());
		notice.changed(copy(o));
		history(notice, o.getId(), operation);
	}

	/** A designer-history row for the operation, by the calling designer user (null for the admin or the server). */
	private void history(TransactionNotice notice, OmeaObjectId id, String operation) {
		OmeaPool h = metaData.getPool("designer-history");
		if (h == null || seeding || id.getPool() == h) return;
		Map<String, Object> v = new HashMap<>();
		v.put("operationDate", new Timestamp(System.currentTimeMillis()));
		v.put("operationType", operation);
		v.put("objectPool", id.getPool().getId());
		v.put("objectID", id.toString());
		ServerCall call = ServerCall.current();
		if (call != null && call.getUser() instanceof DesignerUser) v.put("user", ((SimplePool) pool("designer-users")).getObjectId(((DesignerUser) call.getUser()).getId()));
		StdObject row = new StdObject(((SimplePool) h).getObjectId(++keys), v);
		row.setVersion(notice.getVersion());
		table(h).put(row.getId(), row);
		notice.changed(copy(row));
	}

	private static Object remap(Object v, Map<OmeaObjectId, OmeaObjectId> ids) {
		if (v instanceof PairPool.Id) {
			PairPool.Id p = (PairPool.Id) v;
			return ((PairPool) p.getPool()).getObjectId((OmeaObjectId) remap(p.getLeft(), ids), (OmeaObjectId) remap(p.getRight(), ids));
		}
		return v instanceof OmeaObjectId && ids.containsKey(v) ? ids.get(v) : v;
	}

	private static Map<String, Object> remapAll(Map<String, Object> values, Map<OmeaObjectId, OmeaObjectId> ids) {
		Map<String, Object> m = new HashMap<>();
		values.forEach((k, v) -> m.put(k, remap(v, ids)));
		return m;
	}

	public OmeaMetaData getMetaData() { return metaData; }
	public void addContextListener(ContextListener l) { listeners.add(l); }
	public void removeContextListener(ContextListener l) { listeners.remove(l); }
}
