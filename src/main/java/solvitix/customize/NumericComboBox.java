/*
 * Editable combo box for integers. An inner handler watches the editor's text document, clamps
 * each typed number into the min..max range and writes the clamped value back, while getValue
 * converts the selected item to an int. The box is made editable before the handler is created,
 * because the handler binds to the editor component's document.
 */
package solvitix.customize;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

class NumericComboBox extends JComboBox {
    private int min = 0;
    private int max = Integer.MAX_VALUE;

    class InputHandler implements Runnable, DocumentListener {
        final JTextComponent input;
        /**
         * Last valid value; the text is reset to it when an insertion leaves unparsable text.
         */
        int                             lastValue = 0;

        InputHandler() {
            input = (JTextComponent) getEditor().getEditorComponent();
            input.getDocument().addDocumentListener(this);
        }

        public void insertUpdate (DocumentEvent e) {
            update(false);
        }

        public void removeUpdate (DocumentEvent e) {
            update(true);
        }

        public void changedUpdate(DocumentEvent e) {
        }

        // Clamps the typed value to the valid range; the editor text is rewritten later in run()
        public void update(boolean lenient) {
            try {
                int editorValue = Integer.parseInt(input.getText());
                int value = editorValue;
                if (value < min) {
                    value = min;
                } else if (value > max) {
                    value = max;
                }
                if (lastValue != value || value != editorValue) {
                    lastValue = value;
                    // The text is rewritten through invokeLater because a Swing Document may not
                    // be modified from inside its own listener notification. With max 100, typing
                    // 250 sets lastValue to 100 and later replaces the text with 100. The
                    // resulting insert parses as 100, matches both values and schedules nothing
                    // more.
                    SwingUtilities.invokeLater(this);
                }

                fireActionEvent();

            } catch (NumberFormatException ex) {
                // Deletions are lenient, so the field may be emptied or hold partial text while
                // the user is editing. A bad insertion instead restores lastValue.
                if (!lenient) {
                    SwingUtilities.invokeLater(this);
                }
            }
        }

        public void run() {
            input.setText(String.valueOf(lastValue));
        }
    }


    public NumericComboBox(ComboBoxModel model) {
        super(model);
        setEditable(true);
        new InputHandler();
    }


    private static int toInt(Object size) {
        try {
            if (size == null) {
                return 0;
            }
            if (size instanceof Integer) {
                return ((Integer) size).intValue();
            }
            return Integer.parseInt(size.toString());
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }


    public Dimension getPreferredSize() {
        int height = super.getPreferredSize().height;
        return new Dimension(3 * height, height);
    }

    public Dimension getMaximumSize() {
        int height = super.getPreferredSize().height;
        return new Dimension(3 * height, height);
    }


    public void setValidRange(int min, int max) {
       this.min = min;
       this.max = max;
    }
    public int getValue() {
       return toInt(getSelectedItem());
    }
}
