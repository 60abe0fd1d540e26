// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.OmeaPoolSpace;

/**
 * The ids a server query returns, loaded in the background. Reloads on setFilter, refresh, contextOpened and
 * every committed transaction touching its pool.
 */
public class SimpleSetModel extends AbstractSetModel<OmeaObjectId> implements OmeaObjectSetModel, ContextListener {
	private final OmeaContext context;
	private final OmeaPool pool;
	private final AtomicInteger generation = new AtomicInteger();
	private volatile Query filter;
	private volatile boolean closed;

	public SimpleSetModel(OmeaContext context, Query query) {
		this.context = context;
		this.pool = query.getPool();
		this.space = new OmeaPoolSpace(pool);
		this.filter = query;
		context.addContextListener(this);
		load();
	}

	/** The paging hints (rows, background, batch) are accepted; the whole result is loaded. */
	public SimpleSetModel(OmeaContext context, Query query, int rows, boolean background, int batch) {
		this(context, query);
	}

	public OmeaPool getPool() { return pool; }
	public OmeaContext getContext() { return context; }

	public void setFilter(Query query) {
		filter = query;
		load();
	}

	public void setEmptyFilter() {
		filter = null;
		load();
	}

	public void refresh() { load(); }

	private void load() {
		final int g = generation.incrementAndGet();
		final Query q = filter;
		if (closed) { // the session logged off: a load under way is dropped, none is asked for until it logs on again
			setTransfer(false, null);
			return;
		}
		if (q == null) {
			setObjects(Collections.emptySet());
			setTransfer(false, null);
			return;
		}
		setTransfer(true, null);
		final List<OmeaObjectId> found = Collections.synchronizedList(new ArrayList<>());
		QueryMonitor monitor = new QueryMonitor() {
			public void performObject(OmeaObject o) { found.add(o.getId()); }
			public void queryError(OmeaException e) { finish(g, null, e); }
			public void queryCompleted() { finish(g, found, null); }
		};
		try {
			context.selectLater(q, monitor);
		} catch (RuntimeException e) {
			finish(g, null, e);
		}
	}

	private synchronized void finish(int g, List<OmeaObjectId> found, Throwable error) {
		if (g != generation.get()) return;
		if (found != null) setObjects(new ArrayList<>(found));
		setTransfer(false, error);
	}

	public void transactionCommited(TransactionNotice n) {
		for (Object id : n.getChangedObjects()) if (inPool(id)) { load(); return; }
		for (Object id : n.getDeletedObjects()) if (inPool(id)) { load(); return; }
	}

	private boolean inPool(Object id) { return space.contains(id); }

	public void contextOpened() {
		closed = false;
		load();
	}
	public void contextClosed() {
		closed = true;
		load();
	}
}
