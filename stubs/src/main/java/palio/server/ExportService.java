// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import palio.services.users.AdminUser;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.core.std.StdObject;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.net.CallParts;

/**
 * palio.admin-export (ExportConsole, admin only): "…dump" writes the instance's designer data to
 * export-dir/instance.dump on the server (Java serialization of its rows), {"…upload", file} adds the rows of such a
 * file, "…truncate" deletes the designer data, {"…truncate-upload", file} replaces it. The designer users, their roles
 * and the history are kept. Each answers CONFIRMATION.
 */
public class ExportService implements Service {
	private static final Set<String> KEPT = Set.of("designer-users", "designer-roles", "designer-users roles", "designer-history");

	public String getName() { return "palio.admin-export"; }

	public void serve(ServerCall call) throws Exception {
		Object r = call.listen();
		if (!(call.getUser() instanceof AdminUser)) throw new OmeaException("Only the administrator may export or import the designer data");
		Object[] a = r instanceof Object[] ? (Object[]) r : new Object[] { r, null };
		Store store = call.getInstance().designer();
		if ("palio.admin-export.dump".equals(a[0])) {
			File file = new File(call.getServer().option("export-dir", "."), call.getInstance().getName() + ".dump");
			ArrayList<OmeaObject> rows = new ArrayList<>();
			for (OmeaPool pool : pools(store)) {
				QueryResult q = store.select(Queries.all(pool));
				while (q.hasNext()) rows.add(q.next());
			}
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
				out.writeObject(rows);
			}
			System.out.println("Designer data of " + call.getInstance().getName() + " dumped to " + file.getCanonicalPath());
		} else if ("palio.admin-export.truncate".equals(a[0])) {
			load(store, null, true);
		} else if ("palio.admin-export.upload".equals(a[0]) || "palio.admin-export.truncate-upload".equals(a[0])) {
			List<StdObject> rows;
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream((String) a[1]))) {
				rows = (List<StdObject>) in.readObject();
			}
			load(store, rows, a[0].toString().endsWith("truncate-upload"));
		} else {
			throw new OmeaException("Unknown palio.admin-export request: " + a[0]);
		}
		call.say(CallParts.CONFIRMATION);
	}

	private static List<OmeaPool> pools(Store store) {
		List<OmeaPool> pools = new ArrayList<>();
		for (OmeaPool p : store.getMetaData().getPools()) {
			if (!KEPT.contains(p.getId())) pools.add(p);
		}
		return pools;
	}

	/** One transaction: deletes the designer data if truncate, then adds the rows with new keys, references following. */
	private static void load(Store store, List<StdObject> rows, boolean truncate) throws OmeaException {
		TransactionContext tx = new TransactionContext(store);
		if (truncate) {
			for (OmeaPool pool : pools(store)) {
				QueryResult q = store.select(Queries.all(pool));
				while (q.hasNext()) tx.getEditable(q.next().getId()).makeTransitory();
			}
		}
		Map<Object, Object> ids = new HashMap<>();
		for (StdObject row : rows == null ? List.<StdObject>of() : rows) {
			if (row.getId() instanceof SimplePool.Id) {
				OmeaObject o = tx.newTransitoryObject(Queries.all(row.getId().getPool()));
				o.makePermanent();
				ids.put(row.getId(), o.getId());
			}
		}
		for (StdObject row : rows == null ? List.<StdObject>of() : rows) {
			if (row.getId() instanceof PairPool.Id) {
				PairPool.Id id = (PairPool.Id) row.getId();
				OmeaObjectId left = (OmeaObjectId) ids.getOrDefault(id.getLeft(), id.getLeft());
				OmeaObjectId right = (OmeaObjectId) ids.getOrDefault(id.getRight(), id.getRight());
				tx.newTransitoryObject(Queries.is(((PairPool) id.getPool()).getObjectId(left, right))).makePermanent();
			} else {
				OmeaObject o = tx.getEditable((OmeaObjectId) ids.get(row.getId()));
				row.getValues().forEach((k, v) -> o.setAttribute(k, ids.getOrDefault(v, v)));
			}
		}
		tx.commit();
	}
}
