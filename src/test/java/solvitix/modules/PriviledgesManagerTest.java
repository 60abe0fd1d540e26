package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.modules.Drive.*;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.TestSupport;
import solvitix.main.MainFrame;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.PairPool;

class PriviledgesManagerTest
{
	static Server server;
	static Store data;

	@BeforeAll
	static void start() throws Exception
	{
		server = TestSupport.startServer("user=jan:jan1:Jan Kowalski:designer", "user=ola:ola1:Ola Nowak:designer",
			"user=ewa:ewa1:Ewa Lis:designer", "user=iza:iza1:Iza Mak:designer");
		data = server.instance("demo").designer();
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	static final String NAME = CommonsLanguage.getText("generics.name"), SAVE = CommonsLanguage.getText("generics.save");

	@Test
	void createEditDeleteAndASecondDesignersWindowFollows() throws Exception
	{
		MainFrame jan = TestSupport.logonFrame(server, "jan", "jan1"), ola = TestSupport.logonFrame(server, "ola", "ola1");
		open(ola, "privs.module-title");
		open(jan, "privs.module-title");
		JTable janTable = table(root(jan)), olaTable = table(root(ola));

		click(root(jan), Language.getText("privs.creation"));
		type(root(window(Language.getText("privs.creation"))), NAME, "audit");
		click(root(window(Language.getText("privs.creation"))), "OK");
		OmeaObject priv = TestSupport.waitFor(() -> find(data, "privs", "name", "audit"));
		OmeaObjectId id = priv.getId();
		select(olaTable, id);
		TestSupport.waitFor(() -> "audit".equals(text(root(ola), NAME)));

		select(janTable, id);
		TestSupport.waitFor(() -> "audit".equals(text(root(jan), NAME)));
		type(root(jan), NAME, "audit-log");
		click(root(jan), SAVE);
		TestSupport.waitFor(() -> "audit-log".equals(data.get(id, false).getAttribute("name")));
		TestSupport.waitFor(() -> "audit-log".equals(olaTable.getValueAt(row(olaTable, id), 1)));
		TestSupport.waitFor(() -> "audit-log".equals(text(root(ola), NAME)));
		assertNotNull(find(data, "designer-history", "objectID", id.toString()));

		click(root(jan), Language.getText("privs.deletion"));
		assertEquals(Language.getText("privs.confirm-delete", "audit-log"), answer(JOptionPane.YES_OPTION));
		TestSupport.waitFor(() -> data.get(id, false) == null);
		TestSupport.waitFor(() -> row(olaTable, id) < 0 && row(janTable, id) < 0);
		TestSupport.waitFor(() -> "".equals(text(root(ola), NAME)));
	}

	@Test
	void nameOverHundredCharactersIsRefusedAndNothingSaved() throws Exception
	{
		OmeaObjectId id = create(data, "privs", "name", "kept");
		MainFrame frame = TestSupport.logonFrame(server, "ewa", "ewa1");
		open(frame, "privs.module-title");
		String tooLong = "x".repeat(101);

		click(root(frame), Language.getText("privs.creation"));
		type(root(window(Language.getText("privs.creation"))), NAME, tooLong);
		click(root(window(Language.getText("privs.creation"))), "OK");
		assertEquals("The field \"" + NAME + "\" may hold at most 100 characters.", answer(JOptionPane.OK_OPTION));
		click(root(window(Language.getText("privs.creation"))), CommonsLanguage.getText("generics.cancel"));

		select(table(root(frame)), id);
		TestSupport.waitFor(() -> "kept".equals(text(root(frame), NAME)));
		type(root(frame), NAME, tooLong);
		click(root(frame), SAVE);
		assertTrue(answer(JOptionPane.OK_OPTION).contains("100"));
		assertEquals("kept", data.get(id).getAttribute("name"));
		assertNull(find(data, "privs", "name", tooLong));
	}

	@Test
	void supportedRoleAddedToAPrivShowsUnderTheRolesPrivs() throws Exception
	{
		OmeaObjectId priv = create(data, "privs", "name", "reports"), role = create(data, "roles", "name", "reporter");
		MainFrame frame = TestSupport.logonFrame(server, "iza", "iza1");
		open(frame, "privs.module-title");
		select(table(root(frame)), priv);
		clickIn(root(frame), Language.getText("privs.supported-roles"), Language.getText("pairs.add"));
		select(list(root(window(Language.getText("privs.supported-roles"))), null), role);
		click(root(window(Language.getText("privs.supported-roles"))), "OK");
		OmeaObjectId pair = ((PairPool) data.pool("privs roles")).getObjectId(priv, role);
		TestSupport.waitFor(() -> data.get(pair, false) != null);

		open(frame, "roles.module-title");
		select(table(root(frame)), role);
		JList privs = list(root(frame), Language.getText("roles.has-privs"));
		TestSupport.waitFor(() -> privs.getModel().getSize() == 1 && priv.equals(privs.getModel().getElementAt(0)));
	}
}
