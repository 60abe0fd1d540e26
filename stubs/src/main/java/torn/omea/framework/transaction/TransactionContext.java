// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.transaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.core.std.StdObject;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;

/** Local overlay of edited copies, new and deleted objects over a context; commit sends them as one transaction. */
public class TransactionContext implements EditableContext {
	private static final AtomicLong temporaryKeys = new AtomicLong();

	private final OmeaContext context;
	private final Map<OmeaObjectId, Editable> edits = new LinkedHashMap<>();
	private final Map<OmeaObjectId, Map<String, Object>> changes = new HashMap<>();
	private final Set<OmeaObjectId> fresh = new LinkedHashSet<>(), created = new LinkedHashSet<>(), deleted = new LinkedHashSet<>();
	private final List<EditableContextListener> listeners = new CopyOnWriteArrayList<>();

	public TransactionContext(OmeaContext context) { this.context = context; }

	public OmeaContext getContext() { return context; }

	public synchronized OmeaObject getEditable(OmeaObjectId id) throws OmeaException {
		Editable e = edits.get(id);
		if (e == null) {
			OmeaObject o = context.get(id);
			edits.put(id, e = new Editable(this, id, ((StdObject) o).getValues()));
		}
		return e;
	}

	public synchronized OmeaObject newTransitoryObject(Query query) throws OmeaException {
		OmeaObjectId id = Queries.idOf(query);
		OmeaPool pool = query.getPool();
		Map<String, Object> values = new HashMap<>();
		if (id instanceof PairPool.Id) {
			values.put(((PairPool) pool).getLeftReference(), ((PairPool.Id) id).getLeft());
			values.put(((PairPool) pool).getRightReference(), ((PairPool.Id) id).getRight());
		} else if (id == null) {
			if (!(pool instanceof SimplePool)) throw new OmeaException("A new " + pool + " object needs its id: use Queries.is(id)");
			id = ((SimplePool) pool).getObjectId(-temporaryKeys.incrementAndGet());
		}
		Editable e = new Editable(this, id, values);
		edits.put(id, e);
		fresh.add(id);
		return e;
	}

	public void commitChanges() throws OmeaException { commit(); }
	public void cancelChanges() { rollback(); }

	/** Sends the changes as one transaction; new objects then carry the ids the server gave them. */
	public void commit() throws OmeaException {
		List<StdObject> newRows = new ArrayList<>();
		Map<OmeaObjectId, Map<String, Object>> changed = new HashMap<>();
		List<OmeaObjectId> removed;
		List<Editable> objects;
		synchronized (this) {
			for (OmeaObjectId id : created) newRows.add(new StdObject(id, edits.get(id).getValues()));
			for (Map.Entry<OmeaObjectId, Map<String, Object>> c : changes.entrySet()) {
				if (!fresh.contains(c.getKey()) && !deleted.contains(c.getKey())) changed.put(c.getKey(), new HashMap<>(c.getValue()));
			}
			removed = new ArrayList<>(deleted);
			objects = new ArrayList<>(edits.values());
		}
		try {
			if (!newRows.isEmpty() || !changed.isEmpty() || !removed.isEmpty()) {
				TransactionNotice notice = context.commit(newRows, changed, removed);
				for (Editable e : objects) {
					OmeaObjectId id = notice.getNewIds().get(e.getId());
					if (id != null) e.moveTo(id);
				}
			}
		} catch (OmeaException ex) {
			for (EditableContextListener l : listeners) l.errorOccured(this, ex);
			throw ex;
		}
		clear();
		for (EditableContextListener l : listeners) l.changesCommited(this);
		for (EditableContextListener l : listeners) l.stateChanged(this);
	}

	public void rollback() {
		clear();
		for (EditableContextListener l : listeners) l.changesCanceled(this);
		for (EditableContextListener l : listeners) l.stateChanged(this);
	}

	private synchronized void clear() {
		for (Editable e : edits.values()) e.owner = null;
		edits.clear();
		changes.clear();
		fresh.clear();
		created.clear();
		deleted.clear();
	}

	public void addEditableContextListener(EditableContextListener l) { listeners.add(l); }
	public void removeEditableContextListener(EditableContextListener l) { listeners.remove(l); }

	private void modified(Editable e, String name, Object value) {
		OmeaObjectId id = e.getId();
		synchronized (this) {
			if (name == null) {
				if (value == Boolean.TRUE) {
					deleted.remove(id);
					if (fresh.contains(id)) created.add(id);
				} else if (!created.remove(id) && !fresh.contains(id)) {
					deleted.add(id);
				}
			} else {
				e.getValues().put(name, value);
				changes.computeIfAbsent(id, k -> new HashMap<>()).put(name, value);
			}
		}
		for (EditableContextListener l : listeners) l.objectChanged(this, id);
		for (EditableContextListener l : listeners) l.stateChanged(this);
	}

	/** An edited copy: setters record the change in its context. */
	private static class Editable extends StdObject {
		private transient TransactionContext owner;

		Editable(TransactionContext owner, OmeaObjectId id, Map<String, Object> values) {
			super(id, values);
			this.owner = owner;
		}

		void moveTo(OmeaObjectId newId) { id = newId; }

		private TransactionContext owner() {
			if (owner == null) throw new IllegalStateException("object " + id + " is no longer edited: its transaction ended");
			return owner;
		}

		public void setAttribute(String name, Object value) { owner().modified(this, name, value); }
		public void setReference(String name, OmeaObjectId value) { owner().modified(this, name, value); }
		public void makePermanent() { owner().modified(this, null, Boolean.TRUE); }
		public void makeTransitory() { owner().modified(this, null, Boolean.FALSE); }
	}
}
