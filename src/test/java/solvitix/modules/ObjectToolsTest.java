/*
 * Checks the Insert and Tools menus of one Object manager frame against a server that has two
 * modules: the standard Java Math class and the nested Lib class. Setup reserves a free port for
 * the documentation server and points the documentation preference at it, so function
 * documentation loads from that server. All tests share one frame and its editor, so each test
 * opens the object it works on first. The helpers pick from chooser windows, close windows, wait
 * for editor text, and find graph nodes by scanning the view. Tests that leave unsaved edits end
 * by revoking all changes.
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.TestSupport.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.tools.relgraph.GraphView;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObjectId;
import torn.prefs.Preferences;

/** The Insert and Tools menus of the Object manager: parts, the function catalogue, the finder, the relationship tools. */
class ObjectToolsTest
{
	/**
	 * Published as the module lib; its method _pad shows in the catalogue and in inserted calls as
	 * pad.
	 */
	public static class Lib
	{
		public static String _pad(String s, int n) { return s; }
		public static int twice(int x) { return 2 * x; }
	}

	static Server server;
	static Store store;
	static ObjectManager om;
	static Container pane;
	static JEditorPane editor;

	@BeforeAll
	static void start() throws Exception
	{
		int docs;
		// Opening a socket on port 0 gets a free port from the system; the socket closes at once,
		// and the number is passed to the server and the documentation preference.
		try (ServerSocket s = new ServerSocket(0)) { docs = s.getLocalPort(); }
		server = startServer("user=tom:tom1:Tom Nowak:designer", "javadoc-port=" + docs, "module.math=java.lang.Math", "module.lib=" + Lib.class.getName());
		store = server.instance("demo").designer();
		startProgram();
		// The documentation base URL points at the port the server was given for its
		// documentation.
		Preferences.getGlobalInstance().node("/javadoc").put("javadoc-base", "http://127.0.0.1:" + docs + "/javadoc/");
		om = objects(logonFrame(server, "tom", "tom1"));
		pane = om.getContentPane();
		// Every test reads and writes this one editor, found once as the first editor pane in the
		// frame.
		editor = findAll(pane, JEditorPane.class, c -> true).get(0);
	}

	@AfterAll
	static void stop()
	{
		stopServer(server);
	}

	static OmeaObjectId media(String code, byte[] data) throws Exception
	{
		// A media object whose content is a separate media-contents object holding the bytes.
		return create(store, "media", "code", code, "name", code, "content", create(store, "media contents", "data", data));
	}

	/** Picks the item in the chooser's list and presses Insert. */
	static void pick(Window chooser, Object item) throws Exception
	{
		select(list(root(chooser), null), item);
		click(root(chooser), CommonsLanguage.getText("generics.insert"));
	}

	/** Closes the window as its title bar's close button does. */
	static void close(Window w)
	{
		onEdt(() -> { w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)); return null; });
	}

	static void edited(String text) throws Exception
	{
		// Compares against the editor's text repeatedly until it matches, since insertions and
		// loads finish asynchronously.
		waitFor(() -> onEdt(() -> text.equals(editor.getText())));
	}

	/** Changes only the object's name, so that it counts as modified with its saved source. */
	static void rename(String name) throws Exception
	{
		type(tab(om, CommonsLanguage.getText("generics.properties")), CommonsLanguage.getText("generics.name"), name);
		tab(om, Language.getText("objects.source"));
		AbstractButton save = button(pane, Language.getText("objects.save"));
		// The save button turning enabled shows that the frame now counts the object as modified,
		// though its source is unchanged.
		waitFor(save::isEnabled);
	}

	static String plain(JTextComponent c)
	{
		// Reads the document's plain text, because getText on an HTML pane returns markup instead
		// of what is shown.
		return onEdt(() -> c.getDocument().getText(0, c.getDocument().getLength()));
	}

	/** The objects the list window shows, then closes it. */
	static Set<Object> listed(String title) throws Exception
	{
		Window w = window(title);
		JList list = list(root(w), null);
		// Returning null while the list is empty makes waitFor keep trying until the list window
		// has filled.
		Set<Object> ids = waitFor(() -> items(list).isEmpty() ? null : new HashSet<Object>(items(list)));
		close(w);
		return ids;
	}

	/** Where the view shows the object's node (null: nowhere). */
	static Point at(GraphView view, OmeaObjectId id)
	{
		// Checks every tenth pixel across and down and returns the first point whose node holds
		// the object, so a node smaller than the grid step can be missed.
		for (int x = 0; x < view.getWidth(); x += 10)
			for (int y = 0; y < view.getHeight(); y += 10)
				if (view.getNodeAt(x, y) != null && id.equals(view.getNodeAt(x, y).getObject()))
					return new Point(x, y);
		return null;
	}

	static void press(Component c, Point p, int clicks)
	{
		onEdt(() -> {
			// Sends a press and then a click with button 1, so a count of 2 acts as a double-click
			// and 1 as a single one.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_CLICKED })
				c.dispatchEvent(new MouseEvent(c, id, 0, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, clicks, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	@Test
	void eachPartIsInsertedAtTheCaret() throws Exception
	{
		OmeaObjectId type = create(store, "types", "code", "site", "name", "SITE");
		OmeaObjectId home = object(store, type, "home", "AB");
		OmeaObjectId start = create(store, "pages", "code", "start", "name", "start", "body", home);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		OmeaObjectId logo = media("logo", png.toByteArray());
		OmeaObjectId doc = media("doc", "%PDF".getBytes());

		JTable table = table(pane);
		// With no table row selected, no object is open and the editor is empty.
		onEdt(() -> { table.clearSelection(); return null; });
		edited("");
		menu(om.getMenuBar(), Language.getText("objects.insert-part.object-title"));
		pick(window(Language.getText("objects.module-title")), home);
		// Inserting a part while no object is open is refused with a message.
		assertEquals(Language.getText("objects.insert-part.cannot-insert"), answer(JOptionPane.OK_OPTION));

		show(om, home, "AB");
		// Caret 1 sits between A and B, so each part below lands before the B.
		onEdt(() -> { editor.setCaretPosition(1); return null; });
		menu(om.getMenuBar(), Language.getText("objects.insert-part.object-title"));
		Window objects = window(Language.getText("objects.module-title"));
		select(findAll(root(objects), JTree.class, t -> true).get(0), type);
		JList choice = list(root(objects), null);
		waitFor(() -> items(choice).equals(List.of(home)));
		pick(objects, home);
		String text = "A$*" + home;
		// The caret stays after each inserted part, so every later insertion follows the one
		// before and B stays last.
		edited(text + "B");
		// The object chooser closes once a part is inserted.
		assertFalse(objects.isShowing());

		menu(om.getMenuBar(), Language.getText("objects.insert-part.page-title"));
		pick(window(Language.getText("pages.module-title")), start);
		String text2 = text + "$page.pageURL(" + start + ")";
		edited(text2 + "B");

		menu(om.getMenuBar(), Language.getText("objects.insert-part.media-title"));
		Window media = window(Language.getText("media.title"));
		pick(media, logo);
		// An image medium becomes an image tag whose width and height, 3 and 2, come from the PNG
		// built above.
		String text3 = text2 + "<image src=\"$mediaURL(" + logo + ")\" width=\"3\" height=\"2\" border=\"0\" />";
		edited(text3 + "B");
		pick(media, doc);
		// A medium that is not an image becomes only its quoted URL.
		String text4 = text3 + "\"$mediaURL(" + doc + ")\"";
		edited(text4 + "B");
		// The media window stays open after inserting, which is why two picks were possible, so it
		// is closed here.
		close(media);

		menu(om.getMenuBar(), Language.getText("objects.insert-part.function-title"));
		Window functions = window(Language.getText("functions.title"));
		JTree tree = findAll(root(functions), JTree.class, t -> true).get(0);
		// Expands the first module and waits until its functions have loaded and the first
		// function row starts with pad(.
		waitFor(() -> onEdt(() -> { tree.expandRow(0); return tree.getRowCount() > 2 && tree.getPathForRow(1).getLastPathComponent().toString().startsWith("pad("); }));
		onEdt(() -> { tree.setSelectionRow(1); return null; });
		click(root(functions), CommonsLanguage.getText("generics.insert"));
		edited(text4 + "$lib.pad((String), (int))B");
		// After inserting, the caret stands at the end of the inserted call.
		assertEquals((text4 + "$lib.pad((String), (int))").length(), (int) onEdt(editor::getCaretPosition));
		close(functions);
		// Revoking all changes discards the unsaved text, so the shared editor holds no
		// modification for later tests.
		click(pane, Language.getText("objects.revoke-all"));
	}

	@Test
	void catalogueListsTheServersModulesAndBrowsesAFunctionWithItsDocumentation() throws Exception
	{
		String source = "$lib.pad(1) $lib.nothing(2)";
		show(om, object(store, create(store, "types", "code", "calls", "name", "CALLS"), "calls", source), source);
		// Offset 2 lies inside lib in "$lib.pad(1)".
		onEdt(() -> { editor.setCaretPosition(2); return null; });
		menu(om.getMenuBar(), Language.getText("editor.browse-symbol-at-cursor")); // the server's name is _pad
		Window frame = window(Language.getText("functions.title"));
		JTree tree = findAll(root(frame), JTree.class, t -> true).get(0);
		// Browse selects the function in the catalogue, shown by its server name without the
		// underscore.
		assertEquals("pad(String, int)", String.valueOf(waitFor(() -> onEdt(() -> tree.getSelectionPath())).getLastPathComponent()));
		List<Object> modules = onEdt(() -> IntStream.range(0, tree.getModel().getChildCount(tree.getModel().getRoot()))
			.mapToObj(i -> tree.getModel().getChild(tree.getModel().getRoot(), i)).toList());
		// The catalogue lists exactly the two configured modules, lib before math.
		assertEquals(List.of("lib", "math"), modules.stream().map(String::valueOf).toList());
		// The math module lists all its public static methods, which number more than 50.
		assertTrue(onEdt(() -> tree.getModel().getChildCount(modules.get(1))) > 50);
		List<JEditorPane> panes = findAll(root(frame), JEditorPane.class, p -> true);
		// The first pane shows the signature; the second loads the documentation from the server,
		// which names the Java method behind it.
		assertTrue(plain(panes.get(0)).contains("String $lib.pad(String, int)"));
		waitFor(() -> plain(panes.get(1)).contains("runs " + Lib.class.getName() + "._pad with"));

		onEdt(() -> { tree.setSelectionRow(0); return null; }); // the module: the class description
		// Selecting the module row makes the documentation pane describe the module's Java class.
		waitFor(() -> plain(panes.get(1)).contains("offers the public static methods of the Java class " + Lib.class.getName()));
		close(frame);

		onEdt(() -> { editor.setCaretPosition(source.indexOf("nothing")); return null; });
		menu(om.getMenuBar(), Language.getText("editor.browse-symbol-at-cursor"));
		// A call whose function the module lacks gets a not-found message naming module and
		// function.
		assertEquals(Language.getText("functions.not-found") + " : lib.nothing", answer(JOptionPane.OK_OPTION));
	}

	@Test
	void finderFindsSavedAndUnsavedTextOfObjects() throws Exception
	{
		OmeaObjectId type = create(store, "types", "code", "find", "name", "FIND");
		OmeaObjectId saved = object(store, type, "saved", "hello World");
		OmeaObjectId unsaved = object(store, type, "unsaved", "nothing");
		OmeaObjectId props = object(store, type, "props", "the world");
		show(om, unsaved, "nothing");
		// The unsaved text has WORLD in it, while the saved text of that object has no match.
		onEdt(() -> { editor.setText("big WORLD"); return null; });
		show(om, props, "the world");
		// This object is modified only in its name, so its saved source is what gets searched.
		rename("props2");
		show(om, saved, "hello World");

		menu(om.getMenuBar(), Language.getText("objects.find"));
		Window finder = window(Language.getText("objects.find-frame.title"));
		JTextField input = findAll(root(finder), JTextField.class, f -> true).get(0);
		JList found = list(root(finder), null);
		click(root(finder), Language.getText("objects.find-frame.search"));
		// Searching with an empty input is refused with a message.
		assertEquals(Language.getText("objects.find-frame.input-anything"), answer(JOptionPane.OK_OPTION));

		onEdt(() -> { input.setText("world"); return null; });
		click(root(finder), Language.getText("objects.find-frame.search"));
		// A search ignoring case finds all three: the saved text, the unsaved editor text and the
		// saved text of the renamed object.
		waitFor(() -> items(found).size() == 3);
		assertEquals(Set.of(saved, unsaved, props), new HashSet<Object>(items(found)));

		// With the first checkbox ticked, World matches only hello World; neither WORLD nor world
		// matches it.
		onEdt(() -> { input.setText("World"); findAll(root(finder), JCheckBox.class, c -> true).get(0).setSelected(true); return null; });
		click(root(finder), Language.getText("objects.find-frame.search"));
		waitFor(() -> items(found).equals(List.of(saved)));
		close(finder);
		click(pane, Language.getText("objects.revoke-all"));
	}

	@Test
	void referencesAndRefereesMatchWholeKeysAndSeeUnsavedText() throws Exception
	{
		OmeaObjectId type = create(store, "types", "code", "refs", "name", "REFS");
		OmeaObjectId target = object(store, type, "target", "t");
		// The id followed by 5 forms a different, longer key, so this object must not count as
		// referring to the target.
		object(store, type, "longer", "$*" + target + "5 only");
		OmeaObjectId user = object(store, type, "user", "x");
		OmeaObjectId props = object(store, type, "props-ref", "$*" + target + ".");
		show(om, props, "$*" + target + ".");
		rename("renamed"); // only a property changed: the saved text counts
		show(om, user, "x");
		// Only the unsaved text of this object refers to the target, yet the lists below count it.
		onEdt(() -> { editor.setText("x $*" + target); return null; });
		menu(om.getMenuBar(), Language.getText("objects.relationship.referenced"));
		assertEquals(Set.of(target), listed(Language.getText("objects.relationship.reference-list", user.toString())));

		show(om, target, "t");
		menu(om.getMenuBar(), Language.getText("objects.relationship.referees"));
		// Referees are the object with the unsaved reference and the renamed one, but not the
		// object whose key only starts with the target's.
		assertEquals(Set.of(user, props), listed(Language.getText("objects.relationship.referee-list", target.toString())));
		click(pane, Language.getText("objects.revoke-all"));
	}

	@Test
	void graphSurvivesRemovingANodeReferencedTwiceAndOpensANode() throws Exception
	{
		OmeaObjectId type = create(store, "types", "code", "graph", "name", "GRAPH");
		OmeaObjectId leaf = object(store, type, "leaf", "leaf");
		OmeaObjectId mid = object(store, type, "mid", "$*" + leaf);
		String source = "$*" + mid + " $*" + mid + " $*" + leaf;
		OmeaObjectId root = object(store, type, "root", source);
		show(om, root, source);
		menu(om.getMenuBar(), Language.getText("objects.relationship.graph"));
		JFrame frame = (JFrame) window(Language.getText("objects.graph.frame-title"));
		GraphView view = findAll(root(frame), GraphView.class, v -> true).get(0);
		// Layout ends asynchronously, so the search for the leaf repeats until its node is found.
		Point atLeaf = waitFor(() -> onEdt(() -> at(view, leaf)));
		// Point (2, 2) falls on the border and holds no node, while (21, 21) lies on the root's
		// node.
		assertNull(onEdt(() -> view.getNodeAt(2, 2))); // the border
		assertEquals(root, onEdt(() -> view.getNodeAt(21, 21).getObject()));

		// A double-click on a node opens its object in the editor.
		press(view, atLeaf, 2);
		edited("leaf");
		// A single press selects the middle node for the remove command.
		press(view, onEdt(() -> at(view, mid)), 1);
		menu(frame.getJMenuBar().getComponents(), Language.getText("objects.graph.remove"));
		// The middle node is gone, and it was referenced twice by the root.
		assertNull(onEdt(() -> at(view, mid)));
		menu(frame.getJMenuBar().getComponents(), Language.getText("objects.graph.remove-most-referenced")); // the leaf: the root alone references it now
		assertNull(onEdt(() -> at(view, leaf)));
		assertNotNull(onEdt(() -> at(view, root)));
		// Painting right away after the removals makes any painting failure surface inside this
		// test.
		onEdt(() -> { view.paintImmediately(view.getVisibleRect()); return null; });
		close(frame);
	}
}
