/*
 * Drives the Object manager window through its Swing components, against a server started once for
 * the whole class with three designer accounts. Every test works in the one frame logged on as the
 * first designer. Objects and types a test creates stay in the shared store for the tests that
 * follow, and each test uses its own type codes. A second logon lets a test check what another
 * designer sees after a save. Two tests change global facility preferences and set them back to
 * true in a finally block, because those preferences outlive the test that changed them.
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.TestSupport.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.editor.PalioCompilationsPane;
import solvitix.editor.PalioExecutionPane;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.server.Server;
import palio.server.Store;

import torn.omea.framework.core.OmeaObjectId;
import torn.prefs.Preferences;

class ObjectManagerTest
{
	static Server server;
	static Store store;
	static ObjectManager om;

	@BeforeAll
	static void start() throws Exception
	{
		// Three designer accounts: the first owns the shared frame, and the other two log on only
		// inside tests that need a second window.
		server = startServer("user=jan:jan1:Jan Kowalski:designer", "user=ola:ola1:Ola Lis:designer", "user=eva:eva1:Eva Lis:designer");
		// The designer store lets tests create types and objects directly on the server, without
		// going through the window.
		store = server.instance("demo").designer();
		om = objects(logonFrame(server, "jan", "jan1"));
	}

	@AfterAll
	static void stop()
	{
		stopServer(server);
	}

	/**
	 * The global preference node whose switches two tests toggle; every test reads the same node,
	 * so a switch left off would change later tests.
	 */
	static Preferences facilities()
	{
		return Preferences.getGlobalInstance().node("/gui/facilities");
	}

	/**
	 * Types the name and code into the creation form, confirms it and waits until the form has
	 * closed, so the next step sees the newly created item.
	 */
	static void fill(String title, String name, String code) throws Exception
	{
		Window form = window(title);
		type(root(form), CommonsLanguage.getText("generics.name"), name);
		type(root(form), CommonsLanguage.getText("generics.code"), code);
		click(root(form), "OK");
		waitFor(() -> !form.isShowing());
	}

	@Test
	void typeAndObjectCreatedEditedAndSavedAreSeenByAnotherDesigner() throws Exception
	{
		Container pane = om.getContentPane();
		click(pane, Language.getText("types.creation"));
		fill(Language.getText("types.creation"), "Site", "site");
		// The type tree is the first JTree found in the pane.
		JTree types = findAll(pane, JTree.class, t -> true).get(0);
		// This tree node is kept and later selected in the second designer's tree as well.
		Object site = path(types, "Site").getLastPathComponent();
		select(types, site);
		click(pane, Language.getText("objects.creation"));
		fill(Language.getText("objects.creation"), "Home page", "home");
		// Finds the id of the table row whose code column reads home.
		OmeaObjectId home = rowWith(table(pane), CommonsLanguage.getText("generics.code"), "home");
		select(table(pane), home);
		JEditorPane editor = findAll(pane, JEditorPane.class, e -> true).get(0);
		// Editing runs on the event thread; the inserted text is what the second designer must
		// later read back.
		onEdt(() -> { editor.replaceSelection("<h1>$title()</h1>"); return null; });
		type(tab(om, CommonsLanguage.getText("generics.properties")), CommonsLanguage.getText("generics.description"), "The start page");
		AbstractButton save = button(pane, Language.getText("objects.save"));
		click(pane, Language.getText("objects.save"));
		// The save button turns disabled once the save has finished, so the second logon below
		// only starts after the data has reached the server.
		waitFor(() -> !save.isEnabled());
		tab(om, Language.getText("objects.source"));

		// A fresh window for the second designer can only show what was saved on the server, not
		// the first window's local state.
		ObjectManager other = objects(logonFrame(server, "ola", "ola1"));
		select(findAll(other.getContentPane(), JTree.class, t -> true).get(0), site);
		select(table(other.getContentPane()), home);
		JEditorPane seen = findAll(other.getContentPane(), JEditorPane.class, e -> true).get(0);
		// Source loads asynchronously after the selection, so the check repeats until the editor
		// holds the saved text.
		waitFor(() -> onEdt(() -> "<h1>$title()</h1>".equals(seen.getText())));
		Container properties = tab(other, CommonsLanguage.getText("generics.properties"));
		assertEquals("The start page", text(properties, CommonsLanguage.getText("generics.description")));
		assertEquals("Home page", text(properties, CommonsLanguage.getText("generics.name")));
	}

	@Test
	void compilingListsEachFaultAndADoubleClickPutsTheCaretOnIt() throws Exception
	{
		String source = "<p>$g(\")\")</p>\n  $f(x\n$$( select f(1) from dual";
		OmeaObjectId id = object(store, create(store, "types", "code", "lib", "name", "LIB"), "faulty", source);
		JEditorPane editor = show(om, id, source);
		click(om.getContentPane(), Language.getText("objects.compiler.compile"));
		JList messages = findAll(findAll(om.getContentPane(), PalioCompilationsPane.class, p -> true).get(0), JList.class, l -> true).get(0);
		waitFor(() -> items(messages).size() == 2);
		assertEquals(List.of("$*" + id + " (2, 3) : unclosed call $f(", "$*" + id + " (3, 1) : unclosed script block $$("),
			items(messages).stream().map(String::valueOf).toList());

		onEdt(() -> {
			messages.setSelectedIndex(0);
			// A synthetic event with click count 2 at (5, 5), inside the first row, stands for a
			// double-click on the first message.
			messages.dispatchEvent(new MouseEvent(messages, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			return null;
		});
		assertEquals(source.indexOf("$f("), (int) onEdt(editor::getCaretPosition));

		// The quoted "(" inside the call on this text must not count as an open parenthesis, or
		// compiling would report an unclosed call instead of success.
		onEdt(() -> { editor.setText("$$( begin f(x); end; )$$ $g(\"(\")"); return null; });
		click(om.getContentPane(), Language.getText("objects.compiler.compile"));
		waitFor(() -> items(messages).equals(List.of(Language.getText("objects.compiler.successful"))));
	}

	@Test
	void executionExpandsReferencesSavingFirstAndInBackgroundReportsToTheLog() throws Exception
	{
		OmeaObjectId type = create(store, "types", "code", "parts", "name", "PARTS");
		OmeaObjectId footer = object(store, type, "footer", "(c) us");
		OmeaObjectId page = object(store, type, "page", "<p>$*" + footer + "</p>");
		JEditorPane editor = show(om, page, "<p>$*" + footer + "</p>");
		JTextArea result = findAll(findAll(om.getContentPane(), PalioExecutionPane.class, p -> true).get(0), JTextArea.class, a -> true).get(0);
		click(om.getContentPane(), Language.getText("objects.executor.execute"));
		waitFor(() -> onEdt(() -> "<p>(c) us</p>".equals(result.getText())));

		onEdt(() -> { editor.setText("$*" + footer + "$*" + footer); return null; });
		click(om.getContentPane(), Language.getText("objects.executor.execute"));
		// Running unsaved text first asks to save; answering yes saves the source, and the server
		// then runs the saved version.
		assertEquals(Language.getText("objects.executor.need-save"), answer(JOptionPane.YES_OPTION));
		waitFor(() -> onEdt(() -> "(c) us(c) us".equals(result.getText()))); // the server ran the saved source

		// A thread-safe list, since log records may be appended while the test thread streams over
		// the list.
		List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
		Handler handler = recordLog(records);
		try
		{
			click(om.getContentPane(), Language.getText("objects.executor.execute-background"));
			String done = Language.getText("objects.executor.successful-background", page.toString());
			// waitFor repeats until the lookup stops returning null, then hands back the matching
			// record.
			LogRecord r = waitFor(() -> records.stream().filter(x -> done.equals(x.getMessage())).findFirst().orElse(null));
			// The background result reaches the log as the record's first parameter; it is the
			// expanded text of the twice-referenced footer.
			assertEquals("(c) us(c) us", String.valueOf(r.getParameters()[0]));
		}
		finally
		{
			// Removing the handler stops it collecting records once this test is over.
			Logger.getLogger("solvitix").removeHandler(handler);
		}
	}

	@Test
	void browsingByTypeCodeHistoryAndFavourites() throws Exception
	{
		Container pane = om.getContentPane();
		OmeaObjectId shop = create(store, "types", "code", "shop", "name", "SHOP");
		// The cart type is a child of shop, so with subtype selection on, choosing shop also lists
		// objects of the cart type.
		OmeaObjectId cart = create(store, "types", "code", "shop.cart", "name", "CART", "parent", shop);
		String source = "see $*cart, not $*gone";
		OmeaObjectId a = object(store, shop, "shop-main", source);
		OmeaObjectId b = object(store, cart, "cart", "b");
		JTable table = table(pane);
		select(findAll(pane, JTree.class, t -> true).get(0), shop);
		// Two rows, one from shop and one from its cart subtype, while selecting a type still
		// selects its subtypes.
		waitFor(() -> rows(table).size() == 2);
		onEdt(() -> { facilities().put("selecting-type-selects-subtypes", false); return null; });
		try
		{
			// With the switch off, only the object of shop itself remains.
			waitFor(() -> rows(table).equals(List.of(a)));
			JEditorPane editor = show(om, a, source);
			// The caret inside the code in "$*cart" makes browse open the object with that code.
			onEdt(() -> { editor.setCaretPosition(source.indexOf("cart")); return null; });
			menu(om.getMenuBar(), Language.getText("editor.browse-symbol-at-cursor"));
			waitFor(() -> onEdt(() -> "b".equals(editor.getText())));
			// Browsing moves the table to the cart type, so it now lists only that object.
			assertEquals(List.of(b), rows(table));
		}
		finally
		{
			// Restoring the switch in finally keeps later tests at the default, even when an
			// assertion above fails.
			onEdt(() -> { facilities().put("selecting-type-selects-subtypes", true); return null; });
		}
		JEditorPane editor = show(om, a, source);
		onEdt(() -> { editor.setCaretPosition(source.indexOf("gone")); return null; });
		menu(om.getMenuBar(), Language.getText("editor.browse-symbol-at-cursor"));
		// No object has code gone, so browse shows a message that names the missing code.
		assertEquals(Language.getText("objects.there-is-no-object-with-code", "gone"), answer(JOptionPane.OK_OPTION));

		// History goes back to the object reached by browsing, and forward again to the one shown
		// after it.
		click(pane, Language.getText("history.back"));
		waitFor(() -> onEdt(() -> "b".equals(editor.getText())));
		click(pane, Language.getText("history.forward"));
		waitFor(() -> onEdt(() -> source.equals(editor.getText())));

		show(om, b, "b");
		click(pane, Language.getText("objects.add-to-favorite"));
		show(om, a, source);
		click(pane, Language.getText("objects.favorites"));
		// The favourites list opens in a window of its own, so every window is searched for a
		// showing list that holds only the favourite.
		JList favourites = waitFor(() -> List.of(Window.getWindows()).stream().flatMap(w -> findAll(w, JList.class,
			l -> l.isShowing() && items(l).equals(List.of(b))).stream()).findFirst().orElse(null));
		onEdt(() -> {
			favourites.setSelectedIndex(0);
			// A single mouse press on the selected entry opens that object in the editor.
			favourites.dispatchEvent(new MouseEvent(favourites, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			return null;
		});
		waitFor(() -> onEdt(() -> "b".equals(editor.getText())));
		click(pane, Language.getText("objects.deletion"));
		// The deletion prompt names CART, and answering yes deletes the object shown.
		assertEquals(Language.getText("objects.confirm-delete", "CART"), answer(JOptionPane.YES_OPTION));
		// Deleting the object also drops it from the favourites list.
		waitFor(() -> items(favourites).isEmpty());
	}

	@Test
	void modifiedObjectsListBuiltLateHoldsEarlierModifications() throws Exception
	{
		OmeaObjectId id = object(store, create(store, "types", "code", "misc", "name", "MISC"), "late", "x");
		// The new frame logs on with modified-objects fast access switched off.
		onEdt(() -> { facilities().put("modified-objects-fast-access-enabled", false); return null; });
		try
		{
			ObjectManager late = objects(logonFrame(server, "eva", "eva1"));
			JEditorPane editor = show(late, id, "x");
			onEdt(() -> { editor.replaceSelection("y"); return null; });
			// The switch comes on only after the edit, so the list the button opens must be built
			// afterwards and still hold that earlier modification.
			onEdt(() -> { facilities().put("modified-objects-fast-access-enabled", true); return null; });
			click(late.getContentPane(), Language.getText("objects.modified"));
			waitFor(() -> List.of(Window.getWindows()).stream().anyMatch(w -> !findAll(w, JList.class,
				l -> l.isShowing() && items(l).equals(List.of(id))).isEmpty()));
		}
		finally
		{
			onEdt(() -> { facilities().put("modified-objects-fast-access-enabled", true); return null; });
		}
	}
}
