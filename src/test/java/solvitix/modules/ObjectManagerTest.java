package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.TestSupport;
import solvitix.editor.PalioCompilationsPane;
import solvitix.editor.PalioExecutionPane;
import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.modules.object.ObjectPropertiesEditor;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.session.CommonsSession;
import palio.application.util.CommonsLanguage;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.swing.SwingModels;
import torn.prefs.Preferences;

class ObjectManagerTest
{
	static Server server;
	static Store data;
	static final List<CommonsSession> sessions = new CopyOnWriteArrayList<CommonsSession>();
	static final java.util.Map<String, ObjectManager> modules = new java.util.HashMap<String, ObjectManager>();

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.startProgram(); // before the tests set preferences
		server = TestSupport.startServer("user=jan:jan1:Jan Kowalski:designer", "user=ola:ola1:Ola Lis:designer", "user=eva:eva1:Eva Lis:designer");
		data = server.instance("demo").designer();
		WorkspaceManager.addWorkspaceListener(new WorkspaceListener()
		{
			public void sessionAdded(CommonsSession session) { sessions.add(session); }
			public void sessionRemoved(CommonsSession session) { }
			public void activeSessionChanged(CommonsSession oldSession, CommonsSession newSession) { }
		});
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	static Preferences facilities()
	{
		return Preferences.getGlobalInstance().node("/gui/facilities");
	}

	static <T> T onEdt(Callable<T> c)
	{
		Object[] r = new Object[1];
		try
		{
			SwingUtilities.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception e) { throw new RuntimeException(e); } });
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return (T) r[0];
	}

	/** Logs on (once per user), opens Objects through its toolbar button and gives the session's ObjectManager. */
	static synchronized ObjectManager open(String login, String password) throws Exception
	{
		if (modules.containsKey(login))
			return modules.get(login);
		MainFrame frame = TestSupport.logonFrame(server, login, password);
		click(frame.getRootPane(), Language.getText("objects.module-title"));
		Session session = (Session) TestSupport.waitFor(() -> sessions.stream().filter(s -> MainFrame.getFrame(s) == frame).findFirst().orElse(null));
		modules.put(login, onEdt(() -> (ObjectManager) ModuleManager.openModule(session, "OBJECT_MANAGER")));
		return modules.get(login);
	}

	/** Clicks (later, as a dialog may open) the enabled button of the action with this name or tooltip. */
	static void click(Container root, String name) throws Exception
	{
		AbstractButton b = TestSupport.waitFor(() -> TestSupport.findAll(root, AbstractButton.class, x -> x.isEnabled() && (name.equals(x.getText())
			|| name.equals(x.getToolTipText()) || x.getAction() != null && name.equals(x.getAction().getValue(Action.NAME)))).stream().findFirst().orElse(null));
		SwingUtilities.invokeLater(b::doClick);
	}

	static JDialog dialog(String title) throws Exception
	{
		return TestSupport.waitFor(() -> TestSupport.windows(JDialog.class).stream().filter(d -> title.equals(d.getTitle())).findFirst().orElse(null));
	}

	/** Fills the text fields of a form dialog in order and presses OK. */
	static void fill(String title, String... values) throws Exception
	{
		JDialog d = dialog(title);
		onEdt(() -> {
			List<JTextField> fields = TestSupport.findAll(d.getRootPane(), JTextField.class, f -> true);
			for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
			return null;
		});
		click(d.getRootPane(), "OK");
		TestSupport.waitFor(() -> !d.isShowing());
	}

	static <T extends Component> T find(ObjectManager om, Class<T> type)
	{
		return TestSupport.findAll(om.getContentPane(), type, c -> true).get(0);
	}

	static OmeaObjectId row(String pool, String code)
	{
		try
		{
			QueryResult r = data.select(Queries.isEqual(OmeaFunctions.attribute(data.pool(pool), "code"), OmeaFunctions.fixed(code)), 1);
			return r.hasNext() ? r.next().getId() : null;
		}
		catch (OmeaException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** An attribute of the object on the server; "source" is its tag's content. */
	static Object attribute(OmeaObjectId id, String name)
	{
		try
		{
			OmeaObject o = data.get(id);
			return name.equals("source") ? data.get(o.getReference("tag")).getAttribute("content") : o.getAttribute(name);
		}
		catch (OmeaException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** A types or objects row made on the server; for an object the last value is its source. */
	static OmeaObjectId seed(String pool, String code, OmeaObjectId ref, String source) throws Exception
	{
		TransactionContext tx = new TransactionContext(data);
		OmeaObject o = tx.newTransitoryObject(Queries.all(data.pool(pool)));
		o.makePermanent();
		o.setAttribute("code", code);
		o.setAttribute("name", code.toUpperCase());
		o.setReference(pool.equals("types") ? "parent" : "type", ref);
		tx.commit();
		if (source != null)
		{
			tx = new TransactionContext(data);
			tx.getEditable(data.get(o.getId()).getReference("tag")).setAttribute("content", source);
			tx.commit();
		}
		return o.getId();
	}

	/** The objects the table shows (on the Swing thread). */
	static List<Object> rows(ObjectManager om)
	{
		JTable table = find(om, JTable.class);
		List<Object> ids = new java.util.ArrayList<Object>();
		for (int i = 0; i < table.getRowCount(); i++) ids.add(((SwingModels.ObjectTableModel) table.getModel()).getObject(i));
		return ids;
	}

	static List<Object> shown(ObjectManager om)
	{
		return onEdt(() -> rows(om));
	}

	static void selectType(ObjectManager om, OmeaObjectId type) throws Exception
	{
		JTree tree = find(om, JTree.class);
		TestSupport.waitFor(() -> onEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				tree.expandRow(i);
				if (type.equals(tree.getPathForRow(i).getLastPathComponent()))
				{
					tree.setSelectionRow(i);
					return true;
				}
			}
			return false;
		}));
	}

	static void selectObject(ObjectManager om, OmeaObjectId id) throws Exception
	{
		JTable table = find(om, JTable.class);
		TestSupport.waitFor(() -> onEdt(() -> {
			int i = rows(om).indexOf(id);
			if (i >= 0) table.setRowSelectionInterval(i, i);
			return i >= 0;
		}));
	}

	/** Shows the object as another module would and waits for its source in the editor. */
	static JEditorPane show(ObjectManager om, OmeaObjectId id, String source) throws Exception
	{
		JEditorPane editor = find(om, JEditorPane.class);
		onEdt(() -> { om.showItem(id); return null; });
		TestSupport.waitFor(() -> source.equals(editor.getText()));
		return editor;
	}

	static String text(Component c) throws Exception
	{
		return onEdt(() -> c instanceof JList ? String.valueOf(((JList) c).getModel().getSize() > 0 ? ((JList) c).getModel().getElementAt(0) : null)
			: ((JTextComponent) c).getText());
	}

	@Test
	void objectCreatedEditedAndSavedComesBackFromTheServer() throws Exception
	{
		ObjectManager om = open("jan", "jan1");
		click(om.getContentPane(), Language.getText("types.creation"));
		fill(Language.getText("types.creation"), "Site", "site");
		OmeaObjectId type = TestSupport.waitFor(() -> row("types", "site"));
		selectType(om, type);
		click(om.getContentPane(), Language.getText("objects.creation"));
		fill(Language.getText("objects.creation"), "Home page", "home");
		OmeaObjectId home = TestSupport.waitFor(() -> row("objects", "home"));
		assertEquals(type, data.get(home).getReference("type"));

		selectObject(om, home);
		JEditorPane editor = find(om, JEditorPane.class);
		JTextArea description = onEdt(() -> TestSupport.findAll(find(om, ObjectPropertiesEditor.class), JTextArea.class, a -> true).get(0));
		TestSupport.waitFor(() -> "home".equals(TestSupport.findAll(find(om, ObjectPropertiesEditor.class), JTextField.class, f -> true).get(1).getText()));
		onEdt(() -> { editor.replaceSelection("<h1>$title()</h1>"); description.setText("The start page"); return null; });
		click(om.getContentPane(), Language.getText("objects.save"));
		TestSupport.waitFor(() -> "The start page".equals(attribute(home, "description")));
		assertEquals("<h1>$title()</h1>", attribute(home, "source"));

		ObjectManager other = open("ola", "ola1");
		selectType(other, type);
		selectObject(other, home);
		JEditorPane otherEditor = find(other, JEditorPane.class);
		TestSupport.waitFor(() -> "<h1>$title()</h1>".equals(otherEditor.getText()));
		assertEquals("The start page", text(TestSupport.findAll(find(other, ObjectPropertiesEditor.class), JTextArea.class, a -> true).get(0)));
		assertEquals("Home page", text(TestSupport.findAll(find(other, ObjectPropertiesEditor.class), JTextField.class, f -> true).get(0)));
	}

	@Test
	void compilingUnbalancedSourceLogsEachFaultAndADoubleClickPutsTheCaretOnIt() throws Exception
	{
		ObjectManager om = open("jan", "jan1");
		String source = "<p>$g(\")\")</p>\n  $f(x\n$$( select f(1) from dual";
		OmeaObjectId id = seed("objects", "faulty", seed("types", "lib", null, null), source);
		JEditorPane editor = show(om, id, source);
		click(om.getContentPane(), Language.getText("objects.compiler.compile"));
		JList messages = onEdt(() -> TestSupport.findAll(find(om, PalioCompilationsPane.class), JList.class, l -> true).get(0));
		TestSupport.waitFor(() -> messages.getModel().getSize() == 2);
		assertEquals("$*" + id + " (2, 3) : unclosed call $f(", text(messages));
		assertEquals("$*" + id + " (3, 1) : unclosed script block $$(", String.valueOf(messages.getModel().getElementAt(1)));

		onEdt(() -> {
			messages.setSelectedIndex(0);
			messages.dispatchEvent(new MouseEvent(messages, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			return null;
		});
		assertEquals(source.indexOf("$f("), (int) onEdt(editor::getCaretPosition));

		onEdt(() -> { editor.setText("$$( begin f(x); end; )$$ $g(\"(\")"); return null; });
		click(om.getContentPane(), Language.getText("objects.compiler.compile"));
		TestSupport.waitFor(() -> Language.getText("objects.compiler.successful").equals(messages.getModel().getElementAt(0)));
	}

	@Test
	void executionExpandsReferencesSavingFirstAndInBackgroundReportsToTheLog() throws Exception
	{
		ObjectManager om = open("jan", "jan1");
		OmeaObjectId type = seed("types", "parts", null, null);
		OmeaObjectId footer = seed("objects", "footer", type, "(c) us");
		OmeaObjectId page = seed("objects", "page", type, "<p>$*" + footer + "</p>");
		JEditorPane editor = show(om, page, "<p>$*" + footer + "</p>");
		JTextArea result = onEdt(() -> TestSupport.findAll(find(om, PalioExecutionPane.class), JTextArea.class, a -> true).get(0));
		click(om.getContentPane(), Language.getText("objects.executor.execute"));
		TestSupport.waitFor(() -> "<p>(c) us</p>".equals(result.getText()));

		onEdt(() -> { editor.setText("$*" + footer + "$*" + footer); return null; });
		click(om.getContentPane(), Language.getText("objects.executor.execute"));
		JDialog confirm = dialog(CommonsLanguage.getText("generics.confirm"));
		click(confirm.getRootPane(), "Yes");
		TestSupport.waitFor(() -> "(c) us(c) us".equals(result.getText()));
		assertEquals("$*" + footer + "$*" + footer, attribute(page, "source"));

		List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
		Handler handler = TestSupport.recordLog(records);
		try
		{
			click(om.getContentPane(), Language.getText("objects.executor.execute-background"));
			String done = Language.getText("objects.executor.successful-background", page.toString());
			LogRecord r = TestSupport.waitFor(() -> records.stream().filter(x -> done.equals(x.getMessage())).findFirst().orElse(null));
			assertEquals("(c) us(c) us", String.valueOf(r.getParameters()[0]));
		}
		finally
		{
			Logger.getLogger("solvitix").removeHandler(handler);
		}
	}

	@Test
	void browsingByTypeCodeHistoryAndFavourites() throws Exception
	{
		ObjectManager om = open("jan", "jan1");
		OmeaObjectId parent = seed("types", "shop", null, null);
		OmeaObjectId child = seed("types", "shop.cart", parent, null);
		OmeaObjectId a = seed("objects", "shop-main", parent, "a");
		OmeaObjectId b = seed("objects", "cart-view", child, "b");

		selectType(om, parent);
		TestSupport.waitFor(() -> shown(om).size() == 2);
		onEdt(() -> { facilities().put("selecting-type-selects-subtypes", false); return null; });
		try
		{
			TestSupport.waitFor(() -> shown(om).equals(List.of(a)));
			onEdt(() -> { om.browse("object", "cart-view"); return null; });
			JEditorPane editor = find(om, JEditorPane.class);
			TestSupport.waitFor(() -> "b".equals(editor.getText()));
			assertEquals(List.of(b), shown(om));
		}
		finally
		{
			onEdt(() -> { facilities().put("selecting-type-selects-subtypes", true); return null; });
		}

		onEdt(() -> { om.browse("object", "no-such-code"); return null; });
		String missing = Language.getText("objects.there-is-no-object-with-code", "no-such-code");
		JDialog error = TestSupport.waitFor(() -> TestSupport.windows(JDialog.class).stream().filter(d -> !TestSupport.findAll(d.getRootPane(),
			JOptionPane.class, p -> missing.equals(p.getMessage())).isEmpty()).findFirst().orElse(null));
		click(error.getRootPane(), "OK");

		JEditorPane editor = show(om, a, "a");
		click(om.getContentPane(), Language.getText("history.back"));
		TestSupport.waitFor(() -> "b".equals(editor.getText()));
		click(om.getContentPane(), Language.getText("history.forward"));
		TestSupport.waitFor(() -> "a".equals(editor.getText()));

		show(om, b, "b");
		click(om.getContentPane(), Language.getText("objects.add-to-favorite"));
		show(om, a, "a");
		click(om.getContentPane(), Language.getText("objects.favorites"));
		JList favourites = TestSupport.waitFor(() -> List.of(Window.getWindows()).stream().flatMap(w -> TestSupport.findAll(w, JList.class,
			l -> l.isShowing() && l.getModel().getSize() == 1 && b.equals(l.getModel().getElementAt(0))).stream()).findFirst().orElse(null));
		TransactionContext tx = new TransactionContext(data);
		tx.getEditable(b).makeTransitory();
		tx.commit();
		TestSupport.waitFor(() -> favourites.getModel().getSize() == 0);
	}

	@Test
	void modifiedObjectsListBuiltLateHoldsEarlierModifications() throws Exception
	{
		OmeaObjectId id = seed("objects", "late", seed("types", "misc", null, null), "x");
		onEdt(() -> { facilities().put("modified-objects-fast-access-enabled", false); return null; });
		try
		{
			ObjectManager om = open("eva", "eva1");
			JEditorPane editor = show(om, id, "x");
			onEdt(() -> { editor.replaceSelection("y"); return null; });
			onEdt(() -> { facilities().put("modified-objects-fast-access-enabled", true); return null; });
			click(om.getContentPane(), Language.getText("objects.modified"));
			TestSupport.waitFor(() -> List.of(Window.getWindows()).stream().anyMatch(w -> !TestSupport.findAll(w, JList.class,
				l -> l.isShowing() && l.getModel().getSize() == 1 && id.equals(l.getModel().getElementAt(0))).isEmpty()));
		}
		finally
		{
			onEdt(() -> { facilities().put("modified-objects-fast-access-enabled", true); return null; });
		}
	}
}
