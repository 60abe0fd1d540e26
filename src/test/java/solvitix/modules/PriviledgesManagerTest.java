package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.TestSupport.*;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;

/** The Privileges and Roles modules, and the pairs that join privileges to roles and pages. */
public class PriviledgesManagerTest
{
	static Server server;
	static Store data;
	static final String NAME = CommonsLanguage.getText("generics.name"), SAVE = CommonsLanguage.getText("generics.save"),
		CANCEL = CommonsLanguage.getText("generics.cancel"), CREATION = Language.getText("privs.creation");

	@BeforeAll
	static void start() throws Exception
	{
		server = startServer("user=jan:jan1:Jan Kowalski:designer", "user=ola:ola1:Ola Nowak:designer",
			"user=ewa:ewa1:Ewa Lis:designer", "user=iza:iza1:Iza Mak:designer", "user=max:max1:Max Bor:designer",
			"user=rita:rita1:Rita Lis:designer-readonly");
		data = server.instance("demo").designer();
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	/** Answers the message or confirmation dialog the window owns: returns its message. */
	public static String answerOf(Window owner, int option) throws Exception
	{
		JOptionPane pane = waitFor(() -> windows(Dialog.class).stream().filter(d -> d.getOwner() == owner)
			.flatMap(d -> findAll(root(d), JOptionPane.class, p -> true).stream()).findFirst().orElse(null));
		onEdt(() -> { pane.setValue(option); return null; });
		return String.valueOf(pane.getMessage());
	}

	/** Waits until the form field of the label shows the text. */
	public static void shows(Container root, String label, String value) throws Exception
	{
		waitFor(() -> { try { return value.equals(text(root, label)); } catch (Exception e) { throw new IllegalStateException(e); } });
	}

	/** The texts the list draws for its entries, without markup. */
	public static List<String> shown(JList list)
	{
		return onEdt(() -> {
			List<String> texts = new ArrayList<String>();
			for (int i = 0; i < list.getModel().getSize(); i++)
				texts.add(((JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false))
					.getText().replaceAll("<[^>]*>", ""));
			return texts;
		});
	}

	/** Selects the entry the list shows as the text. */
	public static void pick(JList list, String text) throws Exception
	{
		int i = waitFor(() -> shown(list).contains(text) ? shown(list).indexOf(text) : null);
		onEdt(() -> { list.setSelectedIndex(i); return null; });
	}

	/** Selects the object's row as a click does, once the row is there (TestSupport.select(JTable, id) calls rows() on the EDT and fails). */
	public static void selectRow(JTable table, Object id) throws Exception
	{
		int i = waitFor(() -> rows(table).contains(id) ? rows(table).indexOf(id) : null);
		onEdt(() -> { table.setRowSelectionInterval(i, i); return null; });
	}

	/** Adds the entry shown as the text to the pair list under the label, through its Add button and chooser. */
	public static void pair(Container root, String label, String text) throws Exception
	{
		clickIn(root, label, Language.getText("pairs.add"));
		Window chooser = window(label);
		pick(list(root(chooser), null), text);
		click(root(chooser), "OK");
		JList pairs = list(root, label);
		waitFor(() -> shown(pairs).contains(text));
	}

	@Test
	void createEditDeleteAndASecondDesignersWindowFollows() throws Exception
	{
		MainFrame jan = logonFrame(server, "jan", "jan1"), ola = logonFrame(server, "ola", "ola1");
		open(ola, "privs.module-title");
		open(jan, "privs.module-title");
		JTable janTable = table(root(jan)), olaTable = table(root(ola));

		click(root(jan), CREATION);
		type(root(window(CREATION)), NAME, "audit");
		click(root(window(CREATION)), "OK");
		OmeaObjectId id = rowWith(janTable, NAME, "audit");
		selectRow(olaTable, id);
		shows(root(ola), NAME, "audit");

		selectRow(janTable, id);
		type(root(jan), NAME, "audit-log");
		click(root(jan), SAVE);
		assertEquals(id, rowWith(olaTable, NAME, "audit-log"));
		shows(root(ola), NAME, "audit-log");

		click(root(jan), Language.getText("privs.deletion"));
		assertEquals(Language.getText("privs.confirm-delete", "audit-log"), answerOf(jan, JOptionPane.YES_OPTION));
		waitFor(() -> !rows(olaTable).contains(id) && !rows(janTable).contains(id));
		shows(root(ola), NAME, "");
	}

	@Test
	void nameOverHundredCharactersIsRefusedAndNothingSaved() throws Exception
	{
		OmeaObjectId id = create(data, "privs", "name", "kept");
		MainFrame frame = logonFrame(server, "ewa", "ewa1");
		open(frame, "privs.module-title");
		String tooLong = "x".repeat(101);

		click(root(frame), CREATION);
		type(root(window(CREATION)), NAME, tooLong);
		click(root(window(CREATION)), "OK");
		assertEquals("The field \"" + NAME + "\" may hold at most 100 characters.", answer(JOptionPane.OK_OPTION));
		click(root(window(CREATION)), CANCEL);

		selectRow(table(root(frame)), id);
		shows(root(frame), NAME, "kept");
		type(root(frame), NAME, tooLong);
		click(root(frame), SAVE);
		assertEquals("The field \"" + NAME + "\" may hold at most 100 characters.", answer(JOptionPane.OK_OPTION));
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
		selectRow(roles, role);
		shows(root(frame), NAME, "auditor");
		type(root(frame), description, "Reads the audit log");
		click(root(frame), SAVE);
		assertEquals(role, rowWith(roles, description, "Reads the audit log"));
		pair(root(frame), Language.getText("roles.has-privs"), "reports");

		open(frame, "privs.module-title");
		JTable privs = table(root(frame));
		selectRow(privs, rowWith(privs, NAME, "reports"));
		JList supported = list(root(frame), Language.getText("privs.supported-roles"));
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
		selectRow(privs, rowWith(privs, NAME, "temp"));
		pair(root(frame), Language.getText("privs.supported-roles"), ((SimplePool.Id) keeper).getKey() + " keeper");
		pair(root(frame), Language.getText("privs.accessible-pages"), "landing");

		open(frame, "roles.module-title");
		JTable roles = table(root(frame));
		selectRow(roles, keeper);
		pair(root(frame), Language.getText("roles.has-privs"), "stays");
		JList rolePrivs = list(root(frame), Language.getText("roles.has-privs"));
		waitFor(() -> List.of("stays", "temp").equals(shown(rolePrivs)));
		open(frame, "pages.module-title");
		JTable pages = table(root(frame));
		selectRow(pages, rowWith(pages, CommonsLanguage.getText("generics.code"), "landing"));
		pair(root(frame), Language.getText("pages.privs"), "stays");
		JList pagePrivs = list(root(frame), Language.getText("pages.privs"));
		waitFor(() -> List.of("stays", "temp").equals(shown(pagePrivs)));

		open(frame, "privs.module-title");
		click(root(frame), Language.getText("privs.deletion"));
		assertEquals(Language.getText("privs.confirm-delete", "temp"), answerOf(frame, JOptionPane.YES_OPTION));
		open(frame, "roles.module-title");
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
		selectRow(table, id);
		shows(root(frame), NAME, "locked");
		type(root(frame), NAME, "unlocked");
		click(root(frame), SAVE);
		assertEquals("User rita may not change privs: that needs the role designer", answerOf(frame, JOptionPane.OK_OPTION));
		assertEquals(id, rowWith(table, NAME, "locked"));
		click(root(frame), CANCEL);
		shows(root(frame), NAME, "locked");
	}
}
