package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.modules.Drive.*;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.TestSupport;
import solvitix.main.MainFrame;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.server.Server;
import palio.server.Store;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.util.ResourceManager;

class DesignerUsersManagerTest
{
	static Server server;
	static Store data;
	static MainFrame admin;
	static final String USERS = Language.getText("users.module-title"), CREATION = Language.getText("designer-users.creation");

	@BeforeAll
	static void start() throws Exception
	{
		server = TestSupport.startServer("user=jan:jan1:Jan Kowalski:designer");
		data = server.instance("demo").designer();
		admin = TestSupport.logonFrame(server, "admin", "admin");
		open(admin, "users.module-title");
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	static Window createForm(String login, String password) throws Exception
	{
		click(root(admin), CREATION);
		Window form = window(CREATION);
		type(root(form), Language.getText("designer-users.login"), login);
		type(root(form), Language.getText("designer-users.lastName"), "Lis");
		type(root(form), Language.getText("designer-users.password"), password);
		click(root(form), "OK");
		return form;
	}

	@Test
	void createdUserWithARoleLogsOnWithItsPasswordAndSeesItsModules() throws Exception
	{
		createForm("ewa", "ewa1");
		OmeaObject ewa = TestSupport.waitFor(() -> find(data, "designer-users", "login", "ewa"));
		JList users = list(root(admin), USERS);
		TestSupport.waitFor(() -> ewa.getId().equals(users.getSelectedValue()));

		String roles = Language.getText("designer-users.roles");
		clickIn(root(admin), roles, Language.getText("pairs.add"));
		Window chooser = window(roles);
		select(list(root(chooser), null), find(data, "designer-roles", "name", "versioner").getId());
		click(root(chooser), "OK");
		JList userRoles = list(root(admin), roles);
		TestSupport.waitFor(() -> userRoles.getModel().getSize() == 1);
		JLabel shown = (JLabel) userRoles.getCellRenderer().getListCellRendererComponent(userRoles, userRoles.getModel().getElementAt(0), 0, false, false);
		assertEquals("versioner", shown.getText());

		MainFrame frame = TestSupport.logonFrame(server, "ewa", "ewa1");
		assertEquals(1, TestSupport.findAll(frame.getRootPane(), AbstractButton.class,
			b -> Language.getText("versions.local.module-title").equals(b.getText())).size());
		assertEquals(0, TestSupport.findAll(frame.getRootPane(), AbstractButton.class,
			b -> Language.getText("privs.module-title").equals(b.getText())).size());
	}

	@Test
	void takenLoginIsRefusedWithTheServersError() throws Exception
	{
		Window form = createForm("jan", "other");
		assertEquals("Login jan is empty or already used", answer(JOptionPane.OK_OPTION));
		assertTrue(form.isShowing());
		click(root(form), CommonsLanguage.getText("generics.cancel"));
		QueryResult jans = data.select(Queries.isEqual(OmeaFunctions.attribute(data.pool("designer-users"), "login"), OmeaFunctions.fixed("jan")));
		jans.next();
		assertFalse(jans.hasNext());
	}

	@Test
	void typeGrantedToTheUserIsMarkedInTheTypesTreeUntilRevoked() throws Exception
	{
		OmeaObjectId web = create(data, "types", "name", "Web", "code", "web");
		OmeaObjectId scripts = create(data, "types", "name", "Scripts", "code", "scripts", "parent", web);
		OmeaObjectId jan = find(data, "designer-users", "login", "jan").getId();
		select(list(root(admin), USERS), jan);
		JTree tree = TestSupport.waitFor(() -> TestSupport.findAll(root(admin), JTree.class, JTree::isShowing).stream().findFirst().orElse(null));
		TestSupport.waitFor(() -> tree.getModel().getIndexOfChild(web, scripts) == 0);
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(new Object[]{ tree.getModel().getRoot(), web, scripts })));

		OmeaObjectId pair = PalioMetaData.designerUsersTypes().getObjectId(jan, scripts);
		click(root(admin), Language.getText("designer-users-types.add"));
		TestSupport.waitFor(() -> data.get(pair, false) != null);
		TestSupport.waitFor(() -> icon(tree, scripts) == ResourceManager.getIcon("small/folder-teal.gif"));
		assertSame(ResourceManager.getIcon("small/folder.gif"), icon(tree, web));

		click(root(admin), Language.getText("designer-users-types.delete"));
		TestSupport.waitFor(() -> data.get(pair, false) == null);
		TestSupport.waitFor(() -> icon(tree, scripts) == ResourceManager.getIcon("small/folder.gif"));
	}

	static Object icon(JTree tree, Object node)
	{
		return ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false)).getIcon();
	}
}
