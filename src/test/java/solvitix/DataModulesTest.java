package solvitix;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;

/** Pages, Globals, Tasks and Connectors, each opened from its toolbar button and driven through its own actions. */
class DataModulesTest
{
	static Server server;
	static MainFrame frame;

	@BeforeAll
	static void start() throws Exception
	{
		server = new Server("port=0", "instances=demo", "user=jan:jan1:Jan Kowalski:designer+task-manager",
			"connector.h2=jdbc:h2:mem:modules-test;DB_CLOSE_DELAY=-1");
		server.start();
		frame = TestSupport.logonFrame(server, "jan", "jan1");
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	static Store data()
	{
		return server.instance("demo").designer();
	}

	static List<OmeaObject> rows(String pool)
	{
		List<OmeaObject> rows = new ArrayList<OmeaObject>();
		try
		{
			for (QueryResult r = data().select(Queries.all(data().pool(pool))); r.hasNext(); )
				rows.add(r.next());
		}
		catch (OmeaException e)
		{
			throw new IllegalStateException(e);
		}
		return rows;
	}

	/** A row written on the server as another designer would; values are attribute/reference name, value pairs. */
	static OmeaObjectId create(String pool, Object... values) throws Exception
	{
		TransactionContext tx = new TransactionContext(data());
		OmeaObject o = tx.newTransitoryObject(Queries.all(data().pool(pool)));
		o.makePermanent();
		for (int i = 0; i < values.length; i += 2)
			if (values[i + 1] instanceof OmeaObjectId) o.setReference((String) values[i], (OmeaObjectId) values[i + 1]);
			else o.setAttribute((String) values[i], values[i + 1]);
		tx.commit();
		return o.getId();
	}

	static void open(String titleKey) throws Exception
	{
		String title = Language.getText(titleKey);
		click(frame, title);
		TestSupport.waitFor(() -> frame.getTitle().endsWith(" - " + title));
	}

	static <T extends Component> List<T> showing(Container root, Class<T> type)
	{
		return TestSupport.findAll(root, type, c -> c.isShowing());
	}

	/** Clicks the enabled button later, as a user would: it may open a modal dialog. */
	static void click(Container root, String text) throws Exception
	{
		AbstractButton b = TestSupport.waitFor(() -> showing(root, AbstractButton.class).stream()
			.filter(x -> text.equals(x.getText()) && x.isEnabled()).findFirst().orElse(null));
		SwingUtilities.invokeLater(b::doClick);
	}

	static JDialog dialog(String title) throws Exception
	{
		return TestSupport.waitFor(() -> TestSupport.windows(JDialog.class).stream()
			.filter(d -> title.equals(d.getTitle())).findFirst().orElse(null));
	}

	static Component field(Container root, String label)
	{
		return showing(root, JLabel.class).stream()
			.filter(l -> label.equals(l.getText()) && l.getLabelFor() != null).findFirst().get().getLabelFor();
	}

	static void type(Container root, String label, String text) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> ((JTextComponent) field(root, label)).setText(text));
	}

	static JComboBox combo(Container root, String label)
	{
		return TestSupport.findAll((Container) field(root, label), JComboBox.class, c -> true).get(0);
	}

	static JTable table() throws Exception
	{
		return TestSupport.waitFor(() -> showing(frame, JTable.class).stream().findFirst().orElse(null));
	}

	static void selectRow(int row) throws Exception
	{
		JTable table = table();
		TestSupport.waitFor(() -> table.getRowCount() > row);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
	}

	static void confirmDeletion(String action) throws Exception
	{
		click(frame, action);
		click(dialog(CommonsLanguage.getText("generics.confirm")).getRootPane(), "Yes");
	}

	@Test
	void pageIsCreatedEditedShowsItsPrivilegesAndIsDeleted() throws Exception
	{
		OmeaObjectId priv = create("privs", "name", "view-home");
		open("pages.module-title");
		click(frame, Language.getText("pages.creation"));
		JDialog d = dialog(Language.getText("pages.creation"));
		type(d, "Code", "home");
		type(d, "Name", "Home page");
		SwingUtilities.invokeAndWait(() -> showing(d, JCheckBox.class).get(0).setSelected(true)); // protected
		click(d.getRootPane(), "OK");
		OmeaObject page = TestSupport.waitFor(() -> rows("pages").stream().findFirst().orElse(null));
		assertEquals("home", page.getAttribute("code"));
		assertEquals(Boolean.TRUE, page.getAttribute("protected"));

		// the editor beside the table saves a change and lists the page's privileges
		TransactionContext tx = new TransactionContext(data());
		tx.newTransitoryObject(Queries.is(((PairPool) data().pool("pages privs")).getObjectId(page.getId(), priv))).makePermanent();
		tx.commit();
		selectRow(0);
		type(frame, "Name", "Start page");
		click(frame, CommonsLanguage.getText("generics.save"));
		TestSupport.waitFor(() -> "Start page".equals(data().get(page.getId(), false).getAttribute("name")));
		JList privs = TestSupport.waitFor(() -> showing(frame, JList.class).stream()
			.filter(l -> l.getModel().getSize() == 1).findFirst().orElse(null));
		assertEquals(priv, privs.getModel().getElementAt(0));

		confirmDeletion(Language.getText("pages.deletion"));
		TestSupport.waitFor(() -> rows("pages").isEmpty());
	}

	@Test
	void globalIsCreatedShownWithItsValueEditedAndDeleted() throws Exception
	{
		open("globals.module-title");
		click(frame, Language.getText("globals.creation"));
		JDialog d = dialog(Language.getText("globals.creation"));
		type(d, "Name", "mail.host");
		type(d, Language.getText("generics.value"), "smtp.example.org");
		click(d.getRootPane(), "OK");
		TestSupport.waitFor(() -> rows("globals").size() == 1);
		JTable table = table();
		TestSupport.waitFor(() -> table.getRowCount() == 1);
		int valueColumn = table.getColumnModel().getColumnIndex(Language.getText("generics.value"));
		assertEquals("smtp.example.org", table.getValueAt(0, valueColumn));

		selectRow(0);
		click(frame, Language.getText("globals.edition"));
		d = dialog(Language.getText("globals.edition"));
		type(d, Language.getText("generics.value"), "mail.example.org");
		click(d.getRootPane(), "OK");
		TestSupport.waitFor(() -> "mail.example.org".equals(rows("globals").get(0).getAttribute("value")));

		confirmDeletion(Language.getText("globals.deletion"));
		TestSupport.waitFor(() -> rows("globals").isEmpty());
	}

	@Test
	void tasksAreShownByGroupAndANewTaskJoinsTheChosenGroup() throws Exception
	{
		OmeaObjectId job = create("objects", "code", "send_mail", "name", "Send mail");
		OmeaObjectId nightly = create("tasks-groups", "name", "Nightly");
		create("tasks", "code", "loose", "object", job);
		open("tasks.module-title");
		JList groups = TestSupport.waitFor(() -> showing(frame, JList.class).stream()
			.filter(l -> l.getModel().getSize() == 2).findFirst().orElse(null));
		assertNull(groups.getModel().getElementAt(0)); // the default group
		JTable table = table();
		TestSupport.waitFor(() -> table.getRowCount() == 1); // the task without a group

		SwingUtilities.invokeAndWait(() -> groups.setSelectedIndex(1));
		TestSupport.waitFor(() -> table.getRowCount() == 0);
		click(frame, Language.getText("tasks.creation"));
		JDialog d = dialog(Language.getText("tasks.creation"));
		assertEquals(nightly, combo(d, Language.getText("tasks.group")).getSelectedItem());
		type(d, "Code", "mailer");
		JComboBox objects = combo(d, Language.getText("tasks.object"));
		TestSupport.waitFor(() -> objects.getItemCount() == 1);
		SwingUtilities.invokeAndWait(() -> objects.setSelectedItem(job));
		type(d, Language.getText("tasks.schedule"), "0 3 * * *");
		click(d.getRootPane(), "OK");
		TestSupport.waitFor(() -> table.getRowCount() == 1);
		OmeaObject task = rows("tasks").stream().filter(t -> "mailer".equals(t.getAttribute("code"))).findFirst().get();
		assertEquals(nightly, task.getReference("group"));
		assertEquals(job, task.getReference("object"));

		selectRow(0);
		confirmDeletion(Language.getText("tasks.deletion"));
		TestSupport.waitFor(() -> rows("tasks").size() == 1);
	}

	@Test
	void connectorQueryRunsOnH2PageByPageAndAFaultyStatementShowsTheServerError() throws Exception
	{
		open("connectors.module-title");
		JList connectors = TestSupport.waitFor(() -> showing(frame, JList.class).stream()
			.filter(l -> l.getModel().getSize() == 1).findFirst().orElse(null));
		JTextComponent query = showing(frame, JTextArea.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			connectors.setSelectedValue("h2", false);
			query.setText("SELECT X, X * X AS SQUARE FROM SYSTEM_RANGE(1, 250)");
		});
		JTable table = table();
		click(frame, Language.getText("connectors.execute"));
		TestSupport.waitFor(() -> table.getRowCount() == 100 && Long.valueOf(1).equals(table.getValueAt(0, 0)));
		assertEquals("SQUARE", table.getColumnName(1));
		click(frame, Language.getText("connectors.next-page"));
		TestSupport.waitFor(() -> Long.valueOf(101).equals(table.getValueAt(0, 0)));
		click(frame, Language.getText("connectors.next-page"));
		TestSupport.waitFor(() -> table.getRowCount() == 50 && Long.valueOf(40401).equals(table.getValueAt(0, 1)));
		assertFalse(showing(frame, AbstractButton.class).stream()
			.filter(b -> Language.getText("connectors.next-page").equals(b.getText())).findFirst().get().isEnabled());
		click(frame, Language.getText("connectors.previous-page"));
		TestSupport.waitFor(() -> table.getRowCount() == 100 && Long.valueOf(101).equals(table.getValueAt(0, 0)));

		SwingUtilities.invokeAndWait(() -> query.setText("SELEC X FROM nowhere"));
		click(frame, Language.getText("connectors.execute"));
		JDialog error = dialog(CommonsLanguage.getText("generics.error"));
		String message = String.valueOf(showing(error, JOptionPane.class).get(0).getMessage());
		assertTrue(message.startsWith(Language.getText("connectors.query-failed")), message);
		assertTrue(message.contains("Syntax error in SQL statement"), message);
		click(error.getRootPane(), "OK");
		assertEquals(100, table.getRowCount());
	}
}
