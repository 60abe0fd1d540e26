/*
 * Drives a versioner's and a designer's frames against one test server through the Swing UI. It
 * covers creating versions, their full and update files, executing, downloading and uploading
 * those files, and the read-only view of the source instance. The helpers chain: version makes a
 * tree node, file asks for a file of it and waits for its row, and download saves that row through
 * the file chooser. Background work is judged finished by counting log records by level and
 * message key. All tests share the server, the frames and the record list, so each test uses its
 * own version names and compares counts taken before its action.
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.TestSupport.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObjectId;

/** The local and source version managers as a versioner uses them, and a designer's modules showing what their files bring back. */
class VersionManagerTest
{
	static Server server;
	static MainFrame vera, jan;
	static Store data;
	/**
	 * Records arrive from whatever thread logs while tests stream over the list, and a
	 * copy-on-write list can be iterated while another thread appends.
	 */
	static List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
	static Handler handler;
	/**
	 * Labels resolved from the language bundles, so lookups by column or field title match the
	 * text the UI shows.
	 */
	static final String NAME = CommonsLanguage.getText("generics.name"), FILE = Language.getText("files.version-title");

	@BeforeAll
	static void start() throws Exception
	{
		// Two instances, with dev named as the source of demo; the last test sees dev's versions
		// in demo's source module through this setting.
		server = startServer("instances=demo,dev", "source.demo=dev", "user=vera:vera1:Vera Nowak:versioner",
			"user=jan:jan1:Jan Kowalski:designer");
		// The demo designer store lets tests create rows directly, without the UI, before a file
		// is made.
		data = server.instance("demo").designer();
		// The handler is attached before either logon, so records from the logons onward are
		// counted.
		handler = recordLog(records);
		Logger.getLogger("palio").addHandler(handler);
		vera = logonFrame(server, "vera", "vera1");
		jan = logonFrame(server, "jan", "jan1");
	}

	@AfterAll
	static void stop()
	{
		Logger.getLogger("solvitix").removeHandler(handler);
		Logger.getLogger("palio").removeHandler(handler);
		stopServer(server);
	}

	static long logged(Level level, String key)
	{
		// Only an exact level and a message equal to the resolved text of the key count, so a
		// record that formats parameters into its message does not match.
		return records.stream().filter(r -> r.getLevel() == level && Language.getText(key).equals(r.getMessage())).count();
	}

	/** The values the table shows in the column. */
	static List<Object> column(JTable table, String name)
	{
		// Reads on the event thread and resolves the column index on each row; an unknown column
		// name makes getColumnIndex throw IllegalArgumentException.
		return onEdt(() -> {
			List<Object> values = new ArrayList<Object>();
			for (int i = 0; i < table.getRowCount(); i++)
				values.add(table.getValueAt(i, table.getColumnModel().getColumnIndex(name)));
			return values;
		});
	}

	/** Approves the file in the file chooser that shows; gives the file it proposed. */
	static File choose(File file) throws Exception
	{
		// The result is null while no dialog holds a chooser.
		JFileChooser chooser = waitFor(() -> windows(JDialog.class).stream()
			.flatMap(d -> findAll(d, JFileChooser.class, c -> true).stream()).findFirst().orElse(null));
		return onEdt(() -> {
			// Read before setSelectedFile, so the name returned is the one the application
			// suggested and not the test's target.
			File proposed = chooser.getSelectedFile();
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return proposed;
		});
	}

	/** Creates a version in the Versions module, under the parent or at the top; gives its node. */
	static Object version(String name, Object parent) throws Exception
	{
		open(vera, "versions.local.module-title");
		JTree tree = tree(root(vera));
		// Without clearing the selection, a version still selected from an earlier call would
		// become the parent.
		if (parent != null)
			select(tree, parent);
		else
			onEdt(() -> { tree.clearSelection(); return null; });
		click(root(vera), Language.getText("versions.creation"));
		type(root(window(Language.getText("versions.creation"))), NAME, name);
		click(root(window(Language.getText("versions.creation"))), "OK");
		return path(tree, name).getLastPathComponent();
	}

	/** Asks for the full file of the version, or for its update from diff. */
	static void startFile(Object version, Object diff) throws Exception
	{
		select(tree(root(vera)), version);
		click(root(vera), Language.getText("files.create.title"));
		popupItem(Language.getText(diff == null ? "files.create.full-version" : "files.create.update"));
		// An update also needs its base version, picked in a second dialog.
		if (diff != null)
		{
			Window popup = window(Language.getText("versions.select"));
			select(tree(root(popup)), diff);
			click(root(popup), "OK");
		}
	}

	/** Creates the file and gives its row, once the files table shows it with this text. */
	static OmeaObjectId file(Object version, Object diff, String shown) throws Exception
	{
		startFile(version, diff);
		// The row is found by its File column text, for example "Update from 1.0 to 1.1" for
		// version 1.1 made from 1.0.
		return rowWith(table(root(vera)), FILE, shown);
	}

	/** Saves the file through the Save action; checks the name it proposes and gives the file once downloaded. */
	static File download(OmeaObjectId file, String proposed) throws Exception
	{
		// Taken before the click, so only a completion record that is logged after it ends the
		// wait.
		long done = logged(Level.INFO, "files.download-complete");
		select(table(root(vera)), file);
		click(root(vera), Language.getText("files.save-description"));
		// A new temporary directory per call keeps an earlier download from satisfying a later
		// length check.
		File target = new File(Files.createTempDirectory("download").toFile(), "copy.zip");
		assertEquals(proposed, choose(target).getName());
		waitFor(() -> logged(Level.INFO, "files.download-complete") > done);
		return target;
	}

	/** Deletes the row of this name in the designer's module. */
	static void delete(String module, String name) throws Exception
	{
		// The module key is a prefix: "privs" gives "privs.module-title" and "privs.deletion".
		open(jan, module + ".module-title");
		JTable table = table(root(jan));
		OmeaObjectId id = rowWith(table, NAME, name);
		select(table, id);
		click(root(jan), Language.getText(module + ".deletion"));
		answer(JOptionPane.YES_OPTION);
		waitFor(() -> !rows(table).contains(id));
	}

	static void upload(File file) throws Exception
	{
		open(vera, "versions.local.module-title");
		click(root(vera), Language.getText("portal-files.upload"));
		choose(file);
	}

	@Test
	void versionHasItsFullFileAndAChildVersionAnUpdateFromIt() throws Exception
	{
		long created = logged(Level.INFO, "versions.file-created");
		Object first = version("1.0", null);
		file(first, null, "Full version of 1.0");
		Object second = version("1.1", first);
		assertEquals(first, path(tree(root(vera)), "1.1").getParentPath().getLastPathComponent());
		file(second, first, "Update from 1.0 to 1.1");
		// Version 1.1 is selected, so only its update row shows, though 1.0 also has a file.
		assertEquals(1, rows(table(root(vera))).size());
		// Two records are expected, one for each file made in this test.
		waitFor(() -> logged(Level.INFO, "versions.file-created") >= created + 2);
	}

	@Test
	void executionWithIgnorePrivsBringsBackTheDataButNotThePrivileges() throws Exception
	{
		create(data, "privs", "name", "p-exec");
		create(data, "globals", "name", "g-exec");
		OmeaObjectId file = file(version("2.0", null), null, "Full version of 2.0");
		delete("privs", "p-exec");
		delete("globals", "g-exec");
		select(table(root(vera)), file);
		click(root(vera), Language.getText("files.execute-description"));
		Window options = window(Language.getText("files.execution-frame.title"));
		click(root(options), Language.getText("files.execution-frame.ignore-privs"));
		click(root(options), "OK");
		// Jan's frame still shows the globals module after the deletion, so the restored row
		// appears there.
		rowWith(table(root(jan)), NAME, "g-exec");

		open(jan, "privs.module-title");
		// Waiting for a row created after the execution shows the table has refreshed past it, so
		// the missing p-exec means it was not restored rather than not yet loaded.
		create(data, "privs", "name", "p-later");
		rowWith(table(root(jan)), NAME, "p-later");
		assertFalse(column(table(root(jan)), NAME).contains("p-exec"));
	}

	@Test
	void downloadProposesTheFileNameOfTheVersionsAndSavesTheFile() throws Exception
	{
		Object full = version("3.0", null);
		assertTrue(download(file(full, null, "Full version of 3.0"), "3.0.zip").length() > 0);
		// The update's proposed name joins both versions: 3.0 to 3.1 gives "3.0-3.1.zip".
		assertTrue(download(file(version("3.1", full), full, "Update from 3.0 to 3.1"), "3.0-3.1.zip").length() > 0);
	}

	@Test
	void updateFromTheSameVersionIsRefused() throws Exception
	{
		Object version = version("4.0", null);
		file(version, null, "Full version of 4.0");
		startFile(version, version);
		assertEquals(Language.getText("files.select-the-same"), answer(JOptionPane.OK_OPTION));
		// The refused request adds no row beside the full file.
		assertEquals(1, rows(table(root(vera))).size());
	}

	@Test
	void uploadedPortalFileIsExecutedAndABrokenOneReported() throws Exception
	{
		create(data, "globals", "name", "g-portal");
		File file = download(file(version("5.0", null), null, "Full version of 5.0"), "5.0.zip");
		delete("globals", "g-portal");
		upload(file);
		// The exact count of one holds only because no other test logs this key.
		waitFor(() -> logged(Level.INFO, "portal-files.execute-completed") == 1);
		rowWith(table(root(jan)), NAME, "g-portal");

		// Overwriting the downloaded zip with plain text makes the second execution fail.
		Files.write(file.toPath(), "not a version file".getBytes());
		upload(file);
		waitFor(() -> logged(Level.SEVERE, "portal-files.execute-failed") == 1);
	}

	@Test
	void sourceVersionsShowTheOtherInstancesVersionsAndFilesReadOnly() throws Exception
	{
		Store dev = server.instance("dev").versioner();
		// The inner call creates the version, and its id becomes the version field of the new file
		// row.
		create(dev, "files", "version", create(dev, "versions", "name", "dev-1.0"));
		open(vera, "versions.source.module-title");
		select(tree(root(vera)), path(tree(root(vera)), "dev-1.0").getLastPathComponent());
		rowWith(table(root(vera)), FILE, "Full version of dev-1.0");
		// Tooltips of the visible buttons stand for the offered actions; the two viewing actions
		// must be there, and every changing one must be absent.
		Set<String> offered = onEdt(() -> findAll(root(vera), AbstractButton.class, AbstractButton::isShowing).stream()
			.map(AbstractButton::getToolTipText).collect(Collectors.toSet()));
		assertTrue(offered.containsAll(Set.of(Language.getText("files.execute-description"), Language.getText("files.save-description"))));
		for (String key : List.of("versions.creation", "versions.deletion", "files.create.title", "files.deletion", "portal-files.upload-description"))
			assertFalse(offered.contains(Language.getText(key)), key);
	}
}
