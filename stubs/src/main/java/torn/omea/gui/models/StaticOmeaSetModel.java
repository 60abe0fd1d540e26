// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.OmeaPoolSpace;

/** Ids of one pool filled by the client, which also reports the loading state; deleted objects drop out. */
public class StaticOmeaSetModel extends StaticSetModel<OmeaObjectId> implements OmeaObjectSetModel {
	private final OmeaContext context;
	private final OmeaPool pool;

	public StaticOmeaSetModel(OmeaContext context, String poolName) {
		super(null);
		this.context = context;
		this.pool = context.getMetaData().getPool(poolName);
		this.space = new OmeaPoolSpace(pool);
		context.addContextListener(new ContextListener() {
			public void transactionCommited(TransactionNotice n) {
				Set<OmeaObjectId> s = new LinkedHashSet<>(getObjects());
				if (s.removeAll(n.getDeletedObjects())) setObjects(s);
			}
			public void contextClosed() {}
			public void contextOpened() {}
		});
	}

	public OmeaPool getPool() { return pool; }
	public OmeaContext getContext() { return context; }

	public void setContent(Collection items) { setObjects(items); }
	public void setEmptyContent() { setObjects(Collections.emptySet()); }
	public void transferStarted() { setTransfer(true, null); }
	public void transferCompleted() { setTransfer(false, getTransferError()); }
	public void transferFailed() { setTransfer(false, getTransferError()); }
	public void transferError(OmeaException e) { setTransfer(isTransferring(), e); }
}
