package solvitix.modules.projects;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.TestSupport;
import solvitix.gui.GenericComponents;
import solvitix.main.MainFrame;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.session.CommonsSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.CommonsLanguage;
import palio.server.Server;
import palio.server.Store;
import palio.services.users.DesignerUser;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.selectors.Selector;

class ProjectManagerTest
{
	static Server server;
	static MainFrame janFrame, olaFrame;
	static Session jan, ola;
	static OmeaObjectId news, shop;

	/** Jan creates, renames and deletes a privilege in the Privileges module; Ola creates one. */
	@BeforeAll
	static void start() throws Exception
	{
		server = TestSupport.startServer("user=jan:jan1:Jan Kowalski:designer", "user=ola:ola1:Ola Nowak:designer");
		List<CommonsSession> added = new CopyOnWriteArrayList<CommonsSession>();
		WorkspaceListener listener = new WorkspaceListener()
		{
			public void sessionAdded(CommonsSession s) { added.add(s); }
			public void sessionRemoved(CommonsSession s) { }
			public void activeSessionChanged(CommonsSession o, CommonsSession n) { }
		};
		WorkspaceManager.addWorkspaceListener(listener);
		janFrame = TestSupport.logonFrame(server, "jan", "jan1");
		olaFrame = TestSupport.logonFrame(server, "ola", "ola1");
		WorkspaceManager.removeWorkspaceListener(listener);
		jan = (Session) added.stream().filter(s -> MainFrame.getFrame(s) == janFrame).findFirst().get();
		ola = (Session) added.stream().filter(s -> MainFrame.getFrame(s) == olaFrame).findFirst().get();

		open(janFrame, "privs.module-title");
		dialog(() -> click(janFrame, Language.getText("privs.creation")), Language.getText("privs.creation"), "news");
		news = id("privs", "news");
		selectRow(janFrame, news);
		dialog(() -> click(janFrame, Language.getText("privs.edition")), Language.getText("privs.edition"), "news-read");
		id("privs", "news-read");
		selectRow(janFrame, news);
		dialog(() -> click(janFrame, Language.getText("privs.deletion")), CommonsLanguage.getText("generics.confirm"));
		open(olaFrame, "privs.module-title");
		dialog(() -> click(olaFrame, Language.getText("privs.creation")), Language.getText("privs.creation"), "shop");
		shop = id("privs", "shop");
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	static <T> T onEdt(Callable<T> c)
	{
		AtomicReference<T> r = new AtomicReference<T>();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				try { r.set(c.call()); } catch (Exception e) { throw new RuntimeException(e); }
			});
		}
		catch (Exception e) { throw new RuntimeException(e); }
		return r.get();
	}

	static void click(Container root, String text)
	{
		TestSupport.findAll(root, AbstractButton.class, b -> text.equals(b.getText())).get(0).doClick();
	}

	static void open(MainFrame frame, String titleKey) throws Exception
	{
		onEdt(() -> { click(frame.getRootPane(), Language.getText(titleKey)); return null; });
	}

	/** Runs the opener later, fills the editable text fields of the modal dialog it shows in order and confirms it. */
	static void dialog(Runnable opener, String title, String... texts) throws Exception
	{
		SwingUtilities.invokeLater(opener);
		JDialog d = TestSupport.waitFor(() -> TestSupport.windows(JDialog.class).stream()
			.filter(w -> title.equals(w.getTitle())).findFirst().orElse(null));
		onEdt(() -> {
			List<JTextField> fields = TestSupport.findAll(d.getRootPane(), JTextField.class, JTextField::isEditable);
			for (int i = 0; i < texts.length; i++)
				fields.get(i).setText(texts[i]);
			TestSupport.findAll(d.getRootPane(), AbstractButton.class,
				b -> "OK".equals(b.getText()) || "Yes".equals(b.getText())).get(0).doClick();
			return null;
		});
		TestSupport.waitFor(() -> !d.isShowing());
	}

	static OmeaObjectId id(String pool, String name) throws Exception
	{
		Store data = server.instance("demo").designer();
		return TestSupport.waitFor(() -> {
			try
			{
				QueryResult r = data.select(Queries.isEqual(OmeaFunctions.attribute(data.pool(pool), "name"), OmeaFunctions.fixed(name)));
				return r.hasNext() ? r.next().getId() : null;
			}
			catch (Exception e) { return null; }
		});
	}

	/** Selects the row of the object in the shown module's table (first column = key). */
	static void selectRow(MainFrame frame, OmeaObjectId id) throws Exception
	{
		String key = id.toString();
		TestSupport.waitFor(() -> onEdt(() -> {
			for (JTable t : TestSupport.findAll(frame.getRootPane(), JTable.class, t -> true))
				for (int r = 0; r < t.getRowCount(); r++)
					if (key.equals(String.valueOf(t.getValueAt(r, 0))))
					{
						t.setRowSelectionInterval(r, r);
						return true;
					}
			return false;
		}));
	}

	static JTable historyTable(MainFrame frame) throws Exception
	{
		String date = Language.getText("designer-history.operationDate");
		return TestSupport.waitFor(() -> TestSupport.findAll(frame.getRootPane(), JTable.class,
			t -> t.getColumnCount() == 6 && date.equals(t.getColumnName(0))).stream().findFirst().orElse(null));
	}

	/** The shown history rows as "operation [pool] id user-key", newest first. */
	static List<String> rows(JTable table)
	{
		return onEdt(() -> {
			List<String> rows = new ArrayList<String>();
			for (int r = 0; r < table.getRowCount(); r++)
			{
				OmeaObjectId object = (OmeaObjectId) table.getValueAt(r, 2);
				rows.add(table.getValueAt(r, 1) + " [" + object.getPool().getId() + "] " + object + " " + table.getValueAt(r, 5));
			}
			return rows;
		});
	}

	static void waitForRows(JTable table, List<String> expected) throws Exception
	{
		try
		{
			TestSupport.waitFor(() -> rows(table).equals(expected));
		}
		catch (AssertionError e)
		{
			assertEquals(expected, rows(table));
		}
	}

	static String row(String operation, OmeaObjectId object, Session who)
	{
		return Language.getText("designer-history.operationType-" + operation) + " [" + object.getPool().getId() + "] " + object
			+ " " + ((DesignerUser) who.getUser()).getId();
	}

	@Test
	void moduleChangesAreHistoryRowsNewestFirst() throws Exception
	{
		open(janFrame, "project.module-title");
		JTable table = historyTable(janFrame);
		TestSupport.waitFor(() -> rows(table).contains(row("insert", shop, ola)));
		List<String> rows = rows(table);
		rows.removeIf(r -> !r.contains(" [privs] "));
		assertEquals(List.of(row("insert", shop, ola), row("delete", news, jan), row("update", news, jan), row("insert", news, jan)), rows);
	}

	@Test
	void userObjectAndTypeFiltersNarrowTheList() throws Exception
	{
		open(janFrame, "project.module-title");
		JTable table = historyTable(janFrame);

		// Only Ola's changes
		onEdt(() -> {
			click(janFrame.getRootPane(), Language.getText("designer-history.user"));
			click(janFrame.getRootPane(), Language.getText("designer-history.only-users"));
			JList users = TestSupport.findAll(janFrame.getRootPane(), JList.class, l -> l.getModel().getSize() == 2
				&& ((OmeaObjectId) l.getModel().getElementAt(0)).getPool().getId().equals("designer-users")).get(0);
			for (int i = 0; i < 2; i++)
				if (users.getModel().getElementAt(i).toString().equals(((DesignerUser) ola.getUser()).getId().toString()))
					users.setSelectedIndex(i);
			return null;
		});
		waitForRows(table, List.of(row("insert", shop, ola)));

		// Only one pair object: the filter's id text meets the "left:right" the server writes
		TransactionContext tx = new TransactionContext(jan.palio().context());
		OmeaObject role = tx.newTransitoryObject(Queries.all(jan.palio().pool("roles")));
		role.makePermanent();
		tx.commit();
		PairPool pairs = (PairPool) jan.palio().pool("privs roles");
		OmeaObjectId pair = pairs.getObjectId(shop, role.getId());
		tx = new TransactionContext(jan.palio().context());
		tx.newTransitoryObject(Queries.is(pair)).makePermanent();
		tx.commit();
		onEdt(() -> { jan.palio().history().showObjectHistory(pair); return null; });
		waitForRows(table, List.of(row("insert", pair, jan)));

		// Only the privileges
		onEdt(() -> {
			JComboBox pools = TestSupport.findAll(janFrame.getRootPane(), JComboBox.class,
				c -> c.getItemCount() == 8 && c.getItemAt(0) instanceof Object[]).get(0);
			for (int i = 0; i < pools.getItemCount(); i++)
				if ("privs".equals(((Object[]) pools.getItemAt(i))[0]))
					pools.setSelectedIndex(i);
			click(janFrame.getRootPane(), Language.getText("designer-history.only-type") + ':');
			return null;
		});
		waitForRows(table, List.of(row("insert", shop, ola), row("delete", news, jan), row("update", news, jan), row("insert", news, jan)));
		onEdt(() -> { click(janFrame.getRootPane(), Language.getText("designer-history.object")); return null; });
	}

	@Test
	void showElementHistoryOpensTheProjectWithTheElementsRows() throws Exception
	{
		Selector types = onEdt(() -> ola.palio().createTypeSelector());
		dialog(() -> click(types.getPane(), Language.getText("types.creation")), Language.getText("types.creation"), "News", "news");
		dialog(() -> click(types.getPane(), Language.getText("types.creation")), Language.getText("types.creation"), "Shop", "shop");
		OmeaObjectId newsType = id("types", "News"), shopType = id("types", "Shop");
		onEdt(() -> { types.setSelectedItem(newsType); return null; });
		TestSupport.waitFor(() -> newsType.equals(types.getSelectedItem()));
		dialog(() -> click(types.getPane(), Language.getText("types.edition")), Language.getText("types.edition"), "News", "news2");

		// Ola has not opened the project manager yet: the menu item builds it before filtering
		onEdt(() -> { GenericComponents.createShowElementHistoryMenuItem(ola, types).doClick(); return null; });
		JTable table = historyTable(olaFrame);
		waitForRows(table, List.of(row("update", newsType, ola), row("insert", newsType, ola)));
		assertTrue(olaFrame.getTitle().endsWith(Language.getText("project.module-title")));

		onEdt(() -> { types.setSelectedItem(shopType); GenericComponents.createShowElementHistoryMenuItem(ola, types).doClick(); return null; });
		waitForRows(table, List.of(row("insert", shopType, ola)));
	}
}
