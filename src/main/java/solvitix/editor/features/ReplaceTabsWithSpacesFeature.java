/*
 * While "replace-tabs-with-spaces" is on, maps the Tab key of a text component to an action that
 * inserts spaces up to the next tab stop instead of a tab character. A single TabHandler is both
 * that action, stored in the action map as "tab", and the preference listener that adds or removes
 * the input-map binding and tracks "tab-size" (default 4). Space strings are built once per count
 * and cached in a static array for counts up to 100.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.util.Disposal;

import torn.editor.common.SegmentCache;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class ReplaceTabsWithSpacesFeature {

    public static void install(final JTextComponent textComponent,
                               final Preferences preferencesNode,
                               final Disposables disposables) {

        class TabHandler extends AbstractAction implements PreferenceChangeListener {

            final KeyStroke TAB = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);

            boolean enabled;

            int tabSize;


            public void preferenceChange(PreferenceChangeEvent e) {

                // A null event (the initial call) reads both settings; later events refresh only
                // the key that changed.
                if (e == null) {
                    updateTabSize();
                    updateEnabled();
                } else if ("replace-tabs-with-spaces".equals(e.getKey())) {
                    updateEnabled();
                } else if ("tab-size".equals(e.getKey())) {
                    updateTabSize();
                }
            }


            void updateEnabled() {

                boolean newEnabled = preferencesNode.getBoolean("replace-tabs-with-spaces", false);
                // The binding changes only on a real flip; the action stays in the action map
                // either way, so turning the option off just removes the Tab binding.
                if (enabled != newEnabled) {
                    enabled = newEnabled;

                    InputMap inputMap = textComponent.getInputMap();
                    if (enabled)
                        inputMap.put(TAB, "tab");
                    else
                        inputMap.remove(TAB);
                }
            }


            void updateTabSize() {
                tabSize = preferencesNode.getInt("tab-size", 4);
            }


            public void actionPerformed(ActionEvent e) {

                int caretPosition = textComponent.getCaretPosition();
                // A caret position of -1 means there is no caret position to insert at, so nothing
                // is done.
                if (caretPosition == -1)
                    return;

                // The segment is borrowed from a shared cache and released in finally, even when
                // an exception is thrown.
                Segment text = SegmentCache.getSegment();
                try {
                    Document document = textComponent.getDocument();
                    Element root = document.getDefaultRootElement();
                    Element line = root.getElement(root.getElementIndex(caretPosition));
                    int lineStart = line.getStartOffset();

                    int lineEnd = line.getEndOffset();
                    document.getText(lineStart, lineEnd - lineStart, text);

                    // Compute the visual column of the caret, expanding tabs:
                    int pos = 0;
                    // Counts columns from the line start up to the caret. A tab jumps to the next
                    // multiple of tabSize. For example, with tabSize 4 and "a\tb" before the
                    // caret, 'a' gives 1, the tab gives 4 and 'b' gives 5.
                    int n = caretPosition - lineStart;
                    for (int i = 0; i < n; i++) {
                        char c = text.array[text.offset + i];
                        if (c == '\t')
                            pos = pos - pos % tabSize + tabSize;
                        else
                            pos++;
                    }
                    // The result is always between 1 and tabSize, and a full tabSize when the
                    // caret already sits on a stop; from column 5 above it is 4 - 5 % 4 = 3, which
                    // reaches column 8.
                    int spaceCount = tabSize - pos % tabSize;
                    document.insertString(caretPosition, ReplaceTabsWithSpacesFeature.spaces(spaceCount), null);
                } catch (BadLocationException ex) {
                    // The offsets come from the document's own line element, so a bad location is
                    // treated as an internal error.
                    throw new InternalError();
                } finally {
                    SegmentCache.releaseSegment(text);
                }
            }
        }

        TabHandler tabHandler = new TabHandler();
        tabHandler.preferenceChange(null);

        preferencesNode.addPreferenceChangeListener(tabHandler);
        if (disposables != null)
            disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, tabHandler));

        textComponent.getActionMap().put("tab", tabHandler);
    }


    /**
     * Indexed by space count; index 0 is never filled.
     */
    private static final String[] spaceStrings = new String[101];


    private static String spaces(int spaceCount) {

        assert spaceCount > 0;
        // Counts above 100 are capped at 100 spaces.
        spaceCount = Math.min(spaceCount, spaceStrings.length - 1);

        String spaceString = spaceStrings[spaceCount];
        if (spaceString == null) {
            StringBuffer buf = new StringBuffer(spaceCount);
            for (int n = spaceCount; --n >= 0;)
                buf.append(' ');
            // Builds the string on first use and caches it for that count.
            spaceStrings[spaceCount] = spaceString = buf.toString();
        }

        return spaceString;
    }

}
