// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.functions.AccessionTracer;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.models.AbstractModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ResultUnavailableException;

/**
 * An Omea function as an ObjectFunctionModel: evaluated from the context's cache; on a miss the missing objects are
 * loaded in the background (ResultUnavailableException meanwhile) and a change is fired when they arrive. It also
 * fires after every committed transaction and when its set changes.
 */
public class OmeaToFunctionBridge extends AbstractModel implements ObjectFunctionModel<OmeaObjectId, Object> {
	private final OmeaContext context;
	private final OmeaFunctionModel function;
	private final Loader loader;

	public OmeaToFunctionBridge(ObjectSetModel set, OmeaContext context, OmeaFunctionModel function) {
		this(set, context, function, false);
	}

	public OmeaToFunctionBridge(ObjectSetModel set, OmeaContext context, OmeaFunctionModel function, boolean unused) {
		this.context = context;
		this.function = function;
		this.loader = Loader.of(context);
		dependOn(loader);
		if (set != null) dependOn(set);
	}

	public Object getResult(OmeaObjectId id) throws ResultUnavailableException {
		if (id == null) return null;
		AccessionTracer tracer = new AccessionTracer();
		try {
			return function.getCachedResult(context, id, tracer);
		} catch (OmeaObjectDoesNotExistException e) {
			return null;
		} catch (OmeaObjectUnavailableException e) {
			List<OmeaObjectId> missing = new ArrayList<>(tracer.getMissing());
			if (missing.isEmpty()) missing.add(id);
			if (loader.load(missing)) throw new ResultUnavailableException();
			return null; // loaded already, still not there: the object is gone
		}
	}

	/** One per context: loads missing objects on a background thread and tells the bridges. */
	static final class Loader extends AbstractModel implements ContextListener {
		private static final Map<OmeaContext, Loader> loaders = new HashMap<>();
		private final OmeaContext context;
		private final Map<OmeaObjectId, Boolean> loaded = new ConcurrentHashMap<>(); // false while loading
		private final AtomicInteger queued = new AtomicInteger();
		private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "omea-loader");
			t.setDaemon(true);
			return t;
		});

		static synchronized Loader of(OmeaContext c) { return loaders.computeIfAbsent(c, Loader::new); }

		private Loader(OmeaContext context) {
			this.context = context;
			context.addContextListener(this);
		}

		/** Queues the ids not loaded yet; false when all were loaded already. */
		boolean load(Collection<OmeaObjectId> ids) {
			boolean waiting = false;
			for (OmeaObjectId id : ids) {
				Boolean state = loaded.putIfAbsent(id, Boolean.FALSE);
				if (state == null) {
					if (queued.getAndIncrement() == 0) setTransfer(true, null);
					worker.execute(() -> fetch(id));
				}
				waiting |= state == null || !state;
			}
			return waiting;
		}

		private void fetch(OmeaObjectId id) {
			try {
				context.get(id, false);
			} catch (Exception e) {
				// the value stays null
			}
			loaded.replace(id, Boolean.TRUE);
			int left = queued.decrementAndGet();
			if (left == 0) setTransfer(false, null);
			if (left % 20 == 0) fireChanged();
		}

		public void transactionCommited(TransactionNotice n) {
			loaded.keySet().removeAll(n.getChangedObjects());
			loaded.keySet().removeAll(n.getDeletedObjects());
			fireChanged();
		}

		public void contextOpened() {
			loaded.clear();
			fireChanged();
		}

		public void contextClosed() { fireChanged(); }
	}
}
