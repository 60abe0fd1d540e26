// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.net.CallParts;
import torn.omea.net.DownloadFileProtocole;

/**
 * palio.versioner-files. A version file is a zip with one entry per pool of the designer data (its rows, serialized):
 * a full file holds all rows, an update from another version the rows changed since that version's last file, and
 * the entry "deleted" with the ids gone since. Executing a file applies it to the instance's designer data.
 */
public class VersionFilesService implements Service {
	/** The pools a version file holds, each with the execution options that leave it out. */
	static final Map<String, String> POOLS = new LinkedHashMap<>();
	static {
		for (String p : "types,objects,object tags,sticky notes,pages".split(",")) POOLS.put(p, "");
		POOLS.put("privs", "ignore-privs");
		POOLS.put("roles", "ignore-roles");
		POOLS.put("pages privs", "ignore-privs");
		POOLS.put("privs roles", "ignore-privs ignore-roles");
		POOLS.put("tasks", "ignore-tasks");
		POOLS.put("tasks-groups", "ignore-tasks");
		POOLS.put("globals", "ignore-params");
		for (String p : "media,media contents,mime types".split(",")) POOLS.put(p, "ignore-media");
	}

	public String getName() { return "palio.versioner-files"; }

	/**
	 * {".create", version, diffVersion|null} (message, confirmed at once; the new file's key or the Throwable comes back
	 * as the notification), {".drop", file}, {".execute"|".source-execute", file, String[] options} (messages, confirmed
	 * when done); all but the downloads need the role versioner; and
	 * {"DOWNLOAD"|"DOWNLOAD_SOURCE", file}: its size, then DownloadFileProtocole's chunks.
	 */
	public void serve(ServerCall call) throws Exception {
		Object[] r = (Object[]) call.listen();
		Instance i = call.getInstance();
		String what = (String) r[0];
		if (what.startsWith("DOWNLOAD")) {
			byte[] bytes = file(i, what.equals("DOWNLOAD_SOURCE"), (Long) r[1])[0];
			call.say(Long.valueOf(bytes.length));
			for (int at = 0; at < bytes.length && !call.isFinished(); at += 65536)
				call.say(Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + 65536)));
			call.say(DownloadFileProtocole.END);
			return;
		}
		DataService.needs(call.getUser(), "version files", "versioner");
		if (what.equals("palio.versioner-files.create")) {
			call.say(CallParts.CONFIRMATION);
			Object result;
			try {
				result = create(i, (Long) r[1], (Long) r[2]);
			} catch (Exception e) {
				result = e;
			}
			call.notify(getName(), result);
		} else if (what.equals("palio.versioner-files.drop")) {
			TransactionContext tx = new TransactionContext(i.versioner());
			tx.getEditable(((SimplePool) i.versioner().pool("files")).getObjectId(r[1])).makeTransitory();
			tx.commit();
			files(i).remove(r[1]);
			call.say(CallParts.CONFIRMATION);
		} else if (what.endsWith("execute")) {
			execute(i.designer(), file(i, what.endsWith("source-execute"), (Long) r[1])[0], Arrays.asList((String[]) r[2]));
			call.say(CallParts.CONFIRMATION);
		} else {
			throw new OmeaException("Unknown request of " + getName() + ": " + what);
		}
	}

	/** File key -> {its bytes, the full data it was made from}, kept by the instance whose versioner holds the file. */
	@SuppressWarnings("unchecked")
	static Map<Long, byte[][]> files(Instance owner) {
		return (Map<Long, byte[][]>) owner.state.computeIfAbsent("versioner-files", k -> new ConcurrentHashMap<>());
	}

	private static byte[][] file(Instance i, boolean source, Long key) throws OmeaException {
		Instance owner = source ? i.source() : i;
		byte[][] f = owner == null ? null : files(owner).get(key);
		if (f == null) throw new OmeaException("No version file " + key + (source ? " in the source versions" : ""));
		return f;
	}

	/** Makes the full file of the version, or its update from diff, with its files row; returns the row's key. */
	static Long create(Instance i, Long version, Long diff) throws Exception {
		Store v = i.versioner(), d = i.designer();
		SimplePool versions = (SimplePool) v.pool("versions");
		Map<OmeaObjectId, OmeaObject> now = new LinkedHashMap<>();
		for (String p : POOLS.keySet()) {
			for (QueryResult r = d.select(Queries.all(d.pool(p))); r.hasNext();) {
				OmeaObject o = r.next();
				now.put(o.getId(), o);
			}
		}
		byte[] full = zip(now.values(), null), bytes = full;
		TransactionContext tx = new TransactionContext(v);
		OmeaObject f = tx.newTransitoryObject(Queries.all(v.pool("files")));
		f.makePermanent();
		f.setReference("version", v.get(versions.getObjectId(version)).getId());
		if (diff != null) {
			OmeaObject from = v.get(versions.getObjectId(diff));
			f.setReference("diff-version", from.getId());
			Long last = null;
			for (QueryResult r = v.select(Queries.refAccess(v.pool("files"), "version", from.getId())); r.hasNext();) {
				Long k = (Long) ((SimplePool.Id) r.next().getId()).getKey();
				if (files(i).containsKey(k) && (last == null || k > last)) last = k;
			}
			if (last == null) throw new OmeaException("The version " + from.getAttribute("name") + " has no file to make an update from");
			Map<OmeaObjectId, OmeaObject> old = new HashMap<>();
			for (Map.Entry<String, List> e : unzip(files(i).get(last)[1]).entrySet()) {
				for (Object o : e.getValue()) old.put(((OmeaObject) o).getId(), (OmeaObject) o);
			}
			List<OmeaObject> changed = new ArrayList<>();
			for (OmeaObject o : now.values()) {
				if (!same(o, old.remove(o.getId()))) changed.add(o);
			}
			bytes = zip(changed, new ArrayList<>(old.keySet()));
		}
		tx.commit();
		Long key = (Long) ((SimplePool.Id) f.getId()).getKey();
		files(i).put(key, new byte[][] { bytes, full });
		return key;
	}

	private static boolean same(OmeaObject a, OmeaObject b) {
		if (b == null) return false;
		OmeaPool p = a.getId().getPool();
		for (String k : p.getAttributes()) if (!Objects.deepEquals(a.getAttribute(k), b.getAttribute(k))) return false;
		for (String k : p.getReferences()) if (!Objects.equals(a.getReference(k), b.getReference(k))) return false;
		return true;
	}

	private static byte[] zip(Collection<OmeaObject> rows, ArrayList<OmeaObjectId> deleted) throws IOException {
		Map<String, ArrayList<Object>> entries = new LinkedHashMap<>();
		for (String p : POOLS.keySet()) entries.put(p, new ArrayList<>());
		for (OmeaObject o : rows) entries.get(o.getId().getPool().getId()).add(o);
		if (deleted != null) entries.put("deleted", new ArrayList<>(deleted));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, ArrayList<Object>> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				ObjectOutputStream out = new ObjectOutputStream(zip);
				out.writeObject(e.getValue());
				out.flush();
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** The entries of a version file: pool id, or "deleted", to its list. */
	private static Map<String, List> unzip(byte[] bytes) throws Exception {
		Map<String, List> entries = new LinkedHashMap<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) entries.put(e.getName(), (List) new ObjectInputStream(zip).readObject());
		}
		if (entries.isEmpty()) throw new OmeaException("Not a version file");
		return entries;
	}

	private static boolean ignored(OmeaPool pool, Collection<String> options) {
		for (String o : POOLS.get(pool.getId()).split(" ")) if (options.contains(o)) return true;
		return false;
	}

	/**
	 * Applies a version file to the designer data in one transaction: each row of the file is written over the row
	 * with its key, or made anew where there is none (references to it follow); its deleted ids go, and with
	 * delete-all every other row of its pools. Pools an option ignores stay as they are; pairs left without an end go (Store.commit takes them).
	 */
	static void execute(Store d, byte[] bytes, Collection<String> options) throws Exception {
		Map<String, List> entries = unzip(bytes);
		TransactionContext tx = new TransactionContext(d);
		Map<OmeaObjectId, OmeaObjectId> ids = new HashMap<>();
		Map<OmeaObject, OmeaObject> rows = new LinkedHashMap<>();
		List<OmeaObject> pairs = new ArrayList<>();
		for (Map.Entry<String, List> e : entries.entrySet()) {
			if (e.getKey().equals("deleted")) continue;
			OmeaPool pool = d.pool(e.getKey());
			if (!POOLS.containsKey(pool.getId())) throw new OmeaException("A version file holds no " + pool);
			if (ignored(pool, options)) continue;
			for (Object o : e.getValue()) {
				OmeaObject row = (OmeaObject) o, target;
				if (pool instanceof PairPool) {
					pairs.add(row);
					continue;
				}
				if (d.get(row.getId(), false) != null) target = tx.getEditable(row.getId());
				else (target = tx.newTransitoryObject(Queries.all(pool))).makePermanent();
				ids.put(row.getId(), target.getId());
				rows.put(row, target);
			}
		}
		Set<OmeaObjectId> kept = new HashSet<>(ids.values());
		for (Map.Entry<OmeaObject, OmeaObject> e : rows.entrySet()) {
			OmeaPool pool = e.getKey().getId().getPool();
			for (String k : pool.getAttributes()) {
				if (!Objects.deepEquals(e.getKey().getAttribute(k), e.getValue().getAttribute(k))) e.getValue().setAttribute(k, e.getKey().getAttribute(k));
			}
			for (String k : pool.getReferences()) {
				OmeaObjectId ref = e.getKey().getReference(k);
				ref = ids.getOrDefault(ref, ref);
				if (!Objects.equals(ref, e.getValue().getReference(k))) e.getValue().setReference(k, ref);
			}
		}
		for (OmeaObject row : pairs) {
			PairPool.Id id = (PairPool.Id) row.getId();
			OmeaObjectId pair = ((PairPool) id.getPool()).getObjectId(ids.getOrDefault(id.getLeft(), id.getLeft()), ids.getOrDefault(id.getRight(), id.getRight()));
			if (kept.add(pair) && d.get(pair, false) == null) tx.newTransitoryObject(Queries.is(pair)).makePermanent();
		}
		Set<OmeaObjectId> gone = new HashSet<>();
		for (Object id : entries.getOrDefault("deleted", List.of())) {
			if (!ignored(((OmeaObjectId) id).getPool(), options)) gone.add((OmeaObjectId) id);
		}
		if (options.contains("delete-all")) {
			for (String p : POOLS.keySet()) {
				if (ignored(d.pool(p), options)) continue;
				for (QueryResult r = d.select(Queries.all(d.pool(p))); r.hasNext();) gone.add(r.next().getId());
			}
		}
		gone.removeAll(kept);
		for (OmeaObjectId id : gone) {
			if (d.get(id, false) != null && !kept.contains(id)) tx.getEditable(id).makeTransitory();
		}
		tx.commit();
	}
}
