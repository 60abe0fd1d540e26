// Stand-in for the maker's library class, written from its callers here.
package torn.editor.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

// Draws a frame around the marked text.
public class DefaultMarkPainter implements Highlighter.HighlightPainter {
	private Color color = Color.gray;

	public void setColor(Color color) {
		this.color = color != null ? color : Color.gray;
	}

	public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
		try {
			Rectangle r = c.modelToView2D(p0).getBounds().union(c.modelToView2D(p1).getBounds());
			g.setColor(color);
			g.drawRect(r.x - 1, r.y, r.width + 1, r.height - 1);
		} catch (BadLocationException | NullPointerException e) {
		}
	}
}
