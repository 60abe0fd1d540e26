/*
 * Checks the project manager's history of designers' changes, its user and type filters, the
 * history of one element, and patch editing. Setup makes five changes through the UI: Jan inserts,
 * renames and deletes a privilege, Ola inserts one, and Jan adds a role pair to Ola's. The tests
 * compare the shown rows with strings built from the ids kept in the static fields. waitForChanges
 * polls the table until its rows read as expected and reports the last rows it saw if they never
 * do.
 */
package solvitix.modules.projects;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.TestSupport.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.server.Server;

import torn.omea.framework.core.OmeaObjectId;

/** The Project manager: the designers' changes as history rows, their filters, an element's history, and the patches. */
class ProjectManagerTest
{
	static Server server;
	static MainFrame jan, ola;
	/**
	 * Their string forms are the object column text the expected history rows are built from.
	 */
	static OmeaObjectId news, shop, reader;
	static final String NAME = CommonsLanguage.getText("generics.name"), CODE = CommonsLanguage.getText("generics.code");

	/** Jan creates, renames and deletes a privilege in the Privileges module; Ola creates one, to which Jan adds a role. */
	@BeforeAll
	static void start() throws Exception
	{
		server = startServer("user=jan:jan1:Jan Kowalski:designer", "user=ola:ola1:Ola Nowak:designer",
			"user=ewa:ewa1:Ewa Lis:designer", "user=iza:iza1:Iza Mak:designer");
		reader = create(server.instance("demo").designer(), "roles", "name", "reader");
		jan = logonFrame(server, "jan", "jan1");
		ola = logonFrame(server, "ola", "ola1");
		open(jan, "privs.module-title");
		news = form(jan, "privs.creation", NAME, "news");
		select(table(root(jan)), news);
		form(jan, "privs.edition", NAME, "news-read");
		click(root(jan), Language.getText("privs.deletion"));
		answer(JOptionPane.YES_OPTION);
		open(ola, "privs.module-title");
		shop = form(ola, "privs.creation", NAME, "shop");
		// Jan's table selects the privilege Ola created, so the role pair is Jan's change on
		// another designer's object.
		select(table(root(jan)), shop);
		clickIn(root(jan), Language.getText("privs.supported-roles"), Language.getText("pairs.add"));
		select(list(root(window(Language.getText("privs.supported-roles"))), null), reader);
		click(root(window(Language.getText("privs.supported-roles"))), "OK");
	}

	@AfterAll
	static void stop()
	{
		stopServer(server);
	}

	/** Fills the field of the dialog the action opens, confirms it and gives the row of the table that shows the value. */
	static OmeaObjectId form(MainFrame frame, String action, String label, String value) throws Exception
	{
		click(root(frame), Language.getText(action));
		type(root(window(Language.getText(action))), label, value);
		click(root(window(Language.getText(action))), "OK");
		return rowWith(table(root(frame)), label, value);
	}

	/** The history table of the frame's Project manager, once it shows. */
	static JTable history(MainFrame frame) throws Exception
	{
		String date = Language.getText("designer-history.operationDate");
		// The history table is told apart by its first column header, the operation date.
		return waitFor(() -> findAll(root(frame), JTable.class, t -> t.isShowing() && date.equals(t.getColumnName(0))).stream().findFirst().orElse(null));
	}

	/** The shown history rows (of these pools, or all) as "operation object user", newest first, once they are these. */
	static void waitForChanges(JTable table, List<String> expected, String... pools) throws Exception
	{
		// Kept outside the polled lambda, so the last rows read survive for the failure message.
		List<String> rows = new ArrayList<String>();
		try
		{
			waitFor(() -> onEdt(() -> {
				rows.clear();
				for (int r = 0; r < table.getRowCount(); r++)
					if (pools.length == 0 || List.of(pools).contains(((OmeaObjectId) table.getValueAt(r, 2)).getPool().getId()))
						rows.add(table.getValueAt(r, 1) + " " + table.getValueAt(r, 2) + " " + shown(table.prepareRenderer(table.getCellRenderer(r, 5), r, 5)));
				return rows.equals(expected);
			}));
		}
		catch (AssertionError e)
		{
			// After the wait fails, this assertion shows the difference between the expected rows
			// and the last rows seen.
			assertEquals(expected, rows);
		}
	}

	/** Right-clicks the node and chooses Show history in its menu. */
	static void showHistory(JTree tree, TreePath node) throws Exception
	{
		onEdt(() -> {
			Rectangle r = tree.getPathBounds(node);
			// A right press two pixels inside the node's bounds, flagged as a popup trigger,
			// brings up the node's menu.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
				r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		popupItem(Language.getText("designer-history.show-element-history"));
	}

	@Test
	void moduleChangesAreHistoryRowsNewestFirst() throws Exception
	{
		open(jan, "project.module-title");
		// The pair row lives in the "privs roles" pool, so both pools are listed; the rows run
		// newest first, starting with Jan's role pair.
		waitForChanges(history(jan), List.of("Insert " + shop + ":" + reader + " jan Jan Kowalski", "Insert " + shop + " ola Ola Nowak",
			"Delete " + news + " jan Jan Kowalski", "Update " + news + " jan Jan Kowalski", "Insert " + news + " jan Jan Kowalski"),
			"privs", "privs roles");
	}

	@Test
	void userAndTypeFiltersNarrowTheList() throws Exception
	{
		// Ewa has made no changes, so only the setup rows can match the filters.
		MainFrame ewa = logonFrame(server, "ewa", "ewa1");
		open(ewa, "project.module-title");
		JTable table = history(ewa);
		click(root(ewa), Language.getText("designer-history.user"));
		click(root(ewa), Language.getText("designer-history.only-users"));
		JList users = findAll(button(root(ewa), Language.getText("designer-history.only-users")).getParent(), JList.class, l -> true).get(0);
		select(users, item(users, "ola"));
		// With only Ola chosen, her single insert remains.
		waitForChanges(table, List.of("Insert " + shop + " ola Ola Nowak"));

		// The second click turns the user filter off again before the type filter goes on.
		click(root(ewa), Language.getText("designer-history.user"));
		click(root(ewa), Language.getText("designer-history.object"));
		String onlyType = Language.getText("designer-history.only-type") + ':';
		JComboBox types = findAll(button(root(ewa), onlyType).getParent(), JComboBox.class, c -> true).get(0);
		onEdt(() -> {
			for (int i = 0; i < types.getItemCount(); i++)
				if (shown(types.getRenderer().getListCellRendererComponent(new JList(), types.getItemAt(i), i, false, false)).equals(Language.getText("privs.module-title")))
					types.setSelectedIndex(i);
			return null;
		});
		click(root(ewa), onlyType);
		// The Privileges type keeps the four privilege rows and drops the pair row, which belongs
		// to the pair pool.
		waitForChanges(table, List.of("Insert " + shop + " ola Ola Nowak", "Delete " + news + " jan Jan Kowalski",
			"Update " + news + " jan Jan Kowalski", "Insert " + news + " jan Jan Kowalski"));
	}

	@Test
	void showHistoryOfATypeOpensTheProjectWithItsRows() throws Exception
	{
		MainFrame iza = logonFrame(server, "iza", "iza1");
		open(iza, "objects.module-title");
		JTree types = findAll(root(iza), JTree.class, JTree::isShowing).get(0);
		for (String name : List.of("News", "Shop"))
		{
			click(root(iza), Language.getText("types.creation"));
			type(root(window(Language.getText("types.creation"))), NAME, name);
			type(root(window(Language.getText("types.creation"))), CODE, name.toLowerCase());
			click(root(window(Language.getText("types.creation"))), "OK");
		}
		TreePath news = path(types, "News");
		select(types, news.getLastPathComponent());
		click(root(iza), Language.getText("types.edition"));
		type(root(window(Language.getText("types.edition"))), CODE, "news2");
		click(root(window(Language.getText("types.edition"))), "OK");

		// Iza has not opened the Project manager yet: the menu item builds it before filtering
		showHistory(types, path(types, "News news2"));
		JTable table = history(iza);
		// Only News rows show, newest first: Iza's update after her insert.
		waitForChanges(table, List.of("Update " + news.getLastPathComponent() + " iza Iza Mak", "Insert " + news.getLastPathComponent() + " iza Iza Mak"));

		// The objects module is reopened, because the history view replaced it; Shop's history
		// then reuses the same table, narrowed again to one row.
		open(iza, "objects.module-title");
		TreePath shop = path(types, "Shop");
		showHistory(types, shop);
		waitForChanges(table, List.of("Insert " + shop.getLastPathComponent() + " iza Iza Mak"));
	}

	@Test
	void patchIsCreatedEditedAndDeleted() throws Exception
	{
		open(jan, "project.module-title");
		JList patches = list(root(jan), Language.getText("patches.title"));
		click(root(jan), Language.getText("patches.creation"));
		type(root(window(Language.getText("patches.creation"))), NAME, "release-1");
		type(root(window(Language.getText("patches.creation"))), CommonsLanguage.getText("generics.description"), "First release");
		click(root(window(Language.getText("patches.creation"))), "OK");
		select(patches, item(patches, "release-1"));
		// Selecting the patch shows its description in the main frame.
		assertEquals("First release", text(root(jan), CommonsLanguage.getText("generics.description")));

		click(root(jan), Language.getText("patches.edition"));
		// The edition dialog starts filled with the current name.
		assertEquals("release-1", text(root(window(Language.getText("patches.edition"))), NAME));
		type(root(window(Language.getText("patches.edition"))), NAME, "release-2");
		click(root(window(Language.getText("patches.edition"))), "OK");
		select(patches, item(patches, "release-2"));

		click(root(jan), Language.getText("patches.deletion"));
		// The confirmation names the patch being deleted.
		assertEquals(Language.getText("patches.confirm-delete", "release-2"), answer(JOptionPane.YES_OPTION));
		// The list ends empty only because no other test creates patches.
		waitFor(() -> onEdt(() -> patches.getModel().getSize() == 0));
	}
}
