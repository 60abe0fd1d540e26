// Stand-in for the maker's library class, written from its callers here.
package torn.editor.features;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

// Paints the caret line's full-width background (a highlight re-added when the Highlighter is replaced).
public class LineAtCursorHighlighter implements Highlighter.HighlightPainter, CaretListener, PropertyChangeListener {
	private Color color = new Color(232, 242, 254);
	private JTextComponent text;
	private Object tag;
	private Rectangle last;

	public void setHighlighterColor(Color c) {
		color = c;
		if (text != null) text.repaint();
	}

	public JTextComponent getTextComponent() { return text; }

	public void install(JTextComponent c) {
		text = c;
		c.addCaretListener(this);
		c.addPropertyChangeListener("highlighter", this);
		addHighlight();
	}

	public void uninstall(JTextComponent c) {
		c.removeCaretListener(this);
		c.removePropertyChangeListener("highlighter", this);
		if (tag != null && c.getHighlighter() != null) c.getHighlighter().removeHighlight(tag);
		tag = null;
		text = null;
		c.repaint();
	}

	private void addHighlight() {
		try {
			tag = text.getHighlighter() == null ? null : text.getHighlighter().addHighlight(0, 0, this);
		} catch (BadLocationException e) {
		}
	}

	private Rectangle caretLine() {
		try {
			Rectangle r = text.modelToView2D(text.getCaretPosition()).getBounds();
			return new Rectangle(0, r.y, text.getWidth(), r.height);
		} catch (BadLocationException | NullPointerException e) {
			return null;
		}
	}

	public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
		Rectangle r = caretLine();
		if (r == null || color == null) return;
		g.setColor(color);
		g.fillRect(r.x, r.y, r.width, r.height);
	}

	public void caretUpdate(CaretEvent e) {
		Rectangle r = caretLine();
		if (last != null) text.repaint(last);
		if (r != null) text.repaint(r);
		last = r;
	}

	public void propertyChange(PropertyChangeEvent e) {
		addHighlight();
	}
}
