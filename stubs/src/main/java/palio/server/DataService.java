// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import palio.services.users.DesignerUser;
import palio.services.users.PalioUser;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;

/** An object data service (palio.designer-sql, palio.versioner-sql, palio.versioner-source-sql): select and commit. */
public class DataService implements Service {
	private final String name;

	public DataService(String name) { this.name = name; }

	public String getName() { return name; }

	/** {"select", Query, Integer limit} -> ArrayList of rows; {"commit", created, changes, deleted} -> TransactionNotice. */
	public void serve(ServerCall call) throws Exception {
		Object[] r = (Object[]) call.listen();
		Store store = call.getInstance().store(name);
		if ("select".equals(r[0])) {
			ArrayList<OmeaObject> rows = new ArrayList<>();
			QueryResult q = store.select((Query) r[1], (Integer) r[2]);
			while (q.hasNext()) rows.add(q.next());
			call.say(rows);
		} else if ("commit".equals(r[0]) && name.equals("palio.versioner-source-sql")) {
			throw new OmeaException("The source versions are read only");
		} else if ("commit".equals(r[0])) {
			mayWrite(call.getUser(), (Collection<OmeaObject>) r[1], (Map<OmeaObjectId, ?>) r[2], (Collection<OmeaObjectId>) r[3]);
			call.say(store.commit((Collection) r[1], (Map) r[2], (Collection) r[3], call.connection));
		} else {
			throw new OmeaException("Unknown request of " + name + ": " + r[0]);
		}
	}

	/** A designer user writes the designer data with the designer role (tasks and their groups also with task-manager), the versions with versioner. */
	private void mayWrite(PalioUser user, Collection<OmeaObject> created, Map<OmeaObjectId, ?> changes, Collection<OmeaObjectId> deleted) throws OmeaException {
		List<OmeaObjectId> ids = new ArrayList<>(changes.keySet());
		ids.addAll(deleted);
		for (OmeaObject o : created) ids.add(o.getId());
		for (OmeaObjectId id : ids) {
			String pool = id.getPool().getId();
			String[] roles = name.equals("palio.versioner-sql") ? new String[] { "versioner" }
				: pool.startsWith("tasks") ? new String[] { "designer", "task-manager" } : new String[] { "designer" };
			needs(user, pool, roles);
		}
	}

	/** Refuses a designer user who has none of the roles to change what; the administrator passes. */
	static void needs(PalioUser user, String what, String... roles) throws OmeaException {
		if (user instanceof DesignerUser && !((DesignerUser) user).hasAnyRole(roles))
			throw new OmeaException("User " + ((DesignerUser) user).getLogin() + " may not change " + what + ": that needs the role " + String.join(" or ", roles));
	}
}
