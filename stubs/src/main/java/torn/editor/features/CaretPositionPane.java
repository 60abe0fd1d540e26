// Stand-in for the maker's library class, written from its callers here.
package torn.editor.features;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

// Shows the caret's "line:column" (1-based).
public class CaretPositionPane extends JLabel {
	private final JTextComponent text;

	public CaretPositionPane(JTextComponent text) {
		this.text = text;
		setHorizontalAlignment(SwingConstants.CENTER);
		text.addCaretListener(e -> update());
		text.addPropertyChangeListener("document", e -> update());
		update();
	}

	private void update() {
		int dot = text.getCaretPosition();
		Element root = text.getDocument().getDefaultRootElement();
		int line = root.getElementIndex(dot);
		setText((line + 1) + ":" + (dot - root.getElement(line).getStartOffset() + 1));
	}
}
