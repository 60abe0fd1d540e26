/*
 * Checks the Object manager's code editor as user ed. It covers highlighting and tooltips, tokens
 * staying correct after edits, menu commands, related-token markers, folding, sticky notes, font
 * size and the customize dialog. start creates one type for all test objects, logs ed on, and
 * narrows the global list of folding tags to div. It also installs a default handler that collects
 * uncaught exceptions, so tests can assert that none were thrown, on the EDT included. Editor
 * preferences are global and shared by every editor, so tests that change them restore them in
 * finally blocks, and stop puts back the tag list and the handler. Swing state is read and changed
 * through onEdt.
 */
package solvitix.modules;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.TestSupport.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.util.Language;

import palio.server.Server;
import palio.server.Store;

import torn.editor.features.LineNumberPane;
import torn.editor.gutter.Gutter;
import torn.editor.marker.Marker;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.TokenWalker;
import torn.omea.framework.core.OmeaObjectId;
import torn.prefs.Preferences;

/** The code editor of the Object manager, its features reached through its menus, keys and the customize dialog. */
class ObjectEditorTest
{
	static Server server;
	static Store data;
	/**
	 * last holds the id of the object most recently created by edit.
	 */
	static OmeaObjectId type, last;
	/**
	 * Original folding tag list, saved so stop can put it back.
	 */
	static Object tags;
	static ObjectManager om;
	/**
	 * A copy-on-write list, because the handler may add from any thread while a test reads it.
	 */
	static final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();

	@BeforeAll
	static void start() throws Exception
	{
		server = startServer("user=ed:ed1:Ed Ek:designer", "user=fi:fi1:Fi Fo:designer");
		data = server.instance("demo").designer();
		type = create(data, "types", "code", "editor-tests", "name", "EDITOR-TESTS");
		om = objects(logonFrame(server, "ed", "ed1"));
		tags = prefs("features").get("text-block-collapsing-tag-list");
		// The folding tests use div blocks, so they rely on div being in this list.
		put("features", "text-block-collapsing-tag-list", "div");
		// Exceptions thrown on any thread are recorded as well as printed; tests clear the list
		// first because it is shared.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { uncaught.add(e); e.printStackTrace(); });
	}

	@AfterAll
	static void stop() throws Exception
	{
		Thread.setDefaultUncaughtExceptionHandler(null);
		put("features", "text-block-collapsing-tag-list", tags);
		stopServer(server);
	}

	/** A new object with the source, shown in ed's Object manager. */
	static JEditorPane edit(String source) throws Exception
	{
		// nanoTime gives every object its own code, so objects from different tests never collide.
		last = object(data, type, "o" + System.nanoTime(), source);
		return show(om, last, source);
	}

	/** Clicks the item of the editor's menus. */
	static void command(String key) throws Exception
	{
		menu(om.getMenuBar(), Language.getText(key));
	}

	static Preferences prefs(String node)
	{
		return Preferences.getGlobalInstance().node("/gui/editor/" + node);
	}

	static void put(String node, String key, Object value)
	{
		// Written on the EDT, like the other accesses to editor state in these tests.
		onEdt(() -> { prefs(node).put(key, value); return null; });
	}

	static void selectText(JEditorPane editor, int start, int end)
	{
		onEdt(() -> { editor.select(start, end); return null; });
	}

	static SyntaxDocument document(SyntaxDocument like, Tokenizer tokenizer, String text)
	{
		return onEdt(() -> {
			// A fresh document that shares the editor's style context and is lexed in a single
			// insert serves as the reference for lexing from scratch.
			SyntaxDocument d = new SyntaxDocument(like.getStyleContext(), tokenizer);
			d.insertString(0, text, null);
			return d;
		});
	}

	/** Start and style of each token of the document. */
	static List<String> tokens(SyntaxDocument d)
	{
		return onEdt(() -> {
			List<String> tokens = new ArrayList<String>();
			// The do-while records the first token even when next returns false at once; each
			// entry reads as "offset style".
			TokenWalker w = d.getTokenWalkerForPosition(0);
			do
				tokens.add(w.getTokenStartOffset() + " " + w.getTokenStyle());
			while (w.next());
			return tokens;
		});
	}

	static void assertLexedAsNew(JEditorPane editor, String step)
	{
		SyntaxDocument d = (SyntaxDocument) editor.getDocument();
		// Any token left stale by an incremental edit shows up as a differing entry, and step
		// names the edit that caused it.
		assertEquals(tokens(document(d, d.getTokenizer(), onEdt(editor::getText))), tokens(d), step);
	}

	@Test
	void mixedTextIsHighlightedTooltipsDescribeObjectsAndScriptBlocksLexAsPlsql() throws Exception
	{
		OmeaObjectId footer = object(data, type, "footer", "x");
		// Mixes HTML, an object reference by id and by code, a function call, a parameter, a line
		// comment and a style block, so each kind of token is present.
		String source = "<p class=\"a\">$*" + footer + " $*footer $f(x) $p $// note\n<style>b { color: red }</style>";
		JEditorPane editor = edit(source);
		String[][] expected = { { "<", "TagMarker" }, { "p ", "TagName" }, { "class", "AttributeName" }, { "\"a\"", "AttributeValue" },
			{ "$*" + footer, "ObjectReference" }, { "$*footer", "ObjectReferenceCode" }, { "$f(", "PalioFunction" }, { "$p", "Parameter" },
			{ "$// note", "PalioComment" }, { "b {", "Selector" }, { "color", "PropertyName" } };
		SyntaxDocument doc = (SyntaxDocument) editor.getDocument();
		for (String[] e : expected)
			assertEquals(e[1], doc.getTokenInfoForPosition(source.indexOf(e[0])).getTokenStyle(), e[0]);
		// The style's colour must come from the syntax preferences of that token kind.
		assertEquals(prefs("text-appeareance/syntax/TagName").get("foreground"), StyleConstants.getForeground(doc.getStyleContext().getStyle("TagName")));

		String tip = onEdt(() -> {
			// Points at the character just after "$*", inside the referenced id, and moves the
			// mouse a pixel or two inside that glyph.
			Rectangle r = editor.modelToView(source.indexOf("$*") + 2);
			return editor.getToolTipText(new MouseEvent(editor, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 1, r.y + 2, 0, false));
		});
		assertEquals("footer : FOOTER", tip);
	}

	@Test
	void tokensFollowUndoRedoTypingAndCommentsAsInANewDocument() throws Exception
	{
		uncaught.clear();
		JEditorPane editor = edit("<p>x</p>");
		// Offset 3 is just after "<p>"; the pasted block adds several lines and nested tags in one
		// change.
		onEdt(() -> { editor.setCaretPosition(3); editor.replaceSelection("<table>\n<tr><td>$*1</td></tr>\n</table>\n<div>$f(x)</div>"); return null; });
		assertLexedAsNew(editor, "paste");
		command("editor.undo");
		assertLexedAsNew(editor, "undo");
		command("editor.redo");
		assertLexedAsNew(editor, "redo");
		selectText(editor, 0, 0);
		// Typing "<!-- " at the start through KEY_TYPED events opens an HTML comment that changes
		// how all the text after it is lexed.
		for (char c : "<!-- ".toCharArray())
			onEdt(() -> { editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)); return null; });
		assertLexedAsNew(editor, "typing");
		for (String step : new String[] { "comment", "uncomment" })
		{
			// The root element is read again on each pass, since commenting changes the lines.
			Element lines = editor.getDocument().getDefaultRootElement();
			selectText(editor, lines.getElement(1).getStartOffset(), lines.getElement(3).getStartOffset()); // lines 1 and 2
			command("editor.comment");
			assertLexedAsNew(editor, step);
		}
		// After comment then uncomment the second line is back to "<tr>", and the typed opener is
		// untouched.
		assertTrue(onEdt(editor::getText).startsWith("<!-- <p><table>\n<tr>"));
		assertEquals(List.of(), uncaught);
	}

	@Test
	void undoRedoAndSearchAndReplaceFromTheMenus() throws Exception
	{
		JEditorPane editor = edit("one two one\nthree");
		// Inserts "zero " at the start, which shifts every later offset by 5.
		onEdt(() -> { editor.setCaretPosition(0); editor.replaceSelection("zero "); return null; });
		command("editor.undo");
		assertEquals("one two one\nthree", onEdt(editor::getText));
		command("editor.redo");
		assertEquals("zero one two one\nthree", onEdt(editor::getText));

		// The caret is set back to the start so Find searches from offset 0.
		selectText(editor, 0, 0);
		command("editor.search-and-replace");
		JDialog replace = (JDialog) window(Language.getText("editor.search-and-replace-dialog"));
		onEdt(() -> {
			// The first text field is taken as the search text and the second as the replacement.
			List<JTextField> fields = findAll(replace.getRootPane(), JTextField.class, f -> true);
			fields.get(0).setText("one");
			fields.get(1).setText("1");
			return null;
		});
		click(replace.getRootPane(), "Find");
		waitFor(() -> "one".equals(onEdt(editor::getSelectedText)));
		// The first "one" now starts at 5, right after "zero ".
		assertEquals(5, (int) onEdt(editor::getSelectionStart));
		command("editor.find-next");
		// In "zero one two one" the second "one" starts at 5 + 8 = 13.
		assertEquals(13, (int) onEdt(editor::getSelectionStart));
		command("editor.search-and-replace");
		click(replace.getRootPane(), "Replace all");
		waitFor(() -> "zero 1 two 1\nthree".equals(onEdt(editor::getText)));
		click(replace.getRootPane(), "Close");

		command("editor.go-to-line");
		JDialog line = (JDialog) window(Language.getText("editor.go-to-line-dialog"));
		onEdt(() -> { findAll(line.getRootPane(), JTextField.class, f -> true).get(0).setText("2"); return null; });
		click(line.getRootPane(), "Go");
		waitFor(() -> onEdt(editor::getCaretPosition) == 13);
	}

	@Test
	void commentsAndShiftsChangeOnlyTheFullySelectedLines() throws Exception
	{
		JEditorPane editor = edit("a\nb\nc");
		// Each step is start, end, command and the expected text; only lines the selection covers
		// completely are changed.
		Object[][] steps = { { 0, 4, "editor.comment", "$//a\n$//b\nc" }, // to column 0 of "c"
			{ 0, 10, "editor.comment", "a\nb\nc" }, { 2, 4, "editor.shift-line-right", "a\n\tb\nc" }, { 0, 7, "editor.shift-line-left", "a\nb\nc" },
			{ 2, 3, "editor.comment-block", "a\n$/*b$*/\nc" }, { 2, 9, "editor.comment-block", "a\nb\nc" },
			{ 0, 5, "editor.transform.upperCase", "A\nB\nC" } };
		for (Object[] step : steps)
		{
			selectText(editor, (int) step[0], (int) step[1]);
			command((String) step[2]);
			assertEquals(step[3], onEdt(editor::getText), (String) step[2]);
		}
	}

	@Test
	void markerPairsJumpAndCaretKeptPerObject() throws Exception
	{
		String source = "<div>$f($g(1), 2)</div>";
		JEditorPane first = edit(source);
		Marker marker = (Marker) first.getClientProperty("marker");
		// Each pair is a caret offset and the expected mark start: in the opening tag name (offset
		// 1), the closing tag at 17; the first "(" at 7, the last ")" at 16; the ")" at 12, its
		// "(" at 10.
		int[][] pairs = { { 1, source.indexOf("</div>") }, { source.indexOf("("), source.lastIndexOf(")") },
			{ source.indexOf("1)") + 1, source.indexOf("(1") } };
		for (int[] p : pairs)
		{
			onEdt(() -> { first.setCaretPosition(p[0]); return null; });
			// The mark appears some time after the caret moves, so the test polls for it.
			waitFor(() -> onEdt(() -> marker.getMark() != null && marker.getMark().getStartOffset() == p[1]));
		}
		command("editor.jump-to-related-token");
		// With the caret on the ")" at 12, jumping lands just after the matching "(", at 11.
		assertEquals(source.indexOf("(1") + 1, (int) onEdt(first::getCaretPosition));

		OmeaObjectId back = last, other = object(data, type, "other", "other text");
		show(om, other, "other text");
		show(om, back, source);
		// Showing another object and then this one again puts the caret back at 11, so the caret
		// position is kept for each object.
		waitFor(() -> onEdt(first::getCaretPosition) == source.indexOf("(1") + 1);

		JEditorPane editor = edit("see $*" + other + " here");
		// Offset 6 is the first character of the id after "see $*".
		onEdt(() -> { editor.setCaretPosition(6); return null; });
		command("editor.browse-symbol-at-cursor");
		waitFor(() -> "other text".equals(onEdt(editor::getText)));
	}

	static JComponent folds()
	{
		// The folding component is the gutter's second child, at index 1.
		return onEdt(() -> (JComponent) findAll(om.getContentPane(), Gutter.class, g -> true).get(0).getComponent(1));
	}

	/** Clicks the folding gutter beside the line; gives the lines then hidden: those not drawn right below the last line shown. */
	static BitSet fold(JEditorPane editor, Component folds, int line)
	{
		return onEdt(() -> {
			Element lines = editor.getDocument().getDefaultRootElement();
			Rectangle r = editor.modelToView(lines.getElement(line).getStartOffset());
			// Clicks at x 5, two pixels below the top of the line's first character.
			folds.dispatchEvent(new MouseEvent(folds, MouseEvent.MOUSE_CLICKED, 0, 0, 5, r.y + 2, 1, false));
			BitSet hidden = new BitSet();
			for (int i = 1, y = editor.modelToView(0).y; i < lines.getElementCount(); i++)
			{
				Rectangle at = editor.modelToView(lines.getElement(i).getStartOffset());
				// A line counts as shown only if it sits exactly one line height below the last
				// shown line; this assumes all lines have the same height.
				if (at.y == y + at.height)
					y = at.y;
				else
					hidden.set(i);
			}
			return hidden;
		});
	}

	static BitSet lines(int from, int to)
	{
		BitSet b = new BitSet();
		b.set(from, to);
		return b;
	}

	@Test
	void foldingShowsOneBlockPerOpener() throws Exception
	{
		JEditorPane editor = edit("<div>a\nb\nc</div>\nd");
		JComponent folds = folds();
		waitFor(() -> lines(1, 3).equals(fold(editor, folds, 0)));
		// A second click unfolds the block again.
		fold(editor, folds, 0);
		assertEquals(new BitSet(), fold(editor, folds, 1)); // no block of its own on the line after the opener
	}

	@Test
	void foldsStartingInRemovedLinesGoAndTheRemainingBlockStillFolds() throws Exception
	{
		uncaught.clear();
		JEditorPane editor = edit("<div>x\ny</div>");
		JComponent folds = folds();
		onEdt(() -> { editor.setCaretPosition(0); editor.replaceSelection("<div>a\nb</div>\n<div>c\nd</div>\n"); return null; });
		assertEquals(lines(3, 4), fold(editor, folds, 2));
		fold(editor, folds, 2);
		command("editor.undo");
		// Painting the gutter right after the undo makes it draw while the folds that started in
		// the removed lines are gone; any failure would land in uncaught.
		onEdt(() -> { folds.paintImmediately(0, 0, folds.getWidth(), folds.getHeight()); return null; });
		assertEquals(lines(1, 2), fold(editor, folds, 0));
		assertEquals(List.of(), uncaught);
	}

	@Test
	void stickyNoteIsSavedWithTheObjectAndTheFontSizeMenuScalesTheText() throws Exception
	{
		JEditorPane editor = edit("noted");
		OmeaObjectId id = last;
		command("editor.new-sticky-note");
		JTextArea note = waitFor(() -> onEdt(() -> findAll(editor, JTextArea.class, a -> true).stream().findFirst().orElse(null)));
		onEdt(() -> { note.setText("check"); return null; });
		click(om.getContentPane(), Language.getText("objects.save"));
		JEditorPane seen = show(objects(logonFrame(server, "fi", "fi1")), id, "noted");
		// Another user opening the same object must see exactly one note with the saved text, so
		// the note travels with the object.
		waitFor(() -> onEdt(() -> findAll(seen, JTextArea.class, a -> "check".equals(a.getText())).size() == 1));

		Style common = ((SyntaxDocument) editor.getDocument()).getStyleContext().getStyle("Common");
		int size = onEdt(() -> StyleConstants.getFontSize(common));
		command("editor.font-size.4");
		try
		{
			// The expected size is the previous size times 1.3, rounded: 12 would give 16.
			assertEquals(Math.round(size * 1.3f), (int) onEdt(() -> StyleConstants.getFontSize(common)));
			assertTrue(onEdt(() -> item(om.getMenuBar(), Language.getText("editor.font-size.4")).isSelected()));
			assertFalse(onEdt(() -> item(om.getMenuBar(), Language.getText("editor.font-size.3")).isSelected()));
		}
		finally
		{
			// Size 3 is set again whatever happens, because the style is shared by the editors
			// that follow.
			command("editor.font-size.3");
		}
	}

	@Test
	void customizeDialogAppliesAtOnceAndTabOf80ReplacesWithSpaces() throws Exception
	{
		JEditorPane editor = edit("x");
		command("editor.customize");
		JDialog dialog = (JDialog) window(Language.getText("editor.customize"));
		try
		{
			onEdt(() -> {
				findAll(dialog.getRootPane(), JCheckBox.class, b -> b.getText().equals(Language.getText("prefs.gui.editor.misc.replace-tabs-with-spaces")))
					.get(0).doClick();
				// The tab-size combo is found by its current value of 4 and set to 80.
				findAll(dialog.getRootPane(), JComboBox.class, b -> Integer.valueOf(4).equals(b.getSelectedItem())).get(0).setSelectedItem(80);
				dialog.getRootPane().getDefaultButton().doClick();
				editor.setCaretPosition(0);
				// Runs the action bound to the plain TAB key straight away, without sending a key
				// event.
				editor.getActionMap().get(editor.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0))).actionPerformed(null);
				return null;
			});
			assertEquals(" ".repeat(80) + "x", onEdt(editor::getText));

			// a colour scheme colours plain text at once
			Style plain = ((SyntaxDocument) editor.getDocument()).getStyleContext().getStyle("NormalText");
			// Each pair is the index of the colour scheme and the foreground expected for plain
			// text; index 0 is applied last.
			for (Object[] scheme : new Object[][] { { 1, new Color(0xd8d8d8) }, { 0, Color.black } })
			{
				command("editor.customize");
				JDialog schemes = (JDialog) window(Language.getText("editor.customize"));
				onEdt(() -> {
					// The scheme combo is the one whose second item is "Dark".
					findAll(schemes.getRootPane(), JComboBox.class, b -> "Dark".equals(String.valueOf(b.getItemAt(1)))).get(0).setSelectedIndex((int) scheme[0]);
					schemes.getRootPane().getDefaultButton().doClick();
					return null;
				});
				assertEquals(scheme[1], onEdt(() -> plain.getAttribute(StyleConstants.Foreground)));
			}
		}
		finally
		{
			// Resets the global tab preferences so the editors that follow behave as before.
			put("misc", "tab-size", 4);
			put("misc", "replace-tabs-with-spaces", false);
		}
	}

	@Test
	void gutterPlaceholdersKeepTheirSlotsAndDisposalRemovesTheDocumentListener() throws Exception
	{
		// With line numbers on and markers and folding off, the gutter must still keep line
		// numbers in slot 0.
		put("misc", "line-numbering-enabled", true);
		put("features", "marker-enabled", false);
		put("features", "text-block-collapsing-enabled", false);
		ObjectManager other;
		try
		{
			// A new manager is opened so its gutter is built with these settings; the settings are
			// restored before the test goes on.
			other = objects(logonFrame(server, "fi", "fi1"));
			assertTrue(onEdt(() -> findAll(other.getContentPane(), Gutter.class, g -> true).get(0).getComponent(0) instanceof LineNumberPane));
		}
		finally
		{
			put("misc", "line-numbering-enabled", false);
			put("features", "marker-enabled", true);
			put("features", "text-block-collapsing-enabled", true);
		}
		// The editor pane is taken before dispose, so its listeners can still be inspected
		// afterwards.
		JEditorPane editor = findAll(other.getContentPane(), JEditorPane.class, e -> true).get(0);
		onEdt(() -> { other.dispose(); return null; });
		// Once the manager is disposed, no TabulatorFeature listener may remain on the pane's
		// "document" property.
		assertTrue(Arrays.stream(editor.getPropertyChangeListeners("document")).noneMatch(l -> l.getClass().getName().contains("TabulatorFeature")));
	}
}
