/*
 * Exercises the Privileges and Roles windows, and the pairing lists that link privileges to roles
 * and pages, through main frames that log on to a server started once for the class. Each test
 * logs on its own user, so their windows stay apart, while the data store lets tests create
 * records directly on the server. One test opens the same module for two designers and checks that
 * the second window follows the first one's edits. The last user holds only read-only roles, and
 * the server's refusal text is expected both as a dialog and in the log window.
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.TestSupport.*;

import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.util.Language;

import palio.application.log.LogFrame;
import palio.application.util.CommonsLanguage;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;

/** The Privileges and Roles modules, and the pairs that join privileges to roles and pages. */
class PriviledgesManagerTest
{
	static Server server;
	static Store data;
	/**
	 * Labels and button texts read from the language bundles, so lookups match whatever language
	 * those bundles use.
	 */
	static final String NAME = CommonsLanguage.getText("generics.name"), SAVE = CommonsLanguage.getText("generics.save"),
		CANCEL = CommonsLanguage.getText("generics.cancel"), CREATION = Language.getText("privs.creation");

	@BeforeAll
	static void start() throws Exception
	{
		// Five designers, one per test, and a last user whose roles are read-only for both design
		// and versions.
		server = startServer("user=jan:jan1:Jan Kowalski:designer", "user=ola:ola1:Ola Nowak:designer",
			"user=ewa:ewa1:Ewa Lis:designer", "user=iza:iza1:Iza Mak:designer", "user=max:max1:Max Bor:designer",
			"user=rita:rita1:Rita Lis:designer-readonly+versioner-readonly");
		data = server.instance("demo").designer();
	}

	@AfterAll
	static void stop()
	{
		stopServer(server);
	}

	@Test
	void createEditDeleteAndASecondDesignersWindowFollows() throws Exception
	{
		MainFrame jan = logonFrame(server, "jan", "jan1"), ola = logonFrame(server, "ola", "ola1");
		// The second designer opens the module first, so their window is already showing when the
		// first designer creates the record.
		open(ola, "privs.module-title");
		open(jan, "privs.module-title");
		JTable janTable = table(root(jan)), olaTable = table(root(ola));

		click(root(jan), CREATION);
		type(root(window(CREATION)), NAME, "audit");
		click(root(window(CREATION)), "OK");
		OmeaObjectId id = rowWith(janTable, NAME, "audit");
		select(olaTable, id);
		// Selecting the new row in the second window shows its name there without a new logon.
		shows(root(ola), NAME, "audit");

		select(janTable, id);
		type(root(jan), NAME, "audit-log");
		click(root(jan), SAVE);
		// The renamed row in the second window keeps the same id, so the edit updated the record
		// and did not replace it.
		assertEquals(id, rowWith(olaTable, NAME, "audit-log"));
		shows(root(ola), NAME, "audit-log");

		click(root(jan), Language.getText("privs.deletion"));
		assertEquals(Language.getText("privs.confirm-delete", "audit-log"), answer(jan, JOptionPane.YES_OPTION));
		// The deleted row must vanish from both windows.
		waitFor(() -> !rows(olaTable).contains(id) && !rows(janTable).contains(id));
		// With its selection deleted, the second window's detail name field goes empty.
		shows(root(ola), NAME, "");
	}

	@Test
	void nameOverHundredCharactersIsRefusedAndNothingSaved() throws Exception
	{
		OmeaObjectId id = create(data, "privs", "name", "kept");
		MainFrame frame = logonFrame(server, "ewa", "ewa1");
		open(frame, "privs.module-title");
		// 101 characters, one over the limit of 100 given in the message below.
		String tooLong = "x".repeat(101);

		click(root(frame), CREATION);
		type(root(window(CREATION)), NAME, tooLong);
		click(root(window(CREATION)), "OK");
		assertEquals("The field \"" + NAME + "\" may hold at most 100 characters.", answer(JOptionPane.OK_OPTION));
		// Cancelling the refused form leaves nothing created.
		click(root(window(CREATION)), CANCEL);

		select(table(root(frame)), id);
		shows(root(frame), NAME, "kept");
		type(root(frame), NAME, tooLong);
		click(root(frame), SAVE);
		assertEquals("The field \"" + NAME + "\" may hold at most 100 characters.", answer(JOptionPane.OK_OPTION));
		// Cancel discards the refused edit, and the stored name shows again.
		click(root(frame), CANCEL);
		shows(root(frame), NAME, "kept");
	}

	@Test
	void roleIsCreatedEditedAndGivenAPrivWhichThenListsIt() throws Exception
	{
		create(data, "privs", "name", "reports");
		MainFrame frame = logonFrame(server, "iza", "iza1");
		open(frame, "roles.module-title");
		String creation = Language.getText("roles.creation"), description = CommonsLanguage.getText("generics.description");
		click(root(frame), creation);
		type(root(window(creation)), NAME, "auditor");
		click(root(window(creation)), "OK");
		JTable roles = table(root(frame));
		OmeaObjectId role = rowWith(roles, NAME, "auditor");
		select(roles, role);
		shows(root(frame), NAME, "auditor");
		type(root(frame), description, "Reads the audit log");
		click(root(frame), SAVE);
		assertEquals(role, rowWith(roles, description, "Reads the audit log"));
		// Pairing in the role's privilege list adds the reports privilege to the role.
		pair(root(frame), Language.getText("roles.has-privs"), "reports");

		open(frame, "privs.module-title");
		JTable privs = table(root(frame));
		select(privs, rowWith(privs, NAME, "reports"));
		JList supported = list(root(frame), Language.getText("privs.supported-roles"));
		// The privilege's list shows each role as its pool key, a space and its name.
		waitFor(() -> List.of(((SimplePool.Id) role).getKey() + " auditor").equals(shown(supported)));
	}

	@Test
	void privGivenToARoleAndAPageShowsInTheirListsAndLeavesThemWhenDeleted() throws Exception
	{
		create(data, "privs", "name", "stays");
		create(data, "privs", "name", "temp");
		OmeaObjectId keeper = create(data, "roles", "name", "keeper");
		create(data, "pages", "code", "landing");
		MainFrame frame = logonFrame(server, "max", "max1");
		open(frame, "privs.module-title");
		JTable privs = table(root(frame));
		select(privs, rowWith(privs, NAME, "temp"));
		// Roles appear in the pairing list by key and name, so the text to pick is built the same
		// way.
		pair(root(frame), Language.getText("privs.supported-roles"), ((SimplePool.Id) keeper).getKey() + " keeper");
		pair(root(frame), Language.getText("privs.accessible-pages"), "landing");

		open(frame, "roles.module-title");
		JTable roles = table(root(frame));
		select(roles, keeper);
		pair(root(frame), Language.getText("roles.has-privs"), "stays");
		// This list stays in use after switching modules, and later waits still read from it.
		JList rolePrivs = list(root(frame), Language.getText("roles.has-privs"));
		// The role holds the privilege paired from its own side and the one paired from the
		// privilege's side.
		waitFor(() -> List.of("stays", "temp").equals(shown(rolePrivs)));
		open(frame, "pages.module-title");
		JTable pages = table(root(frame));
		select(pages, rowWith(pages, CommonsLanguage.getText("generics.code"), "landing"));
		pair(root(frame), Language.getText("pages.privs"), "stays");
		JList pagePrivs = list(root(frame), Language.getText("pages.privs"));
		waitFor(() -> List.of("stays", "temp").equals(shown(pagePrivs)));

		open(frame, "privs.module-title");
		click(root(frame), Language.getText("privs.deletion"));
		// Deleting the privilege asks for confirmation by name.
		assertEquals(Language.getText("privs.confirm-delete", "temp"), answer(frame, JOptionPane.YES_OPTION));
		open(frame, "roles.module-title");
		// The deleted privilege leaves both the role's and the page's lists, and stays remains.
		waitFor(() -> List.of("stays").equals(shown(rolePrivs)));
		open(frame, "pages.module-title");
		waitFor(() -> List.of("stays").equals(shown(pagePrivs)));
	}

	@Test
	void readOnlyUsersSaveIsRefusedWithTheServersError() throws Exception
	{
		OmeaObjectId id = create(data, "privs", "name", "locked");
		MainFrame frame = logonFrame(server, "rita", "rita1");
		open(frame, "privs.module-title");
		JTable table = table(root(frame));
		select(table, id);
		shows(root(frame), NAME, "locked");
		type(root(frame), NAME, "unlocked");
		click(root(frame), SAVE);
		// The save is refused with the server's own message, naming the user, the record type and
		// the missing role.
		assertEquals("User rita may not change privs: that needs the role designer", answer(frame, JOptionPane.OK_OPTION));
		// The refused save changed nothing: the row keeps its old name.
		assertEquals(id, rowWith(table, NAME, "locked"));
		click(root(frame), CANCEL);
		shows(root(frame), NAME, "locked");

		// nor may she make a version file: the log window shows the server's refusal and the files table stays empty
		create(server.instance("demo").versioner(), "versions", "name", "ro-1.0");
		// The version record is created through the versioner store, because the read-only user
		// cannot create it.
		open(frame, "versions.local.module-title");
		select(tree(root(frame)), path(tree(root(frame)), "ro-1.0").getLastPathComponent());
		click(root(frame), Language.getText("files.create.title"));
		popupItem(Language.getText("files.create.full-version"));
		JTable log = table(root(LogFrame.getInstance()));
		// The refusal lands in the last row of the log table, with the message in column 3.
		waitFor(() -> onEdt(() -> log.getRowCount() > 0 && String.valueOf(log.getValueAt(log.getRowCount() - 1, 3))
			.endsWith("User rita may not change version files: that needs the role versioner")));
		// No version file was made, so the files table has no rows.
		assertEquals(List.of(), rows(table(root(frame))));
	}
}
