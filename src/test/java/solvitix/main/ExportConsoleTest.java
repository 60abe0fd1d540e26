/*
 * Runs the export console's main method inside the test JVM against a local server and checks the
 * results through a designer's Roles table. start creates a temporary export directory and starts
 * the server with that directory and the designer user jan. It then logs jan on and opens the
 * Roles module, and keeps the server, store, frame and table in static fields that every test
 * shares. console captures what main prints. admin assembles the full argument list and checks the
 * banner. The tests compare the visible rows before and after dump, truncate and upload, check
 * that refused commands throw, and check that wrong arguments print the usage.
 */
package solvitix.main;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.TestSupport.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/** ExportConsole against the server stand-in, which it always reaches on port 5465, seen through a designer's Roles module. */
class ExportConsoleTest
{
	/**
	 * These are set once in start and never reset, so rows created by one test stay in the table
	 * for the tests that follow.
	 */
	static Server server;
	static Store data;
	static MainFrame jan;
	static JTable roles;
	static String dump;
	/**
	 * Header text of the name column, used to find a role's row by its name.
	 */
	static final String NAME = CommonsLanguage.getText("generics.name");

	@BeforeAll
	static void start() throws Exception
	{
		File dir = Files.createTempDirectory("export").toFile();
		// The upload steps read this path, so the tests rely on dump writing demo.dump into the
		// export directory given to the server.
		dump = new File(dir, "demo.dump").getPath();
		server = startServer("port=5465", "export-dir=" + dir, "user=jan:jan1:Jan Kowalski:designer");
		data = server.instance("demo").designer();
		jan = logonFrame(server, "jan", "jan1");
		open(jan, "roles.module-title");
		// The Roles table is looked up only after the module is open, from the frame's component
		// tree.
		roles = table(root(jan));
	}

	@AfterAll
	static void stop()
	{
		stopServer(server);
	}

	/**
	 * The original System.out is restored in finally, so an exception thrown by main reaches the
	 * caller without stdout staying redirected; the refusal test depends on that.
	 */
	static String console(String... args) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush makes each println land in the buffer before toString reads it.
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

	/** Runs the operation as the administrator: the console prints its title and no usage (the server stand-in, in this JVM, may print after it). */
	static void admin(String... operation) throws Exception
	{
		List<String> args = new ArrayList<String>(List.of(operation[0], "127.0.0.1", "demo", "admin", "admin"));
		args.addAll(List.of(operation).subList(1, operation.length));
		String out = console(args.toArray(new String[0]));
		assertTrue(out.startsWith("Palio Export/Import Console" + System.lineSeparator()) && !out.contains("Usage:"), out);
	}

	/** The table's rows as it shows them, without the ID column. */
	static List<String> rowTexts(JTable table)
	{
		// Reads the table on the EDT; with visible values a and b a row becomes "a | b | ", and
		// skipping ID keeps rows comparable after objects are recreated.
		return onEdt(() -> {
			List<String> rows = new ArrayList<String>();
			for (int r = 0; r < table.getRowCount(); r++)
			{
				String row = "";
				for (int c = 0; c < table.getColumnCount(); c++)
					if (!"ID".equals(table.getColumnName(c)))
						row += table.getValueAt(r, c) + " | ";
				rows.add(row);
			}
			return rows;
		});
	}

	/** What the Privileges list of the role of this name shows, once it shows the privilege. */
	static List<String> privs(String role, String priv) throws Exception
	{
		select(roles, rowWith(roles, NAME, role));
		JList list = list(root(jan), Language.getText("roles.has-privs"));
		// waitFor keeps polling until the list contains priv, then returns everything the list
		// shows at that moment.
		return waitFor(() -> shown(list).contains(priv) ? shown(list) : null);
	}

	@Test
	void dumpTruncateAndUploadGiveBackTheData() throws Exception
	{
		// Builds a role paired with one privilege through the UI and snapshots both the rows and
		// the privileges list as the reference state.
		create(data, "privs", "name", "read");
		create(data, "roles", "name", "reader", "description", "Reads the news");
		select(roles, rowWith(roles, NAME, "reader"));
		pair(root(jan), Language.getText("roles.has-privs"), "read");
		List<String> privs = privs("reader", "read"), before = rowTexts(roles);

		admin("dump");
		admin("truncate");
		// Truncate must empty the table before upload runs, or an unchanged table would pass the
		// next check.
		waitFor(() -> rows(roles).isEmpty());

		admin("upload", dump);
		waitFor(() -> rowTexts(roles).equals(before));
		// Upload must restore the pairing as well as the rows.
		assertEquals(privs, privs("reader", "read"));

		// Keeps the reader's current id; truncate-upload must give the same visible rows but under
		// a new id, which proves the rows were removed and created again.
		OmeaObjectId reader = rowWith(roles, NAME, "reader");
		admin("truncate-upload", dump);
		waitFor(() -> rowTexts(roles).equals(before) && !rows(roles).contains(reader));
		assertEquals(privs, privs("reader", "read"));
	}

	@Test
	void refusalsAreReportedAndChangeNothing() throws Exception
	{
		OmeaObjectId kept = create(data, "roles", "name", "kept");
		// Looks the row up so the table shows kept before any refused command runs.
		rowWith(roles, NAME, "kept");
		// Each refusal surfaces as an OmeaException thrown out of main, because console does not
		// catch it.
		OmeaException e = assertThrows(OmeaException.class, () -> console("truncate", "127.0.0.1", "demo", "admin", "wrong"));
		assertTrue(e.getMessage().contains("Wrong login or password"), e.getMessage());
		e = assertThrows(OmeaException.class, () -> console("truncate", "127.0.0.1", "demo", "jan", "jan1"));
		assertTrue(e.getMessage().contains("Only the administrator"), e.getMessage());
		e = assertThrows(OmeaException.class, () -> console("truncate-upload", "127.0.0.1", "demo", "admin", "admin", "missing.dump"));
		assertTrue(e.getMessage().contains("missing.dump"), e.getMessage());

		// A row created afterwards appearing shows the table is still updating, so kept still
		// being present means no truncate ran.
		create(data, "roles", "name", "later");
		rowWith(roles, NAME, "later");
		assertTrue(rows(roles).contains(kept));
	}

	@Test
	void wrongArgumentsPrintTheUsage() throws Exception
	{
		// Four arguments, with the password missing.
		assertTrue(console("dump", "127.0.0.1", "demo", "admin").contains("Usage:"));
		assertTrue(console("export", "127.0.0.1", "demo", "admin", "admin").contains("Usage:"));
		assertTrue(console("upload", "127.0.0.1", "demo", "admin", "admin").contains("Usage:"));
	}
}
