/*
 * UI tests for the Pages, Globals, Tasks and Connectors modules. All tests share one in-process
 * server with a designer and task-manager user, an in-memory H2 connector and one logged-on main
 * window. Each test opens its module through the toolbar, creates rows through its dialogs or
 * directly in the server store, and checks them in the module table. Table updates arrive
 * asynchronously, so checks go through TestSupport's waiting helpers, never a single read. The
 * Globals and Pages tests delete the rows they create; the Tasks test deletes only the task it
 * makes through the dialog.
 */
package solvitix;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.TestSupport.*;

import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObjectId;

/** Pages, Globals, Tasks and Connectors, each opened from its toolbar button and driven through its own actions. */
class DataModulesTest
{
	/**
	 * Created once in start and stopped in stop; every test talks to this server.
	 */
	static Server server;
	/**
	 * Designer store of the "demo" instance, used to write rows directly, the way another
	 * designer's session would.
	 */
	static Store data;
	/**
	 * Single main window logged on as jan, reused by every test.
	 */
	static MainFrame frame;
	/**
	 * Column and field captions come from the language bundles, so lookups match exactly what the
	 * interface draws.
	 */
	static final String CODE = CommonsLanguage.getText("generics.code"), NAME = CommonsLanguage.getText("generics.name"),
		VALUE = Language.getText("generics.value");

	@BeforeAll
	static void start() throws Exception
	{
		// Registers the connector named "h2", which the connector test selects. DB_CLOSE_DELAY=-1
		// keeps the in-memory database alive after its last connection closes.
		server = startServer("user=jan:jan1:Jan Kowalski:designer+task-manager", "connector.h2=jdbc:h2:mem:modules-test;DB_CLOSE_DELAY=-1");
		data = server.instance("demo").designer();
		frame = logonFrame(server, "jan", "jan1");
	}

	@AfterAll
	static void stop()
	{
		stopServer(server);
	}

	/** The combo box of the form's choice field of the label. */
	static JComboBox combo(Container root, String label)
	{
		// The label's labelFor points to the choice field's container. Only showing labels count,
		// so a caption that also exists on a hidden form is skipped.
		Container field = (Container) findAll(root, JLabel.class, l -> label.equals(l.getText()) && l.isShowing()).get(0).getLabelFor();
		return findAll(field, JComboBox.class, c -> true).get(0);
	}

	/** Deletes the selected row through the module's action, confirming the question about the row's name. */
	static void delete(String type, String name) throws Exception
	{
		// The click is deferred, so the modal confirmation does not block the test; answer waits
		// for it, presses Yes and returns its message for comparison.
		click(root(frame), Language.getText(type + ".deletion"));
		assertEquals(Language.getText(type + ".confirm-delete", name), answer(JOptionPane.YES_OPTION));
	}

	@Test
	void pageIsCreatedEditedAndDeleted() throws Exception
	{
		// Returns once the frame title ends with the module title, so the module is in front
		// before its table is looked up.
		open(frame, "pages.module-title");
		Container main = root(frame);
		click(main, Language.getText("pages.creation"));
		Container creation = root(window(Language.getText("pages.creation")));
		type(creation, CODE, "home");
		type(creation, NAME, "Home page");
		// Toggles the protected check box on, which is checked again in the main form after
		// selection.
		click(creation, Language.getText("pages.protected"));
		// The dialog closes and the row reaches the table later, so rowWith polls for it.
		click(creation, "OK");
		JTable table = table(main);
		OmeaObjectId page = rowWith(table, CODE, "home");
		// Selecting the row loads it into the module's detail form, whose fields are read next.
		select(table, page);
		assertEquals("Home page", text(main, NAME));
		assertTrue(button(main, Language.getText("pages.protected")).isSelected());

		type(main, NAME, "Start page");
		click(main, CommonsLanguage.getText("generics.save"));
		// Finding the same id under the new name proves Save updated the row instead of adding
		// one.
		assertEquals(page, rowWith(table, NAME, "Start page"));
		delete("pages", "Start page");
		// Deletion reaches the table asynchronously, so this waits until the id leaves the rows.
		waitFor(() -> !rows(table).contains(page));
	}

	@Test
	void globalIsCreatedShownWithItsValueEditedAndDeleted() throws Exception
	{
		open(frame, "globals.module-title");
		click(root(frame), Language.getText("globals.creation"));
		Container creation = root(window(Language.getText("globals.creation")));
		type(creation, NAME, "mail.host");
		type(creation, VALUE, "smtp.example.org");
		click(creation, "OK");
		JTable table = table(root(frame));
		OmeaObjectId global = rowWith(table, NAME, "mail.host");
		// Both lookups give the same id only if the name and the value sit in one row.
		assertEquals(global, rowWith(table, VALUE, "smtp.example.org"));

		select(table, global);
		// Globals are changed in an edit dialog, unlike pages, which are edited in the main form.
		click(root(frame), Language.getText("globals.edition"));
		Container edition = root(window(Language.getText("globals.edition")));
		type(edition, VALUE, "mail.example.org");
		click(edition, "OK");
		assertEquals(global, rowWith(table, VALUE, "mail.example.org"));
		delete("globals", "mail.host");
		waitFor(() -> !rows(table).contains(global));
	}

	@Test
	void tasksAreShownByGroupAndANewTaskJoinsTheChosenGroup() throws Exception
	{
		// These rows are written straight into the store. The task "loose" gets an object but no
		// group.
		OmeaObjectId job = create(data, "objects", "code", "send_mail", "name", "Send mail");
		OmeaObjectId nightly = create(data, "tasks-groups", "name", "Nightly");
		create(data, "tasks", "code", "loose", "object", job);
		open(frame, "tasks.module-title");
		JTable table = table(root(frame));
		// Return value unused: this only waits until the ungrouped task is listed.
		rowWith(table, CODE, "loose");

		select(list(root(frame), Language.getText("tasks-groups.title")), nightly);
		// Choosing the group filters the table to that group's tasks; "Nightly" has none yet, so
		// the table empties.
		waitFor(() -> rows(table).isEmpty());
		click(root(frame), Language.getText("tasks.creation"));
		Container creation = root(window(Language.getText("tasks.creation")));
		// The creation dialog preselects the group chosen in the list.
		assertEquals(nightly, combo(creation, Language.getText("tasks.group")).getSelectedItem());
		type(creation, CODE, "mailer");
		JComboBox objects = combo(creation, Language.getText("tasks.object"));
		// The objects combo fills asynchronously; the item is selected only after the one entry
		// has arrived.
		waitFor(() -> objects.getItemCount() == 1);
		onEdt(() -> { objects.setSelectedItem(job); return null; });
		type(creation, Language.getText("tasks.schedule"), "0 3 * * *");
		click(creation, "OK");
		// The new task appears in the still-filtered table, which shows it was stored in
		// "Nightly".
		OmeaObjectId task = rowWith(table, CODE, "mailer");
		select(table, task);
		assertEquals(nightly, combo(root(frame), Language.getText("tasks.group")).getSelectedItem());
		assertEquals(job, combo(root(frame), Language.getText("tasks.object")).getSelectedItem());

		delete("tasks", "mailer");
		// Empty again because the ungrouped task stays filtered out.
		waitFor(() -> rows(table).isEmpty());
	}

	@Test
	void connectorQueryRunsOnH2PageByPageAndAFaultyStatementShowsTheServerError() throws Exception
	{
		open(frame, "connectors.module-title");
		// The connector list is the showing list with exactly one entry, the "h2" connector.
		JList connectors = waitFor(() -> findAll(root(frame), JList.class, l -> l.isShowing() && l.getModel().getSize() == 1).stream().findFirst().orElse(null));
		JTextArea query = findAll(root(frame), JTextArea.class, JTextArea::isShowing).get(0);
		onEdt(() -> {
			connectors.setSelectedValue("h2", false);
			// The range yields 250 rows, which the module shows in pages of 100: rows 1-100,
			// 101-200, then 201-250.
			query.setText("SELECT X, X * X AS SQUARE FROM SYSTEM_RANGE(1, 250)");
			return null;
		});
		JTable table = table(root(frame));
		click(root(frame), Language.getText("connectors.execute"));
		// The first page holds 100 rows starting at X = 1; H2 returns these numbers as Long, hence
		// the Long comparison.
		waitFor(() -> onEdt(() -> table.getRowCount() == 100 && Long.valueOf(1).equals(table.getValueAt(0, 0))));
		assertEquals("SQUARE", onEdt(() -> table.getColumnName(1)));
		click(root(frame), Language.getText("connectors.next-page"));
		waitFor(() -> onEdt(() -> Long.valueOf(101).equals(table.getValueAt(0, 0))));
		click(root(frame), Language.getText("connectors.next-page"));
		// The third page has the remaining 50 rows; its first row is X = 201, whose SQUARE is 201
		// * 201 = 40401.
		waitFor(() -> onEdt(() -> table.getRowCount() == 50 && Long.valueOf(40401).equals(table.getValueAt(0, 1))));
		// No page follows the last one, so the next-page button is disabled.
		assertFalse(button(root(frame), Language.getText("connectors.next-page")).isEnabled());
		click(root(frame), Language.getText("connectors.previous-page"));
		waitFor(() -> onEdt(() -> table.getRowCount() == 100 && Long.valueOf(101).equals(table.getValueAt(0, 0))));

		// A misspelled keyword makes H2 reject the statement.
		onEdt(() -> { query.setText("SELEC X FROM nowhere"); return null; });
		click(root(frame), Language.getText("connectors.execute"));
		// The error dialog is answered with OK; its message is the module's failure caption
		// followed by the server's error text.
		String message = answer(JOptionPane.OK_OPTION);
		assertTrue(message.startsWith(Language.getText("connectors.query-failed")), message);
		assertTrue(message.contains("Syntax error in SQL statement"), message);
		// A failed query leaves the previous page of 100 rows in the table.
		assertEquals(100, (int) onEdt(table::getRowCount));
	}
}
