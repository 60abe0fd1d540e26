// Stand-in for the maker's library class, written from its callers here.
package torn.editor.indent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

// Binds Enter to insert a newline plus the indentation the engine (named by class) computes.
public class IndentationManager {
	// An indentation engine: the indentation for a new line broken at offset.
	public interface Engine {
		String getIndentation(Document document, int offset) throws BadLocationException;
	}

	private Engine engine;

	public void install(final JTextComponent c) {
		c.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "indent-new-line");
		c.getActionMap().put("indent-new-line", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (!c.isEditable() || !c.isEnabled()) return;
				String indent = "";
				try {
					if (engine != null) indent = engine.getIndentation(c.getDocument(), c.getSelectionStart());
				} catch (BadLocationException ex) {
				}
				c.replaceSelection("\n" + indent);
			}
		});
	}

	public void setIndentEngineByName(String name) {
		try {
			engine = name == null ? null : (Engine) Class.forName(name).getConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			engine = null;
		}
	}
}
