package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.TestSupport;
import solvitix.main.MainFrame;
import solvitix.util.Language;

import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;

/** The local version manager as a versioner uses it: versions, version files, their execution, download and upload. */
class VersionManagerTest
{
	static Server server;
	static MainFrame frame;
	static List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
	static Handler handler;

	@BeforeAll
	static void start() throws Exception
	{
		server = TestSupport.startServer("user=vera:vera1:Vera Nowak:versioner+designer");
		handler = TestSupport.recordLog(records);
		frame = TestSupport.logonFrame(server, "vera", "vera1");
		press(frame.getRootPane(), Language.getText("versions.local.module-title"));
		TestSupport.waitFor(() -> !TestSupport.findAll(frame.getRootPane(), JTree.class, t -> t.isShowing()).isEmpty());
	}

	@AfterAll
	static void stop()
	{
		Logger.getLogger("solvitix").removeHandler(handler);
		server.stop();
	}

	@Test
	void versionsWithFullAndUpdateFiles() throws Exception
	{
		OmeaObjectId first = newVersion("1.0", null);
		OmeaObjectId priv = put("privs", "p-1.0");
		newFile(first, null);
		put("privs", "p-1.1");
		drop(priv);
		OmeaObjectId second = newVersion("1.1", first);
		assertEquals(first, server.instance("demo").versioner().get(second).getReference("parent"));
		assertNotNull(server.instance("demo").versioner().get(second).getAttribute("create-date"));
		newFile(second, first);
		TestSupport.waitFor(() -> "Update from 1.0 to 1.1".equals(filesTable().getValueAt(0, 1)));

		Map<String, List<?>> full = unzip(bytes(first)), update = unzip(bytes(second));
		assertTrue(names(full.get("privs")).contains("p-1.0"));
		assertFalse(names(full.get("privs")).contains("p-1.1"));
		assertEquals(List.of("p-1.1"), names(update.get("privs")));
		assertEquals(List.of(priv), update.get("deleted"));
		assertTrue(records.stream().anyMatch(r -> Language.getText("versions.file-created").equals(r.getMessage())));
	}

	@Test
	void executionWithIgnorePrivsKeepsPrivs() throws Exception
	{
		OmeaObjectId oldPriv = put("privs", "p-old"), global = put("globals", "g-old");
		OmeaObjectId version = newVersion("2.0", null);
		newFile(version, null);
		drop(oldPriv);
		drop(global);
		put("privs", "p-new");

		selectFile(0);
		press(frame.getRootPane(), Language.getText("files.execute-description"));
		Window dialog = window(Language.getText("files.execution-frame.title"));
		press(dialog, Language.getText("files.execution-frame.delete-all"));
		press(dialog, Language.getText("files.execution-frame.ignore-privs"));
		press(dialog, "OK");

		OmeaObjectId restored = TestSupport.waitFor(() -> find(data(), "globals", "g-old"));
		assertNotNull(find(data(), "privs", "p-new"));
		assertNull(find(data(), "privs", "p-old"));
		OmeaObject insert = rows(data(), Queries.isEqual(OmeaFunctions.attribute(data().pool("designer-history"), "objectID"),
			OmeaFunctions.fixed(restored.toString()))).get(0);
		assertEquals("insert", insert.getAttribute("operationType"));
		assertEquals("vera", data().get(insert.getReference("user")).getAttribute("login"));
	}

	@Test
	void downloadGivesTheServersBytes() throws Exception
	{
		OmeaObjectId version = newVersion("3.0", null);
		newFile(version, null);
		selectFile(0);
		press(frame.getRootPane(), Language.getText("files.save-description"));
		File target = new File(Files.createTempDirectory("download").toFile(), "3.0-copy.zip");
		assertEquals("3.0.zip", choose(target).getName());
		byte[] expected = bytes(version);
		TestSupport.waitFor(() -> target.length() == expected.length);
		assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
	}

	@Test
	void updateFromTheSameVersionIsRefused() throws Exception
	{
		OmeaObjectId version = newVersion("4.0", null);
		newFile(version, null);
		startFile(Language.getText("files.create.update"));
		Window popup = window(Language.getText("versions.select"));
		select(TestSupport.findAll(popup, JTree.class, t -> true).get(0), version);
		press(popup, "OK");
		JDialog warning = TestSupport.waitFor(() -> TestSupport.windows(JDialog.class).stream()
			.filter(d -> !TestSupport.findAll(d, JOptionPane.class, p -> Language.getText("files.select-the-same").equals(p.getMessage())).isEmpty())
			.findFirst().orElse(null));
		press(warning, "OK");
		assertEquals(1, filesOf(version).size());
	}

	@Test
	void uploadedPortalFileIsExecuted() throws Exception
	{
		OmeaObjectId global = put("globals", "g-portal");
		OmeaObjectId version = newVersion("5.0", null);
		newFile(version, null);
		drop(global);
		File file = File.createTempFile("portal", ".zip");
		Files.write(file.toPath(), bytes(version));
		upload(file);
		TestSupport.waitFor(() -> find(data(), "globals", "g-portal"));
		TestSupport.waitFor(() -> records.stream().anyMatch(r -> r.getLevel() == Level.INFO
			&& Language.getText("portal-files.execute-completed").equals(r.getMessage())));

		Files.write(file.toPath(), "not a version file".getBytes());
		upload(file);
		TestSupport.waitFor(() -> records.stream().anyMatch(r -> r.getLevel() == Level.SEVERE
			&& Language.getText("portal-files.execute-failed").equals(r.getMessage())));
	}

	static void upload(File file) throws Exception
	{
		press(frame.getRootPane(), Language.getText("portal-files.upload-description"));
		choose(file);
	}

	/** Approves the file in the file chooser that comes up; returns the file it proposed. */
	static File choose(File file) throws Exception
	{
		JFileChooser chooser = TestSupport.waitFor(() -> TestSupport.windows(JDialog.class).stream()
			.flatMap(d -> TestSupport.findAll(d, JFileChooser.class, c -> true).stream()).findFirst().orElse(null));
		File[] proposed = new File[1];
		SwingUtilities.invokeAndWait(() -> {
			proposed[0] = chooser.getSelectedFile();
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		return proposed[0];
	}

	/** Creates a version through the tree's create action, under parent if not null. */
	static OmeaObjectId newVersion(String name, OmeaObjectId parent) throws Exception
	{
		if (parent != null)
			select(versionTree(), parent);
		else
			SwingUtilities.invokeAndWait(() -> versionTree().clearSelection());
		press(frame.getRootPane(), Language.getText("versions.creation"));
		Window dialog = window(Language.getText("versions.creation"));
		SwingUtilities.invokeAndWait(() -> TestSupport.findAll(dialog, JTextField.class, f -> true).get(0).setText(name));
		press(dialog, "OK");
		OmeaObjectId version = TestSupport.waitFor(() -> find(server.instance("demo").versioner(), "versions", name));
		select(versionTree(), version);
		return version;
	}

	/** Creates the full file of the version, or its update from diff, and waits for its row. */
	static void newFile(OmeaObjectId version, OmeaObjectId diff) throws Exception
	{
		select(versionTree(), version);
		int files = filesOf(version).size();
		startFile(Language.getText(diff == null ? "files.create.full-version" : "files.create.update"));
		if (diff != null)
		{
			Window popup = window(Language.getText("versions.select"));
			select(TestSupport.findAll(popup, JTree.class, t -> true).get(0), diff);
			press(popup, "OK");
		}
		TestSupport.waitFor(() -> filesOf(version).size() == files + 1 && filesTable().getRowCount() == files + 1);
	}

	static void startFile(String item) throws Exception
	{
		press(frame.getRootPane(), Language.getText("files.create.title"));
		AbstractButton menuItem = TestSupport.waitFor(() -> TestSupport.windows(Window.class).stream()
			.flatMap(w -> TestSupport.findAll(w, AbstractButton.class, b -> b.isShowing() && item.equals(b.getText())).stream()).findFirst().orElse(null));
		SwingUtilities.invokeLater(() -> {
			menuItem.doClick();
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
	}

	static List<Long> filesOf(OmeaObjectId version)
	{
		List<Long> keys = new ArrayList<Long>();
		Store versioner = server.instance("demo").versioner();
		for (OmeaObject file : rows(versioner, Queries.refAccess(versioner.pool("files"), "version", version)))
			keys.add((Long) ((SimplePool.Id) file.getId()).getKey());
		return keys;
	}

	/** The bytes the server keeps for the last file of the version. */
	@SuppressWarnings("unchecked")
	static byte[] bytes(OmeaObjectId version) throws Exception
	{
		List<Long> keys = filesOf(version);
		return ((Map<Long, byte[][]>) server.instance("demo").state.get("versioner-files")).get(keys.get(keys.size() - 1))[0];
	}

	static Map<String, List<?>> unzip(byte[] bytes) throws Exception
	{
		Map<String, List<?>> entries = new HashMap<String, List<?>>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes));
		for (ZipEntry e; (e = zip.getNextEntry()) != null;)
			entries.put(e.getName(), (List<?>) new ObjectInputStream(zip).readObject());
		return entries;
	}

	static List<Object> names(List<?> rows)
	{
		List<Object> names = new ArrayList<Object>();
		for (Object row : rows)
			names.add(((OmeaObject) row).getAttribute("name"));
		return names;
	}

	static JTree versionTree()
	{
		return TestSupport.findAll(frame.getRootPane(), JTree.class, t -> t.isShowing()).get(0);
	}

	static JTable filesTable()
	{
		return TestSupport.findAll(frame.getRootPane(), JTable.class, t -> t.isShowing()).get(0);
	}

	static void selectFile(int row) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> filesTable().setRowSelectionInterval(row, row));
	}

	static void select(JTree tree, OmeaObjectId id) throws Exception
	{
		boolean[] done = new boolean[1];
		TestSupport.waitFor(() -> {
			try
			{
				SwingUtilities.invokeAndWait(() -> {
					for (int i = 0; i < tree.getRowCount(); i++)
						tree.expandRow(i);
					for (int i = 0; i < tree.getRowCount() && !done[0]; i++)
						if (id.equals(tree.getPathForRow(i).getLastPathComponent()))
						{
							tree.setSelectionRow(i);
							done[0] = true;
						}
				});
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			return done[0];
		});
	}

	static Window window(String title) throws Exception
	{
		return TestSupport.waitFor(() -> TestSupport.windows(Window.class).stream().filter(w -> title.equals(
			w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null)).findFirst().orElse(null));
	}

	/** Clicks the enabled button with this text or tool tip, later on the Swing thread (it may open a modal dialog). */
	static void press(Container root, String text) throws Exception
	{
		AbstractButton button = TestSupport.waitFor(() -> TestSupport.findAll(root, AbstractButton.class, b -> b.isShowing() && b.isEnabled()
			&& (text.equals(b.getText()) || text.equals(b.getToolTipText()) || b.getAction() != null && text.equals(b.getAction().getValue("Name"))))
			.stream().findFirst().orElse(null));
		SwingUtilities.invokeLater(button::doClick);
		TestSupport.idle();
	}

	static Store data()
	{
		return server.instance("demo").designer();
	}

	static OmeaObjectId find(Store store, String pool, String name)
	{
		List<OmeaObject> found = rows(store, Queries.isEqual(OmeaFunctions.attribute(store.pool(pool), "name"), OmeaFunctions.fixed(name)));
		return found.isEmpty() ? null : found.get(0).getId();
	}

	static List<OmeaObject> rows(Store store, Query query)
	{
		List<OmeaObject> rows = new ArrayList<OmeaObject>();
		try
		{
			for (QueryResult r = store.select(query); r.hasNext();)
				rows.add(r.next());
		}
		catch (OmeaException e)
		{
			throw new IllegalStateException(e);
		}
		return rows;
	}

	/** A row of the designer data with this name, made on the server as another designer would. */
	static OmeaObjectId put(String pool, String name) throws Exception
	{
		TransactionContext tx = new TransactionContext(data());
		OmeaObject o = tx.newTransitoryObject(Queries.all(data().pool(pool)));
		o.makePermanent();
		o.setAttribute("name", name);
		tx.commit();
		return o.getId();
	}

	static void drop(OmeaObjectId id) throws Exception
	{
		TransactionContext tx = new TransactionContext(data());
		tx.getEditable(id).makeTransitory();
		tx.commit();
	}
}
