// Stand-in for the maker's library class, written from its callers here.
package palio.application.session;

import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.net.Client;
import torn.omea.net.RemoteContext;

/** Data view of one object service of a session: one context (reconnected on connect) and its shared editable context. */
public class OmeaEnvironment {
	protected CommonsSession session;
	private final OmeaMetaData metaData;
	private final RemoteContext context;
	private final TransactionContext sharedLocalContext;
	private final Map<String, OmeaObjectSetModel> all = new HashMap<>();

	public OmeaEnvironment(OmeaMetaData metaData, String service, CommonsSession session) {
		this.metaData = metaData;
		this.session = session;
		this.context = new RemoteContext(metaData, service);
		this.sharedLocalContext = new TransactionContext(context);
	}

	public CommonsSession getSession() { return session; }
	public OmeaContext context() { return context; }
	public EditableContext sharedLocalContext() { return sharedLocalContext; }

	public OmeaPool pool(String id) { return metaData.getPool(id); }

	/** Live set of every object of the pool, one per pool. */
	public synchronized OmeaObjectSetModel all(String id) {
		return all.computeIfAbsent(id, k -> new SimpleSetModel(context(), Queries.all(pool(k))));
	}

	public void connect(Client client) { context.connect(client); }

	public void disconnect() {
		sharedLocalContext.rollback();
		context.disconnect();
	}
}
