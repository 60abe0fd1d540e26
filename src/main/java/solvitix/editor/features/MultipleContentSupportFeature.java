/*
 * Remembers the caret and selection for each content of a text component whose "content" client
 * property switches between contents, and restores them when a content is shown again. On each
 * change it saves the outgoing state under the ID recorded last. Then, later on the event thread,
 * it reads the new ID and applies that content's saved state, or clears caret and selection when
 * nothing was saved. States are kept in a WeakHashMap keyed by content ID.
 */
package solvitix.editor.features;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class MultipleContentSupportFeature {

    static final class EditorState {

        final int caretPosition;

        final int selectionStart;

        final int selectionEnd;


        EditorState(JTextComponent textComponent) {

            caretPosition = textComponent.getCaretPosition();
            selectionStart = textComponent.getSelectionStart();
            selectionEnd = textComponent.getSelectionEnd();
        }


        EditorState(int caretPosition,
                    int selectionStart,
                    int selectionEnd) {

            this.caretPosition = caretPosition;
            this.selectionStart = selectionStart;
            this.selectionEnd = selectionEnd;
        }


        public void reset(JTextComponent textComponent) {

            // The caret is clamped to the current document length, for example a saved 120 in an
            // 80-character document becomes 80. The selection bounds are passed as they were
            // saved.
            textComponent.setCaretPosition(Math.min(caretPosition, textComponent.getDocument().getLength()));
            textComponent.select(selectionStart, selectionEnd);
            if (selectionEnd > selectionStart)
                textComponent.getCaret().setSelectionVisible(true);
            try {
                // Scrolls to the saved caret position; a BadLocationException only skips the
                // scroll, and the caret and selection stay restored.
                Rectangle rect = textComponent.modelToView(caretPosition);
                if (rect != null)
                    textComponent.scrollRectToVisible(rect);
            } catch (BadLocationException ex) {
                // ignore
            }
        }


        static void clearState(JTextComponent textComponent) {
            textComponent.setCaretPosition(0);
            textComponent.select(0, 0);
        }
    }


    public static void install(final JTextComponent textComponent) {

        class DocumentChangeHandler implements PropertyChangeListener, Runnable {

            /**
             * Weak keys let an entry drop once its content ID is no longer strongly referenced
             * elsewhere.
             */
            final WeakHashMap stateCache = new WeakHashMap();

            /**
             * The ID applied by the last run; it is null before the first switch and after a
             * switch to null content.
             */
            Object contentID;


            public void propertyChange(PropertyChangeEvent e) {

                // Nothing is saved while no ID is recorded, for example on the first switch.
                if (contentID != null)
                    stateCache.put(contentID, new EditorState(textComponent));
                // Restoration runs in a later event-thread turn, not inside the property-change
                // callback.
                SwingUtilities.invokeLater(this);
            }


            public void run() {

                contentID = textComponent.getClientProperty("content");
                // A null content leaves the caret untouched and resets contentID to null, so the
                // next change saves nothing.
                if (contentID != null) {
                    EditorState editorState = (EditorState) stateCache.get(contentID);
                    if (editorState != null)
                        editorState.reset(textComponent);
                    else
                        EditorState.clearState(textComponent);
                }
            }
        }

        DocumentChangeHandler documentChangeHandler = new DocumentChangeHandler();
        textComponent.addPropertyChangeListener("content", documentChangeHandler);
    }

}
