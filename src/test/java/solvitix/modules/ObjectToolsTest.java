package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.TestSupport;
import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.parts.SelectFunctionFrame;
import solvitix.parts.SelectMediaFrame;
import solvitix.project.Session;
import solvitix.select.CategorizedSelectionFrame;
import solvitix.tools.relgraph.GraphView;
import solvitix.tools.relgraph.ObjectsListFrame;
import solvitix.tools.search.ObjectsFinder;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.session.CommonsSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.prefs.Preferences;

/** The Insert and Tools menus of the object manager: parts, the function catalogue, the finder, the relationship tools. */
class ObjectToolsTest
{
	public static class Lib
	{
		public static String _pad(String s, int n) { return s; }
		public static int twice(int x) { return 2 * x; }
	}

	static Server server;
	static Store data;
	static Session session;
	static final List<CommonsSession> sessions = new java.util.concurrent.CopyOnWriteArrayList<>();
	static ObjectManager om;
	static JEditorPane editor;

	@BeforeAll
	static void start() throws Exception
	{
		int docs;
		try (ServerSocket s = new ServerSocket(0)) { docs = s.getLocalPort(); }
		server = new Server("port=0", "instances=demo", "user=tom:tom1:Tom Nowak:designer", "javadoc-port=" + docs,
			"module.math=java.lang.Math", "module.lib=" + Lib.class.getName());
		server.start();
		data = server.instance("demo").designer();
		TestSupport.startProgram();
		Preferences.getGlobalInstance().node("/javadoc").put("javadoc-base", "http://127.0.0.1:" + docs + "/javadoc/");
		WorkspaceManager.addWorkspaceListener(new WorkspaceListener()
		{
			public void sessionAdded(CommonsSession s) { sessions.add(s); }
			public void sessionRemoved(CommonsSession s) { }
			public void activeSessionChanged(CommonsSession o, CommonsSession n) { }
		});
		MainFrame frame = TestSupport.logonFrame(server, "tom", "tom1");
		session = (Session) TestSupport.waitFor(() -> sessions.stream().filter(s -> MainFrame.getFrame(s) == frame).findFirst().orElse(null));
		om = onEdt(() -> (ObjectManager) ModuleManager.openModule(session, "OBJECT_MANAGER"));
		editor = TestSupport.findAll(om.getContentPane(), JEditorPane.class, c -> true).get(0);
	}

	@AfterAll
	static void stop() { server.stop(); }

	static <T> T onEdt(Callable<T> c)
	{
		return ObjectManagerTest.onEdt(c);
	}

	/** An object (type, source), page (body) or media (content bytes) made on the server. */
	static OmeaObjectId seed(String pool, String code, OmeaObjectId ref, Object value) throws Exception
	{
		TransactionContext tx = new TransactionContext(data);
		OmeaObject o = tx.newTransitoryObject(Queries.all(data.pool(pool)));
		o.makePermanent();
		o.setAttribute("code", code);
		o.setAttribute("name", code);
		if (pool.equals("media"))
		{
			OmeaObject c = tx.newTransitoryObject(Queries.all(data.pool("media contents")));
			c.makePermanent();
			c.setAttribute("data", value);
			o.setReference("content", c.getId());
		}
		else
			o.setReference(pool.equals("pages") ? "body" : "type", ref);
		tx.commit();
		if (pool.equals("objects"))
		{
			tx = new TransactionContext(data);
			tx.getEditable(data.get(o.getId()).getReference("tag")).setAttribute("content", value);
			tx.commit();
		}
		return o.getId();
	}

	static void show(OmeaObjectId id, String text) throws Exception
	{
		onEdt(() -> { om.showItem(id); return null; });
		TestSupport.waitFor(() -> text.equals(editor.getText()));
	}

	/** Chooses the item of the module's Insert or Tools menu, as a user does. */
	static void menu(String menu, String item) throws Exception
	{
		JMenu m = (JMenu) TestSupport.findAll(MainFrame.getFrame(session).getJMenuBar(), JMenu.class, x -> menu.equals(x.getText())).get(0);
		JMenuItem i = TestSupport.waitFor(() -> List.of(m.getMenuComponents()).stream().filter(x -> x instanceof JMenuItem
			&& item.equals(((JMenuItem) x).getText()) && x.isEnabled()).map(x -> (JMenuItem) x).findFirst().orElse(null));
		SwingUtilities.invokeLater(i::doClick);
	}

	static <T extends Window> T window(Class<T> type) throws Exception
	{
		return TestSupport.waitFor(() -> TestSupport.windows(type).stream().findFirst().orElse(null));
	}

	static void click(Container root, String text) throws Exception
	{
		AbstractButton b = TestSupport.waitFor(() -> TestSupport.findAll(root, AbstractButton.class, x -> text.equals(x.getText())).stream().findFirst().orElse(null));
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Picks the list item and presses Insert. */
	static void pick(Window w, Object item) throws Exception
	{
		JList list = TestSupport.findAll(w, JList.class, l -> true).get(0);
		TestSupport.waitFor(() -> onEdt(() -> { list.setSelectedValue(item, true); return item.equals(list.getSelectedValue()); }));
		click(w, "Insert");
	}

	/** Answers the message dialog that says the text. */
	static void answer(String message) throws Exception
	{
		JDialog d = TestSupport.waitFor(() -> TestSupport.windows(JDialog.class).stream().filter(x -> !TestSupport.findAll(x.getRootPane(),
			JOptionPane.class, p -> message.equals(p.getMessage())).isEmpty()).findFirst().orElse(null));
		click(d.getRootPane(), "OK");
		TestSupport.waitFor(() -> !d.isShowing());
	}

	static Set<Object> listed(String title) throws Exception
	{
		ObjectsListFrame f = TestSupport.waitFor(() -> TestSupport.windows(ObjectsListFrame.class).stream().filter(x -> title.equals(x.getTitle())).findFirst().orElse(null));
		JList l = TestSupport.findAll(f, JList.class, x -> true).get(0);
		Set<Object> ids = TestSupport.waitFor(() -> onEdt(() -> { Set<Object> s = new java.util.HashSet<>();
			for (int i = 0; i < l.getModel().getSize(); i++) s.add(l.getModel().getElementAt(i)); return s.isEmpty() ? null : s; }));
		onEdt(() -> { f.close(); return null; });
		return ids;
	}

	/** Waits until the shown object counts as modified (its Save is enabled). */
	static void modified() throws Exception
	{
		TestSupport.waitFor(() -> onEdt(() -> !TestSupport.findAll(om.getContentPane(), AbstractButton.class, b -> b.isEnabled()
			&& Language.getText("objects.save-description").equals(b.getToolTipText())).isEmpty()));
	}

	static String plain(JTextComponent c)
	{
		return onEdt(() -> c.getDocument().getText(0, c.getDocument().getLength()));
	}

	static <T extends Window> T frame(Class<T> type, String title) throws Exception
	{
		return TestSupport.waitFor(() -> TestSupport.windows(type).stream().filter(f -> title.equals(((java.awt.Frame) f).getTitle())).findFirst().orElse(null));
	}

	static void selectRow(JTree tree, Object item) throws Exception
	{
		TestSupport.waitFor(() -> onEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
				if (item.equals(tree.getPathForRow(i).getLastPathComponent()))
				{
					tree.setSelectionRow(i);
					return true;
				}
			return false;
		}));
	}

	static long key(OmeaObjectId id) { return Long.parseLong(id.toString()); }

	@Test
	void eachPartIsInsertedAtTheCaret() throws Exception
	{
		OmeaObjectId type = seed("types", "site", null, null);
		OmeaObjectId home = seed("objects", "home", type, "AB");
		OmeaObjectId start = seed("pages", "start", home, null);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		OmeaObjectId logo = seed("media", "logo", null, png.toByteArray());
		OmeaObjectId doc = seed("media", "doc", null, "%PDF".getBytes());

		onEdt(() -> { TestSupport.findAll(om.getContentPane(), javax.swing.JTable.class, t -> true).get(0).clearSelection(); return null; });
		TestSupport.waitFor(() -> "".equals(editor.getText())); // nothing edited: nothing inserted
		menu("Insert", Language.getText("objects.insert-part.object-title"));
		pick(frame(CategorizedSelectionFrame.class, Language.getText("objects.module-title")), home);
		answer(Language.getText("objects.insert-part.cannot-insert"));

		show(home, "AB");
		onEdt(() -> { editor.setCaretPosition(1); return null; });
		menu("Insert", Language.getText("objects.insert-part.object-title"));
		CategorizedSelectionFrame objects = frame(CategorizedSelectionFrame.class, Language.getText("objects.module-title"));
		selectRow(TestSupport.findAll(objects, JTree.class, t -> true).get(0), type);
		JList items = TestSupport.findAll(objects, JList.class, l -> true).get(0);
		TestSupport.waitFor(() -> onEdt(() -> items.getModel().getSize() == 1));
		pick(objects, home);
		String text = "A$*" + key(home);
		TestSupport.waitFor(() -> (text + "B").equals(editor.getText()));
		assertFalse(objects.isShowing());

		menu("Insert", Language.getText("objects.insert-part.page-title"));
		pick(frame(CategorizedSelectionFrame.class, Language.getText("pages.module-title")), start);
		String text2 = text + "$page.pageURL(" + key(start) + ")";
		TestSupport.waitFor(() -> (text2 + "B").equals(editor.getText()));

		menu("Insert", Language.getText("objects.insert-part.media-title"));
		SelectMediaFrame media = window(SelectMediaFrame.class);
		pick(media, logo);
		String text3 = text2 + "<image src=\"$mediaURL(" + key(logo) + ")\" width=\"3\" height=\"2\" border=\"0\" />";
		TestSupport.waitFor(() -> (text3 + "B").equals(editor.getText()));
		pick(media, doc);
		String text4 = text3 + "\"$mediaURL(" + key(doc) + ")\"";
		TestSupport.waitFor(() -> (text4 + "B").equals(editor.getText()));
		onEdt(() -> { media.close(); return null; });

		menu("Insert", Language.getText("objects.insert-part.function-title"));
		SelectFunctionFrame functions = window(SelectFunctionFrame.class);
		JTree tree = TestSupport.findAll(functions, JTree.class, t -> true).get(0);
		TestSupport.waitFor(() -> onEdt(() -> { tree.expandRow(0); return tree.getRowCount() > 2 && tree.getPathForRow(1).getLastPathComponent().toString().startsWith("pad("); }));
		onEdt(() -> { tree.setSelectionRow(1); return null; });
		click(functions, "Insert");
		TestSupport.waitFor(() -> (text4 + "$lib.pad((String), (int))B").equals(editor.getText()));
		assertEquals((text4 + "$lib.pad((String), (int))").length(), (int) onEdt(editor::getCaretPosition));
		onEdt(() -> { functions.close(); return null; });
	}

	@Test
	void catalogueListsTheServersModulesAndBrowsesAFunctionWithItsDocumentation() throws Exception
	{
		SwingUtilities.invokeLater(() -> om.browse("function", "lib.pad")); // the server's name is _pad
		SelectFunctionFrame frame = window(SelectFunctionFrame.class);
		JTree tree = TestSupport.findAll(frame, JTree.class, t -> true).get(0);
		assertEquals("pad(String, int)", onEdt(() -> tree.getSelectionPath().getLastPathComponent().toString()));
		List<String> modules = onEdt(() -> { List<String> l = new java.util.ArrayList<>();
			for (int i = 0; i < tree.getModel().getChildCount(tree.getModel().getRoot()); i++) l.add(tree.getModel().getChild(tree.getModel().getRoot(), i).toString()); return l; });
		assertEquals(List.of("lib", "math"), modules);
		Object math = onEdt(() -> tree.getModel().getChild(tree.getModel().getRoot(), 1));
		assertTrue(onEdt(() -> tree.getModel().getChildCount(math)) > 50);
		List<JEditorPane> panes = TestSupport.findAll(frame, JEditorPane.class, p -> true);
		assertTrue(plain(panes.get(0)).contains("String $lib.pad(String, int)"));
		TestSupport.waitFor(() -> plain(panes.get(1)).contains("runs " + Lib.class.getName() + "._pad with"));

		onEdt(() -> { tree.setSelectionRow(0); return null; }); // the module: the class description
		TestSupport.waitFor(() -> plain(panes.get(1)).contains("offers the public static methods of the Java class " + Lib.class.getName()));
		onEdt(() -> { frame.close(); return null; });

		SwingUtilities.invokeLater(() -> om.browse("function", "lib.nothing"));
		answer(Language.getText("functions.not-found") + " : lib.nothing");
	}

	@Test
	void finderFindsSavedAndUnsavedTextOfObjects() throws Exception
	{
		OmeaObjectId type = seed("types", "find", null, null);
		OmeaObjectId saved = seed("objects", "saved", type, "hello World");
		OmeaObjectId unsaved = seed("objects", "unsaved", type, "nothing");
		OmeaObjectId props = seed("objects", "props", type, "the world");
		show(unsaved, "nothing");
		onEdt(() -> { editor.setText("big WORLD"); return null; });
		show(props, "the world");
		JTextField name = TestSupport.waitFor(() -> TestSupport.findAll(om.getContentPane(), JTextField.class, f -> "props".equals(f.getText())).stream().findFirst().orElse(null));
		onEdt(() -> { name.setText("props2"); return null; }); // only a property changed
		modified();
		show(saved, "hello World");

		menu("Tools", Language.getText("objects.find"));
		ObjectsFinder finder = window(ObjectsFinder.class);
		JTextField input = TestSupport.findAll(finder, JTextField.class, f -> true).get(0);
		JList found = TestSupport.findAll(finder, JList.class, f -> true).get(0);
		click(finder, Language.getText("objects.find-frame.search"));
		answer(Language.getText("objects.find-frame.input-anything"));

		onEdt(() -> { input.setText("world"); return null; });
		click(finder, Language.getText("objects.find-frame.search"));
		TestSupport.waitFor(() -> onEdt(() -> found.getModel().getSize() == 3));
		assertEquals(Set.of(saved, unsaved, props), onEdt(() -> Set.of(found.getModel().getElementAt(0), found.getModel().getElementAt(1), found.getModel().getElementAt(2))));

		onEdt(() -> { input.setText("World"); ((AbstractButton) TestSupport.findAll(finder, javax.swing.JCheckBox.class, c -> true).get(0)).setSelected(true); return null; });
		click(finder, Language.getText("objects.find-frame.search"));
		TestSupport.waitFor(() -> onEdt(() -> found.getModel().getSize() == 1 && saved.equals(found.getModel().getElementAt(0))));
		onEdt(() -> { finder.close(); om.revokeAll(); return null; });
	}

	@Test
	void referencesAndRefereesMatchWholeKeysAndSeeUnsavedText() throws Exception
	{
		OmeaObjectId type = seed("types", "refs", null, null);
		OmeaObjectId target = seed("objects", "target", type, "t");
		seed("objects", "longer", type, "$*" + key(target) + "5 only");
		OmeaObjectId user = seed("objects", "user", type, "x $*" + key(target));
		OmeaObjectId props = seed("objects", "props-ref", type, "$*" + key(target) + ".");
		show(props, "$*" + key(target) + ".");
		JTextField name = TestSupport.waitFor(() -> TestSupport.findAll(om.getContentPane(), JTextField.class, f -> "props-ref".equals(f.getText())).stream().findFirst().orElse(null));
		onEdt(() -> { name.setText("renamed"); return null; }); // only a property changed: the saved text counts
		modified();
		show(user, "x $*" + key(target));
		menu("Tools", Language.getText("objects.relationship.referenced"));
		assertEquals(Set.of(target), listed(Language.getText("objects.relationship.reference-list", user.toString())));

		show(target, "t");
		menu("Tools", Language.getText("objects.relationship.referees"));
		assertEquals(Set.of(user, props), listed(Language.getText("objects.relationship.referee-list", target.toString())));
		onEdt(() -> { om.revokeAll(); return null; });
	}

	@Test
	void graphSurvivesRemovingANodeReferencedTwiceAndOpensANode() throws Exception
	{
		OmeaObjectId type = seed("types", "graph", null, null);
		OmeaObjectId leaf = seed("objects", "leaf", type, "leaf");
		OmeaObjectId mid = seed("objects", "mid", type, "$*" + key(leaf));
		OmeaObjectId root = seed("objects", "root", type, "$*" + key(mid) + " $*" + key(mid) + " $*" + key(leaf));
		show(root, "$*" + key(mid) + " $*" + key(mid) + " $*" + key(leaf));
		menu("Tools", Language.getText("objects.relationship.graph"));
		CommonFrame frame = TestSupport.waitFor(() -> TestSupport.windows(CommonFrame.class).stream()
			.filter(f -> Language.getText("objects.graph.frame-title").equals(f.getTitle())).findFirst().orElse(null));
		GraphView view = TestSupport.findAll(frame, GraphView.class, v -> true).get(0);
		TestSupport.waitFor(() -> onEdt(() -> nodeOf(view, leaf) != null));
		onEdt(() -> { view.setSelectedNode(nodeOf(view, leaf)); view.open(); return null; }); // as a double click does
		TestSupport.waitFor(() -> "leaf".equals(editor.getText()));
		onEdt(() -> {
			view.setSelectedNode(nodeOf(view, mid));
			view.removeSelectedNode();
			assertNull(view.getSelectedNode());
			assertNull(nodeOf(view, mid));
			view.setSelectedNode(nodeOf(view, leaf));
			view.removeMostReferenced(); // the leaf: the root alone references it now
			assertNull(view.getSelectedNode());
			assertNull(nodeOf(view, leaf));
			view.paintImmediately(0, 0, view.getWidth(), view.getHeight());
			frame.close();
			return null;
		});
	}

	/** The node shown for the object (found by its place in the view). */
	static solvitix.tools.relgraph.ReferenceGraph.Node nodeOf(GraphView view, OmeaObjectId id)
	{
		for (int x = 0; x < view.getWidth(); x += 10)
			for (int y = 0; y < view.getHeight(); y += 10)
				if (view.getNodeAt(x, y) != null && id.equals(view.getNodeAt(x, y).getObject()))
					return view.getNodeAt(x, y);
		return null;
	}
}
