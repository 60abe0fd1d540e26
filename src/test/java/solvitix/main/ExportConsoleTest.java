package solvitix.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import palio.server.Server;
import palio.server.Store;
import palio.services.designer.PalioMetaData;
import palio.services.users.DesignerUser;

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

/** ExportConsole against the server stand-in, which it always reaches on port 5465. */
class ExportConsoleTest
{
	static Server server;
	static Store store;
	static File dir;

	@BeforeAll
	static void start() throws Exception
	{
		dir = Files.createTempDirectory("export").toFile();
		server = new Server("port=5465", "instances=demo", "export-dir=" + dir, "user=jan:jan1:Jan Kowalski:designer");
		server.start();
		store = server.instance("demo").designer();
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	static OmeaObject create(TransactionContext tx, String pool, Object... values) throws Exception
	{
		OmeaObject o = tx.newTransitoryObject(Queries.all(store.pool(pool)));
		o.makePermanent();
		for (int i = 0; i < values.length; i += 2)
			o.setAttribute((String) values[i], values[i + 1]);
		return o;
	}

	static void pair(TransactionContext tx, String pool, OmeaObjectId left, OmeaObjectId right) throws Exception
	{
		tx.newTransitoryObject(Queries.is(((PairPool) store.pool(pool)).getObjectId(left, right))).makePermanent();
	}

	/** A row as text, with what its references lead to in place of keys (designer users, which stay, by key). */
	static String text(OmeaObjectId id) throws Exception
	{
		if (id == null || id.getPool().getId().equals("designer-users"))
			return String.valueOf(id);
		if (id instanceof PairPool.Id)
			return "(" + text(((PairPool.Id) id).getLeft()) + ", " + text(((PairPool.Id) id).getRight()) + ")";
		Map<String, Object> values = new TreeMap<String, Object>(((StdObject) store.get(id)).getValues());
		for (Map.Entry<String, Object> e : values.entrySet())
			if (e.getValue() instanceof OmeaObjectId)
				e.setValue(text((OmeaObjectId) e.getValue()));
		return values.toString();
	}

	/** The designer data the console handles: every pool but the users, their roles and the history. */
	static List<String> data() throws Exception
	{
		List<String> rows = new ArrayList<String>();
		for (Object p : PalioMetaData.getInstance().getPools())
		{
			String pool = ((OmeaPool) p).getId();
			if (pool.startsWith("designer-") && !pool.equals("designer-users types"))
				continue;
			QueryResult r = store.select(Queries.all((OmeaPool) p));
			while (r.hasNext())
				rows.add(pool + " " + text(r.next().getId()));
		}
		rows.sort(null);
		return rows;
	}

	static DesignerUser jan() throws Exception
	{
		return (DesignerUser) server.instance("demo").login("jan", "jan1");
	}

	static String console(String... args) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try
		{
			ExportConsole.main(args);
		}
		finally
		{
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Test
	void dumpTruncateAndUploadGiveBackTheSameData() throws Exception
	{
		TransactionContext tx = new TransactionContext(store);
		OmeaObject type = create(tx, "types", "name", "Pages", "code", "pages");
		OmeaObject sub = create(tx, "types", "name", "Parts", "code", "parts");
		sub.setReference("parent", type.getId());
		OmeaObject tag = create(tx, "object tags", "content", "$write(Hi)");
		OmeaObject object = create(tx, "objects", "code", "main", "name", "Main", "compression", Boolean.FALSE);
		object.setReference("type", sub.getId());
		object.setReference("tag", tag.getId());
		OmeaObject page = create(tx, "pages", "code", "home", "name", "Home");
		page.setReference("body", object.getId());
		OmeaObject priv = create(tx, "privs", "name", "read");
		create(tx, "globals", "name", "mail", "value", "a@b.c");
		pair(tx, "pages privs", page.getId(), priv.getId());
		pair(tx, "designer-users types", ((SimplePool) store.pool("designer-users")).getObjectId(jan().getId()), type.getId());
		tx.commit();
		List<String> before = data();
		assertEquals(9, before.size());

		console("dump", "127.0.0.1", "demo", "admin", "admin");
		String file = new File(dir, "demo.dump").getPath();
		assertTrue(new File(file).length() > 0);
		console("truncate", "127.0.0.1", "demo", "admin", "admin");
		assertEquals(List.of(), data());
		assertEquals("jan", jan().getLogin());

		console("upload", "127.0.0.1", "demo", "admin", "admin", file);
		assertEquals(before, data());
		console("truncate-upload", "127.0.0.1", "demo", "admin", "admin", file);
		assertEquals(before, data());
	}

	@Test
	void refusalsAreReportedAndChangeNothing() throws Exception
	{
		List<String> before = data();
		OmeaException e = assertThrows(OmeaException.class, () -> console("truncate", "127.0.0.1", "demo", "admin", "wrong"));
		assertTrue(e.getMessage().contains("Wrong login or password"), e.getMessage());
		e = assertThrows(OmeaException.class, () -> console("truncate", "127.0.0.1", "demo", "jan", "jan1"));
		assertTrue(e.getMessage().contains("Only the administrator"), e.getMessage());
		e = assertThrows(OmeaException.class, () -> console("truncate-upload", "127.0.0.1", "demo", "admin", "admin", "missing.dump"));
		assertTrue(e.getMessage().contains("missing.dump"), e.getMessage());
		assertEquals(before, data());
	}

	@Test
	void wrongArgumentsPrintTheUsage() throws Exception
	{
		assertTrue(console("dump", "127.0.0.1", "demo", "admin").contains("Usage:"));
		assertTrue(console("export", "127.0.0.1", "demo", "admin", "admin").contains("Usage:"));
		assertTrue(console("upload", "127.0.0.1", "demo", "admin", "admin").contains("Usage:"));
	}
}
