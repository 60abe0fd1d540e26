package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.modules.ObjectManagerTest.onEdt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.TestSupport;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.marker.BeginEndMarkAreaSelector;
import solvitix.main.MainFrame;
import solvitix.main.ModuleManager;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.session.CommonsSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.server.Server;
import palio.server.Store;

import torn.editor.common.Fragment;
import torn.editor.features.LineNumberPane;
import torn.editor.gutter.Gutter;
import torn.editor.marker.Marker;
import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.prefs.Preferences;

/** The code editor of the Object manager, its features reached through its menus, keys and the customize dialog. */
class ObjectEditorTest
{
	static Server server;
	static Store data;
	static OmeaObjectId type;
	static final List<Session> sessions = new ArrayList<Session>();

	@BeforeAll
	static void start() throws Exception
	{
		TestSupport.startProgram();
		server = TestSupport.startServer("user=ed:ed1:Ed Ek:designer", "user=fi:fi1:Fi Fo:designer");
		data = server.instance("demo").designer();
		type = seed("types", "editor-tests", null);
		WorkspaceManager.addWorkspaceListener(new WorkspaceListener()
		{
			public void sessionAdded(CommonsSession session) { sessions.add((Session) session); }
			public void sessionRemoved(CommonsSession session) { }
			public void activeSessionChanged(CommonsSession oldSession, CommonsSession newSession) { }
		});
	}

	@AfterAll
	static void stop()
	{
		for (Session s : sessions) // no Object manager left to reload from a stopped server
			onEdt(() -> WorkspaceManager.closeSession(s));
		server.stop();
	}

	/** A type, or an object of the test type with its source. */
	static OmeaObjectId seed(String pool, String code, String source) throws Exception
	{
		TransactionContext tx = new TransactionContext(data);
		OmeaObject o = tx.newTransitoryObject(Queries.all(data.pool(pool)));
		o.makePermanent();
		o.setAttribute("code", code);
		o.setAttribute("name", code.toUpperCase());
		if (source != null)
		{
			OmeaObject tag = tx.newTransitoryObject(Queries.all(data.pool("object tags")));
			tag.makePermanent();
			tag.setAttribute("content", source);
			o.setReference("tag", tag.getId());
			o.setReference("type", type);
		}
		tx.commit();
		return o.getId();
	}

	static ObjectManager om;
	static OmeaObjectId last;

	/** The Object manager of user ed, opened through its button; a new object with the source shown in its editor. */
	static JEditorPane edit(String source) throws Exception
	{
		if (om == null)
			om = open("ed", "ed1");
		last = seed("objects", "o" + System.nanoTime(), source);
		return ObjectManagerTest.show(om, last, source);
	}

	static ObjectManager open(String login, String password) throws Exception
	{
		MainFrame frame = TestSupport.logonFrame(server, login, password);
		ObjectManagerTest.click(frame.getRootPane(), Language.getText("objects.module-title"));
		Session session = TestSupport.waitFor(() -> onEdt(() -> sessions.stream().filter(s -> MainFrame.getFrame(s) == frame).findFirst().orElse(null)));
		return onEdt(() -> (ObjectManager) ModuleManager.openModule(session, "OBJECT_MANAGER"));
	}

	/** Clicks the item of the editor's menus (in the main frame's menu bar) with this text. */
	static void menu(String key, Object... args) throws Exception
	{
		String text = Language.getText(key, args);
		onEdt(() -> { find(Arrays.asList(om.getMenuBar()), text).doClick(); return null; });
	}

	static JMenuItem find(List<Component> items, String text)
	{
		for (Component c : items)
		{
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
			JMenuItem found = c instanceof JMenu ? find(Arrays.asList(((JMenu) c).getMenuComponents()), text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static Preferences prefs(String node)
	{
		return Preferences.getGlobalInstance().node("/gui/editor/" + node);
	}

	static void put(String node, String key, Object value)
	{
		onEdt(() -> { prefs(node).put(key, value); return null; });
	}

	static String style(JEditorPane editor, int offset)
	{
		return ((SyntaxDocument) editor.getDocument()).getTokenInfoForPosition(offset).getTokenStyle();
	}

	static void select(JEditorPane editor, int start, int end)
	{
		onEdt(() -> { editor.select(start, end); return null; });
	}

	@Test
	void mixedTextIsHighlightedTooltipsDescribeObjectsAndScriptBlocksLexAsPlsql() throws Exception
	{
		OmeaObjectId footer = seed("objects", "footer", "x");
		String source = "<p class=\"a\">$*" + footer + " $*footer $f(x) $p $// note\n<style>b { color: red }</style>";
		JEditorPane editor = edit(source);
		String[][] expected = { { "<", "TagMarker" }, { "p ", "TagName" }, { "class", "AttributeName" }, { "\"a\"", "AttributeValue" },
			{ "$*" + footer, "ObjectReference" }, { "$*footer", "ObjectReferenceCode" }, { "$f(", "PalioFunction" }, { "$p", "Parameter" },
			{ "$// note", "PalioComment" }, { "b {", "Selector" }, { "color", "PropertyName" } };
		for (String[] e : expected)
			assertEquals(e[1], style(editor, source.indexOf(e[0])), e[0]);
		Object colour = prefs("text-appeareance/syntax/TagName").get("foreground");
		assertNotNull(colour);
		assertEquals(colour, StyleConstants.getForeground(((SyntaxDocument) editor.getDocument()).getStyleContext().getStyle("TagName")));

		String tip = onEdt(() -> {
			Rectangle r = editor.modelToView(source.indexOf("$*") + 2);
			return editor.getToolTipText(new MouseEvent(editor, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 1, r.y + 2, 0, false));
		});
		assertEquals("footer : FOOTER", tip);

		// classic Palio: a $$( )$$ block is PL/SQL, its comments are skipped when matching "loop" with "end /*c*/ loop"
		String script = "<b>$$( loop x; -- c\n end /*c*/ loop; )$$</b>";
		SyntaxDocument classic = onEdt(() -> new SyntaxDocument(((SyntaxDocument) editor.getDocument()).getStyleContext(),
			SyntaxHighlightingFeature.getPalioTokenizer(false, true)));
		onEdt(() -> { classic.insertString(0, script, null); return null; });
		assertEquals(Arrays.asList("ScriptMarker", "Keyword", "ScriptText", "ScriptComment", "Keyword", "ScriptComment", "TagName"),
			Arrays.asList(classic.getTokenInfoForPosition(4).getTokenStyle(), classic.getTokenInfoForPosition(8).getTokenStyle(),
				classic.getTokenInfoForPosition(12).getTokenStyle(), classic.getTokenInfoForPosition(script.indexOf("--")).getTokenStyle(),
				classic.getTokenInfoForPosition(script.indexOf("end") + 1).getTokenStyle(),
				classic.getTokenInfoForPosition(script.indexOf("/*c") + 1).getTokenStyle(), classic.getTokenInfoForPosition(1).getTokenStyle()));
		Fragment mark = new BeginEndMarkAreaSelector().getFragmentToMark(classic, 8);
		assertEquals(script.indexOf("end"), mark.getStartOffset());
		assertEquals(script.indexOf("; )$$"), mark.getEndOffset());
	}

	@Test
	void undoRedoAndSearchAndReplaceFromTheMenus() throws Exception
	{
		JEditorPane editor = edit("one two one\nthree");
		onEdt(() -> { editor.setCaretPosition(0); editor.replaceSelection("zero "); return null; });
		menu("editor.undo");
		assertEquals("one two one\nthree", onEdt(editor::getText));
		menu("editor.redo");
		assertEquals("zero one two one\nthree", onEdt(editor::getText));

		select(editor, 0, 0);
		menu("editor.search-and-replace");
		JDialog replace = ObjectManagerTest.dialog(Language.getText("editor.search-and-replace-dialog"));
		onEdt(() -> {
			List<JTextField> fields = TestSupport.findAll(replace.getRootPane(), JTextField.class, f -> true);
			fields.get(0).setText("one");
			fields.get(1).setText("1");
			return null;
		});
		ObjectManagerTest.click(replace.getRootPane(), "Find");
		TestSupport.waitFor(() -> "one".equals(onEdt(editor::getSelectedText)));
		assertEquals(5, (int) onEdt(editor::getSelectionStart));
		menu("editor.find-next");
		assertEquals(13, (int) onEdt(editor::getSelectionStart));
		ObjectManagerTest.click(replace.getRootPane(), "Replace all");
		TestSupport.waitFor(() -> "zero 1 two 1\nthree".equals(onEdt(editor::getText)));
		ObjectManagerTest.click(replace.getRootPane(), "Close");

		menu("editor.go-to-line");
		JDialog line = ObjectManagerTest.dialog(Language.getText("editor.go-to-line-dialog"));
		onEdt(() -> { TestSupport.findAll(line.getRootPane(), JTextField.class, f -> true).get(0).setText("2"); return null; });
		ObjectManagerTest.click(line.getRootPane(), "Go");
		TestSupport.waitFor(() -> onEdt(editor::getCaretPosition) == 13);
	}

	@Test
	void commentsAndShiftsChangeOnlyTheFullySelectedLines() throws Exception
	{
		JEditorPane editor = edit("a\nb\nc");
		Object[][] steps = { { 0, 4, "editor.comment", "$//a\n$//b\nc" }, // to column 0 of "c"
			{ 0, 10, "editor.comment", "a\nb\nc" }, { 2, 4, "editor.shift-line-right", "a\n\tb\nc" }, { 0, 7, "editor.shift-line-left", "a\nb\nc" },
			{ 2, 3, "editor.comment-block", "a\n$/*b$*/\nc" }, { 2, 9, "editor.comment-block", "a\nb\nc" },
			{ 0, 5, "editor.transform.upperCase", "A\nB\nC" } };
		for (Object[] step : steps)
		{
			select(editor, (int) step[0], (int) step[1]);
			menu((String) step[2]);
			assertEquals(step[3], onEdt(editor::getText), (String) step[2]);
		}
	}

	@Test
	void markerPairsJumpAndCaretKeptPerObject() throws Exception
	{
		String source = "<div>$f($g(1), 2)</div>";
		JEditorPane first = edit(source);
		Marker marker = (Marker) first.getClientProperty("marker");
		int[][] pairs = { { 1, source.indexOf("</div>") }, { source.indexOf("("), source.lastIndexOf(")") },
			{ source.indexOf("1)") + 1, source.indexOf("(1") } };
		for (int[] p : pairs)
		{
			onEdt(() -> { first.setCaretPosition(p[0]); return null; });
			TestSupport.waitFor(() -> onEdt(() -> marker.getMark() != null && marker.getMark().getStartOffset() == p[1]));
		}
		menu("editor.jump-to-related-token");
		assertEquals(source.indexOf("(1") + 1, (int) onEdt(first::getCaretPosition));

		OmeaObjectId back = last, other = seed("objects", "other", "other text");
		ObjectManagerTest.show(om, other, "other text");
		ObjectManagerTest.show(om, back, source);
		TestSupport.waitFor(() -> onEdt(first::getCaretPosition) == source.indexOf("(1") + 1);

		// browse symbol at cursor: $*id shows that object
		JEditorPane editor = edit("see $*" + other + " here");
		onEdt(() -> { editor.setCaretPosition(6); return null; });
		JMenuItem browse = onEdt(() -> find(Arrays.asList(om.getMenuBar()), Language.getText("editor.browse-symbol-at-cursor")));
		TestSupport.waitFor(() -> onEdt(browse::isEnabled));
		menu("editor.browse-symbol-at-cursor");
		TestSupport.waitFor(() -> "other text".equals(onEdt(editor::getText)));
	}

	@Test
	void foldingShowsOneBlockPerOpener() throws Exception
	{
		Object tags = prefs("features").get("text-block-collapsing-tag-list");
		put("features", "text-block-collapsing-tag-list", "div");
		try
		{
			JEditorPane editor = edit("<div>a\nb\nc</div>\nd");
			Component folds = onEdt(() -> ((Gutter) TestSupport.findAll(om.getContentPane(), Gutter.class, g -> true).get(0)).getComponent(1));
			BitSet hidden = new BitSet();
			hidden.set(1, 3);
			TestSupport.waitFor(() -> hidden.equals(fold(editor, folds, 0)));
			fold(editor, folds, 0);
			assertEquals(new BitSet(), fold(editor, folds, 1)); // no block of its own on the line after the opener
		}
		finally
		{
			put("features", "text-block-collapsing-tag-list", tags);
		}
	}

	/** Clicks the folding gutter beside the line; gives the hidden lines. */
	static BitSet fold(JEditorPane editor, Component folds, int line)
	{
		return onEdt(() -> {
			Rectangle r = editor.modelToView(editor.getDocument().getDefaultRootElement().getElement(line).getStartOffset());
			folds.dispatchEvent(new MouseEvent(folds, MouseEvent.MOUSE_CLICKED, 0, 0, 5, r.y + 2, 1, false));
			return (BitSet) editor.getClientProperty("hidden-lines");
		});
	}

	@Test
	void stickyNoteIsSavedWithTheObjectAndTheFontSizeMenuTicksTheScale() throws Exception
	{
		JEditorPane editor = edit("noted");
		OmeaObjectId id = last;
		menu("editor.new-sticky-note");
		JTextArea note = TestSupport.waitFor(() -> onEdt(() -> TestSupport.findAll(editor, JTextArea.class, a -> true).stream().findFirst().orElse(null)));
		onEdt(() -> { note.setText("check"); return null; });
		ObjectManagerTest.click(om.getContentPane(), Language.getText("objects.save"));
		TestSupport.waitFor(() -> {
			try
			{
				return data.select(Queries.refAccess(data.pool("sticky notes"), "object", id), 1).next().getAttribute("text").equals("check");
			}
			catch (Exception e)
			{
				return false;
			}
		});

		menu("editor.font-size.4");
		try
		{
			JMenu sizes = onEdt(() -> (JMenu) ((palio.application.util.MenuCapable) editor.getClientProperty("quick-font-size-adjust-menu")).createMenuElement());
			assertTrue(((JMenuItem) sizes.getMenuComponent(3)).isSelected());
			assertFalse(((JMenuItem) sizes.getMenuComponent(2)).isSelected());
		}
		finally
		{
			menu("editor.font-size.3");
		}
	}

	@Test
	void customizeDialogAppliesAtOnceAndTabOf80ReplacesWithSpaces() throws Exception
	{
		JEditorPane editor = edit("x");
		menu("editor.customize");
		JDialog dialog = ObjectManagerTest.dialog(Language.getText("editor.customize"));
		try
		{
			onEdt(() -> {
				TestSupport.findAll(dialog.getRootPane(), JCheckBox.class, b -> b.getText().equals(Language.getText("prefs.gui.editor.misc.replace-tabs-with-spaces")))
					.get(0).doClick();
				TestSupport.findAll(dialog.getRootPane(), JComboBox.class, b -> Integer.valueOf(4).equals(b.getSelectedItem())).get(0).setSelectedItem(80);
				dialog.getRootPane().getDefaultButton().doClick();
				return null;
			});
			assertEquals(80, prefs("misc").getInt("tab-size", 0));
			onEdt(() -> {
				editor.setCaretPosition(0);
				editor.getActionMap().get(editor.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0))).actionPerformed(null);
				return null;
			});
			assertEquals(" ".repeat(80) + "x", onEdt(editor::getText));
		}
		finally
		{
			put("misc", "tab-size", 4);
			put("misc", "replace-tabs-with-spaces", false);
		}
	}

	@Test
	void gutterPlaceholdersKeepTheirSlotsAndDisposalRemovesTheDocumentListener() throws Exception
	{
		put("misc", "line-numbering-enabled", true);
		put("features", "marker-enabled", false);
		put("features", "text-block-collapsing-enabled", false);
		ObjectManager other;
		try
		{
			other = open("fi", "fi1");
			Gutter gutter = TestSupport.findAll(other.getContentPane(), Gutter.class, g -> true).get(0);
			assertTrue(onEdt(() -> gutter.getComponent(0) instanceof LineNumberPane));
		}
		finally
		{
			put("misc", "line-numbering-enabled", false);
			put("features", "marker-enabled", true);
			put("features", "text-block-collapsing-enabled", true);
		}
		JEditorPane editor = TestSupport.findAll(other.getContentPane(), JEditorPane.class, e -> true).get(0);
		onEdt(() -> { other.dispose(); return null; });
		assertTrue(Arrays.stream(editor.getPropertyChangeListeners("document")).noneMatch(l -> l.getClass().getName().contains("TabulatorFeature")));
	}
}
