package solvitix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.modules.ObjectManager;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.session.CommonsSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.swing.SwingModels;
import torn.stdframe.LoginDialog;

/**
 * Starts the designer once per test JVM, as Main does, with its home in a temporary folder, and drives its windows
 * as a user does: buttons, menus, form fields, lists, tables, trees and message dialogs.
 */
public class TestSupport
{
	/**
	 * All test classes share one started program, its windows and its temporary home.
	 */
	private static boolean started = false;
	/**
	 * Written by the workspace listener while stopServer reads it from the test thread.
	 */
	private static final List<Session> sessions = new CopyOnWriteArrayList<Session>();

	public static synchronized void startProgram() throws Exception
	{
		if (started)
			return;
		started = true;
		// Set before Main.main, so the profile and other home files go to a fresh folder for this
		// JVM.
		System.setProperty("user.home", Files.createTempDirectory("designer-home").toString());
		Main.main(new String[0]);
		// Tracks sessions so stopServer can close them and session(frame) can find them.
		WorkspaceManager.addWorkspaceListener(new WorkspaceListener()
		{
			public void sessionAdded(CommonsSession session) { sessions.add((Session) session); }
			public void sessionRemoved(CommonsSession session) { sessions.remove(session); }
			public void activeSessionChanged(CommonsSession oldSession, CommonsSession newSession) { }
		});
		// Lets the events queued by Main run before any test looks for windows.
		idle();
	}

	/** A server stand-in on a free port with instance "demo" and the given options (e.g. user=login:password:First Last:roles). */
	public static Server startServer(String... options) throws Exception
	{
		// port=0 makes the server pick a free port, read later through getPort. The caller's
		// options follow the two fixed ones.
		String[] args = new String[options.length + 2];
		args[0] = "port=0";
		args[1] = "instances=demo";
		System.arraycopy(options, 0, args, 2, options.length);
		Server server = new Server(args);
		server.start();
		return server;
	}

	/** Closes the designer's sessions to the server as a user does, then stops the server. */
	public static void stopServer(Server server)
	{
		// Sessions are matched to their server by port. They are closed on the EDT before the
		// server stops, as a user would close them.
		for (Session s : sessions)
			if (s.getSource().getPort() == server.getPort())
				onEdt(() -> { s.closeSession(); return null; });
		server.stop();
	}

	/** Opens a session as the Sessions window does and answers its login dialog. */
	public static LoginDialog logon(Server server, String login, String password) throws Exception
	{
		startProgram();
		// Login dialog titles end with ":port/demo", which picks this server's dialog.
		String name = ":" + server.getPort() + "/demo";
		SwingUtilities.invokeAndWait(() -> Application.openSession("127.0.0.1", server.getPort(), "demo"));
		LoginDialog dialog = waitFor(() -> windows(LoginDialog.class).stream()
			.filter(d -> d.getTitle().endsWith(name)).findFirst().orElse(null));
		SwingUtilities.invokeAndWait(() -> {
			dialog.setLogin(login);
			dialog.setPassword(password);
			findAll(dialog.getRootPane(), AbstractButton.class, b -> "OK".equals(b.getText())).get(0).doClick();
		});
		// The dialog is returned even when the logon is refused; it then stays showing.
		return dialog;
	}

	/** Logs on and returns the session's main window. */
	public static MainFrame logonFrame(Server server, String login, String password) throws Exception
	{
		String name = login + "@127.0.0.1:" + server.getPort() + "/demo";
		// Windows with this name that were showing before are left out, so logging on as the same
		// user again returns the new window.
		List<MainFrame> before = windows(MainFrame.class).stream().filter(f -> f.getTitle().contains(name)).toList();
		logon(server, login, password);
		return waitFor(() -> windows(MainFrame.class).stream()
			.filter(f -> f.getTitle().contains(name) && !before.contains(f)).findFirst().orElse(null));
	}

	/** The session shown in the main window. */
	public static Session session(MainFrame frame) throws Exception
	{
		// Polls because the listener may add the session after the window shows.
		return waitFor(() -> sessions.stream().filter(s -> MainFrame.getFrame(s) == frame).findFirst().orElse(null));
	}

	/** Adds the records of the "solvitix" loggers to the list until the returned handler is removed from them. */
	public static Handler recordLog(List<LogRecord> records)
	{
		Handler handler = new Handler()
		{
			public void publish(LogRecord record) { records.add(record); }
			public void flush() { }
			public void close() { }
		};
		Logger.getLogger("solvitix").addHandler(handler);
		return handler;
	}

	public static void idle() throws Exception
	{
		// Returns once every event queued before it has run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Runs directly when already on the EDT, because invokeAndWait throws an Error there. A
	 * failure in c comes back wrapped in RuntimeException. A null result is returned as null.
	 */
	public static <T> T onEdt(Callable<T> c)
	{
		List<T> r = new ArrayList<T>();
		Runnable run = () -> { try { r.add(c.call()); } catch (Exception e) { throw new RuntimeException(e); } };
		try
		{
			if (SwingUtilities.isEventDispatchThread())
				run.run();
			else
				SwingUtilities.invokeAndWait(run);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return r.get(0);
	}

	public static <T> T waitFor(Supplier<T> condition) throws Exception
	{
		// Gives up after 20 s. Each try flushes the EDT first, then sleeps 50 ms. Only null and
		// Boolean.FALSE mean not yet; any other value, even an empty list, ends the wait.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			idle();
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}

	/**
	 * Depth-first through all nested containers. The root itself is never tested.
	 */
	public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c) && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(findAll((Container) c, type, test));
		}
		return found;
	}

	public static <T extends Window> List<T> windows(Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// Hidden and disposed windows stay in Window.getWindows, so only showing ones are kept.
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				found.add(type.cast(w));
		return found;
	}

	public static Container root(Object window)
	{
		// The window must be a RootPaneContainer, such as a JFrame or JDialog; anything else
		// throws ClassCastException.
		return ((RootPaneContainer) window).getRootPane();
	}

	/** The showing window with this title. */
	public static Window window(String title) throws Exception
	{
		// Titles are read only from Dialog and Frame; other windows never match.
		return waitFor(() -> windows(Window.class).stream().filter(w -> title.equals(w instanceof Dialog ? ((Dialog) w).getTitle()
			: w instanceof Frame ? ((Frame) w).getTitle() : null)).findFirst().orElse(null));
	}

	/** The showing button with this text, tool tip or action name. */
	public static AbstractButton button(Container root, String text) throws Exception
	{
		// Tool tip and action name let icon-only toolbar buttons be found too.
		return waitFor(() -> findAll(root, AbstractButton.class, b -> b.isShowing() && (text.equals(b.getText())
			|| text.equals(b.getToolTipText()) || b.getAction() != null && text.equals(b.getAction().getValue(Action.NAME))))
			.stream().findFirst().orElse(null));
	}

	/** Clicks once the button is enabled, later, so a modal dialog the click opens does not hold the test. */
	public static void click(Container root, String text) throws Exception
	{
		AbstractButton b = button(root, text);
		waitFor(b::isEnabled);
		// invokeLater keeps a modal dialog opened by the click from blocking the test thread.
		// Callers must wait for the click's effect themselves.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Clicks the module's button in the main window's toolbar. */
	public static void open(MainFrame frame, String titleKey) throws Exception
	{
		click(root(frame), Language.getText(titleKey));
		// Opening a module appends " - " and its title to the main window's title.
		waitFor(() -> frame.getTitle().endsWith(" - " + Language.getText(titleKey)));
	}

	/** Clicks the enabled item with this text in the menus, later. */
	public static void menu(Component[] menus, String text) throws Exception
	{
		JMenuItem item = waitFor(() -> onEdt(() -> { JMenuItem i = item(menus, text); return i != null && i.isEnabled() ? i : null; }));
		SwingUtilities.invokeLater(item::doClick);
		// Lets the queued click start before the caller looks for its result.
		idle();
	}

	/** The item with this text in the menus. */
	public static JMenuItem item(Component[] items, String text)
	{
		for (Component c : items)
		{
			// Searches submenus recursively and returns the first match in menu order.
			JMenuItem found = c instanceof JMenu ? item(((JMenu) c).getMenuComponents(), text)
				: c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()) ? (JMenuItem) c : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static JLabel label(Container root, String label) throws Exception
	{
		return waitFor(() -> findAll(root, JLabel.class, l -> label.equals(l.getText()) && l.isShowing()).stream().findFirst().orElse(null));
	}

	/** The button in the bar titled by the label (e.g. "Add" of one pair editor). */
	public static void clickIn(Container root, String label, String text) throws Exception
	{
		click(label(root, label).getParent(), text);
	}

	/** The list under the bar titled by the label (null: the first list). */
	public static JList list(Container root, String label) throws Exception
	{
		// The label sits in the bar, and the bar's parent also holds the list.
		Container in = label == null ? root : label(root, label).getParent().getParent();
		return waitFor(() -> findAll(in, JList.class, x -> true).stream().findFirst().orElse(null));
	}

	/** Types into the form field of the label. */
	public static void type(Container root, String label, String text) throws Exception
	{
		// The labelled component must be a text component.
		JTextComponent field = (JTextComponent) label(root, label).getLabelFor();
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	public static String text(Container root, String label) throws Exception
	{
		JTextComponent field = (JTextComponent) label(root, label).getLabelFor();
		return onEdt(field::getText);
	}

	/** Answers the message or confirmation dialog that shows: returns its message. */
	public static String answer(int option) throws Exception
	{
		return answer(null, option);
	}

	/** Answers the message or confirmation dialog the window owns (null: any): returns its message. */
	public static String answer(Window owner, int option) throws Exception
	{
		JOptionPane pane = waitFor(() -> windows(Dialog.class).stream().filter(d -> owner == null || d.getOwner() == owner)
			.flatMap(d -> findAll(root(d), JOptionPane.class, p -> true).stream()).findFirst().orElse(null));
		// setValue closes the option pane's dialog as if that button had been pressed.
		SwingUtilities.invokeAndWait(() -> pane.setValue(option));
		return String.valueOf(pane.getMessage());
	}

	/** Waits until the form field of the label shows the text. */
	public static void shows(Container root, String label, String value) throws Exception
	{
		JTextComponent field = (JTextComponent) label(root, label).getLabelFor();
		waitFor(() -> onEdt(() -> value.equals(field.getText())));
	}

	/** The text a list, tree or table renderer draws, without its html. */
	public static String shown(Component rendered)
	{
		// The renderer must be a JLabel. Tags are removed, so "<html><b>Home</b>" reads "Home".
		return ((JLabel) rendered).getText().replaceAll("<[^>]*>", "");
	}

	/** The texts the list draws for its entries. */
	public static List<String> shown(JList list)
	{
		return onEdt(() -> {
			List<String> texts = new ArrayList<String>();
			for (int i = 0; i < list.getModel().getSize(); i++)
				texts.add(shown(list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false)));
			return texts;
		});
	}

	private static boolean shows(Component rendered, String title)
	{
		// Matches the title alone or followed by a space: "Home" matches "Home (3)" but not
		// "Homepage".
		return shown(rendered).equals(title) || shown(rendered).startsWith(title + " ");
	}

	/** The list entry drawn as the title (or as the title and its grey info), once there is one. */
	public static Object item(JList list, String title) throws Exception
	{
		return waitFor(() -> onEdt(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (shows(list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false), title))
					return list.getModel().getElementAt(i);
			return null;
		}));
	}

	/** The path of the tree node drawn as the title (or as the title and its grey info), once there is one; expands the tree. */
	public static TreePath path(JTree tree, String title) throws Exception
	{
		return waitFor(() -> onEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				// Expanding a row raises getRowCount, so its children are visited later in the
				// same loop.
				tree.expandRow(i);
				if (shows(tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(i).getLastPathComponent(), false, false, false, i, false), title))
					return tree.getPathForRow(i);
			}
			return null;
		}));
	}

	/** Adds the entry drawn as the text to the pair list under the label, through its Add button and chooser. */
	public static void pair(Container root, String label, String text) throws Exception
	{
		clickIn(root, label, Language.getText("pairs.add"));
		Window chooser = window(label);
		JList choices = list(root(chooser), null);
		select(choices, item(choices, text));
		click(root(chooser), "OK");
		JList pairs = list(root, label);
		waitFor(() -> shown(pairs).contains(text));
	}

	/** Clicks the item of the popup menu that shows, in whichever window it opened. */
	public static void popupItem(String text) throws Exception
	{
		AbstractButton item = waitFor(() -> windows(Window.class).stream().flatMap(w -> findAll(w, AbstractButton.class,
			b -> b.isShowing() && text.equals(b.getText())).stream()).findFirst().orElse(null));
		// Clearing the selected path closes the popup after the click.
		SwingUtilities.invokeLater(() -> { item.doClick(); MenuSelectionManager.defaultManager().clearSelectedPath(); });
	}

	public static JTree tree(Container root) throws Exception
	{
		return waitFor(() -> findAll(root, JTree.class, t -> t.isShowing()).stream().findFirst().orElse(null));
	}

	public static JTable table(Container root) throws Exception
	{
		return waitFor(() -> findAll(root, JTable.class, t -> t.isShowing()).stream().findFirst().orElse(null));
	}

	/** The objects of the table's rows. */
	public static List<Object> rows(JTable table)
	{
		return onEdt(() -> {
			List<Object> rows = new ArrayList<Object>();
			for (int i = 0; i < table.getRowCount(); i++)
				rows.add(((SwingModels.ObjectTableModel) table.getModel()).getObject(i));
			return rows;
		});
	}

	/** The object of the first row showing the value in the column, once there is one. */
	public static OmeaObjectId rowWith(JTable table, String column, Object value) throws Exception
	{
		return waitFor(() -> onEdt(() -> {
			// getColumnIndex throws when no column has this title; onEdt rethrows that, so the
			// wait fails at once instead of running to its limit.
			int c = table.getColumnModel().getColumnIndex(column);
			for (int i = 0; i < table.getRowCount(); i++)
				if (value.equals(table.getValueAt(i, c)))
					return (OmeaObjectId) ((SwingModels.ObjectTableModel) table.getModel()).getObject(i);
			return null;
		}));
	}

	/** Selects the object's row as a click does, once the row is there. */
	public static void select(JTable table, Object id) throws Exception
	{
		waitFor(() -> onEdt(() -> {
			int i = rows(table).indexOf(id);
			if (i >= 0)
				table.setRowSelectionInterval(i, i);
			// False until the row is there, which keeps waitFor polling.
			return i >= 0;
		}));
	}

	public static void select(JList list, Object id) throws Exception
	{
		// The equality check confirms the list really holds the item, since setSelectedValue does
		// nothing otherwise.
		waitFor(() -> onEdt(() -> { list.setSelectedValue(id, true); return id.equals(list.getSelectedValue()); }));
	}

	/** Expands the tree and selects the node of the object, once it is there. */
	public static void select(JTree tree, Object id) throws Exception
	{
		waitFor(() -> onEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
			{
				tree.expandRow(i);
				if (id.equals(tree.getPathForRow(i).getLastPathComponent()))
				{
					tree.setSelectionRow(i);
					return true;
				}
			}
			return false;
		}));
	}

	/** The items the list shows. */
	public static List<Object> items(JList list)
	{
		return onEdt(() -> {
			List<Object> items = new ArrayList<Object>();
			for (int i = 0; i < list.getModel().getSize(); i++)
				items.add(list.getModel().getElementAt(i));
			return items;
		});
	}

	/** Brings the editor's tab (Source, Properties) to the front. */
	public static Container tab(ObjectManager om, String title)
	{
		// Picks the first tabbed pane that has a tab with this title.
		JTabbedPane tabs = findAll(om.getContentPane(), JTabbedPane.class, t -> t.indexOfTab(title) >= 0).get(0);
		onEdt(() -> { tabs.setSelectedIndex(tabs.indexOfTab(title)); return null; });
		return om.getContentPane();
	}

	/** The names of the actions the main window's buttons offer. */
	public static Set<Object> buttons(MainFrame frame)
	{
		// Buttons without an action are left out, and the set drops repeated names.
		return findAll(frame.getRootPane(), AbstractButton.class, b -> b.getAction() != null).stream()
			.map(b -> b.getAction().getValue(Action.NAME)).collect(Collectors.toSet());
	}

	/** Opens the Object manager from the main window's toolbar and gives it. */
	public static ObjectManager objects(MainFrame frame) throws Exception
	{
		open(frame, "objects.module-title");
		Session session = session(frame);
		// The module opened under OBJECT_MANAGER must be an ObjectManager, or the cast fails.
		return onEdt(() -> (ObjectManager) ModuleManager.openModule(session, "OBJECT_MANAGER"));
	}

	/** Shows the object in the Object manager as another module would and waits for its source in the editor. */
	public static JEditorPane show(ObjectManager om, OmeaObjectId id, String source) throws Exception
	{
		// Uses the first editor pane in the manager.
		JEditorPane editor = findAll(om.getContentPane(), JEditorPane.class, e -> true).get(0);
		onEdt(() -> { om.showItem(id); return null; });
		waitFor(() -> onEdt(() -> source.equals(editor.getText())));
		return editor;
	}

	/** An object of the type with its source, made on the server as another designer would. */
	public static OmeaObjectId object(Store store, OmeaObjectId type, String code, String source) throws Exception
	{
		// The tag holding the source is committed first in its own transaction, then referenced by
		// the object.
		return create(store, "objects", "code", code, "name", code.toUpperCase(), "type", type, "tag", create(store, "object tags", "content", source));
	}

	/** A row written on the server as another designer would; values are attribute or reference name, value pairs. */
	public static OmeaObjectId create(Store store, String pool, Object... values) throws Exception
	{
		TransactionContext tx = new TransactionContext(store);
		OmeaObject o = tx.newTransitoryObject(Queries.all(store.pool(pool)));
		o.makePermanent();
		// Values are taken in name, value pairs, so an odd count throws. Id values become
		// references; all others become attributes.
		for (int i = 0; i < values.length; i += 2)
			if (values[i + 1] instanceof OmeaObjectId)
				o.setReference((String) values[i], (OmeaObjectId) values[i + 1]);
			else
				o.setAttribute((String) values[i], values[i + 1]);
		// All values are written in one commit.
		tx.commit();
		return o.getId();
	}
}
