// Stand-in for the maker's library class, written from its callers here.
package torn.editor.autotext;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

// After each character the user types, inserts the generator's text at the caret (the caret stays before it).
public class AutoText extends KeyAdapter {
	private final AutoTextGenerator generator;
	private JTextComponent text;

	public AutoText(AutoTextGenerator generator) {
		this.generator = generator;
	}

	public JTextComponent getTextComponent() { return text; }

	public void install(JTextComponent c) {
		text = c;
		c.addKeyListener(this);
	}

	public void uninstall(JTextComponent c) {
		c.removeKeyListener(this);
		text = null;
	}

	public void keyTyped(KeyEvent e) {
		final JTextComponent c = text;
		char ch = e.getKeyChar();
		if (c == null || ch < ' ' || ch == 127 || e.isControlDown() || e.isAltDown() || !c.isEditable()) return;
		final Document d = c.getDocument();
		SwingUtilities.invokeLater(() -> {
			if (c.getDocument() != d || c.getSelectionStart() != c.getSelectionEnd()) return;
			int dot = c.getCaretPosition();
			String s = generator.getAutoText(d, dot);
			if (s == null || s.isEmpty()) return;
			try {
				d.insertString(dot, s, null);
				c.setCaretPosition(dot);
			} catch (BadLocationException ex) {
			}
		});
	}
}
