/*
 * Drives the designer-users module as the administrator and checks the effects on the users
 * themselves. start launches a server that already has the designer jan, logs admin on and opens
 * the Users module. The server, store and frame are static and shared, so a user created in one
 * test exists in the others. createForm opens the creation window, fills in the login, last name
 * and password, and presses OK. It returns the window so the caller can deal with a refusal.
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.TestSupport.*;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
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
import torn.util.ResourceManager;

class DesignerUsersManagerTest
{
	static Server server;
	static Store data;
	static MainFrame admin;
	/**
	 * Widget labels are matched by their localized texts, so these must match the language
	 * resources loaded at runtime.
	 */
	static final String USERS = Language.getText("users.module-title"), CREATION = Language.getText("designer-users.creation"),
		LOGIN = Language.getText("designer-users.login");

	@BeforeAll
	static void start() throws Exception
	{
		server = startServer("user=jan:jan1:Jan Kowalski:designer");
		data = server.instance("demo").designer();
		admin = logonFrame(server, "admin", "admin");
		open(admin, "users.module-title");
	}

	@AfterAll
	static void stop()
	{
		stopServer(server);
	}

	static Window createForm(String login, String password) throws Exception
	{
		click(root(admin), CREATION);
		Window form = window(CREATION);
		type(root(form), LOGIN, login);
		type(root(form), Language.getText("designer-users.lastName"), "Lis");
		type(root(form), Language.getText("designer-users.password"), password);
		click(root(form), "OK");
		// The form is returned whether or not the server accepted it, since a refusal leaves it
		// open.
		return form;
	}

	@Test
	void createdUserWithARoleLogsOnWithItsPasswordAndSeesItsModules() throws Exception
	{
		createForm("ewa", "ewa1");
		// Waits until the new login is shown, so the role is paired to the created user.
		shows(root(admin), LOGIN, "ewa");
		pair(root(admin), Language.getText("designer-users.roles"), "versioner");

		// Logging on with the typed password proves the password was stored; the module buttons
		// then reflect the versioner role.
		MainFrame frame = logonFrame(server, "ewa", "ewa1");
		assertTrue(buttons(frame).contains(Language.getText("versions.local.module-title")));
		assertFalse(buttons(frame).contains(Language.getText("privs.module-title")));
	}

	@Test
	void takenLoginIsRefusedWithTheServersError() throws Exception
	{
		// jan already exists from start, so the server refuses and its message shows in an option
		// pane.
		Window form = createForm("jan", "other");
		assertEquals("Login jan is empty or already used", answer(form, JOptionPane.OK_OPTION));
		assertTrue(form.isShowing());
		// Cancelling closes the form still left open, so it does not get in the way of later tests
		// on the shared admin frame.
		click(root(form), CommonsLanguage.getText("generics.cancel"));
	}

	@Test
	void typeGrantedToTheUserIsMarkedInTheTypesTreeUntilRevoked() throws Exception
	{
		// Scripts is a child of Web, so the test can check that marking a child leaves its parent
		// unmarked.
		OmeaObjectId web = create(data, "types", "name", "Web", "code", "web");
		OmeaObjectId scripts = create(data, "types", "name", "Scripts", "code", "scripts", "parent", web);
		JList users = list(root(admin), USERS);
		// List items read as the login followed by the full name.
		select(users, item(users, "jan Jan Kowalski"));
		// Takes the first tree that is showing once the user's type panel has appeared.
		JTree tree = waitFor(() -> findAll(root(admin), JTree.class, JTree::isShowing).stream().findFirst().orElse(null));
		select(tree, scripts);

		click(root(admin), Language.getText("designer-users-types.add"));
		// A granted type gets the teal folder icon, while its parent keeps the plain one, so the
		// mark does not spread up the tree.
		waitFor(() -> icon(tree, scripts) == ResourceManager.getIcon("small/folder-teal.gif"));
		assertSame(ResourceManager.getIcon("small/folder.gif"), icon(tree, web));
		click(root(admin), Language.getText("designer-users-types.delete"));
		waitFor(() -> icon(tree, scripts) == ResourceManager.getIcon("small/folder.gif"));
	}

	static Object icon(JTree tree, Object node)
	{
		// Renders the node as unselected, collapsed and unfocused, as a leaf at row 0, and reads
		// the icon; the cast assumes the renderer returns a JLabel.
		return onEdt(() -> ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false)).getIcon());
	}
}
