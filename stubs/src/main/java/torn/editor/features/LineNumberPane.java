// Stand-in for the maker's library class, written from its callers here.
package torn.editor.features;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

// A gutter column drawing the number of each visible line at its height.
public class LineNumberPane extends JComponent implements DocumentListener {
	private JTextComponent text;
	private Document doc;
	private int align = SwingConstants.RIGHT, digits;
	private final PropertyChangeListener docHandler = e -> {
		if ("document".equals(e.getPropertyName())) attach(text.getDocument());
		else repaint();
	};
	private final ComponentListener sizeHandler = new ComponentAdapter() {
		public void componentResized(ComponentEvent e) {
			repaint();
		}
	};

	public LineNumberPane() {
		setOpaque(true);
	}

	public void setAlign(int align) {
		this.align = align;
		repaint();
	}

	public void setTextComponent(JTextComponent c) {
		if (text != null) {
			text.removePropertyChangeListener(docHandler);
			text.removeComponentListener(sizeHandler);
		}
		text = c;
		if (c != null) {
			c.addPropertyChangeListener(docHandler);
			c.addComponentListener(sizeHandler);
		}
		attach(c == null ? null : c.getDocument());
	}

	private void attach(Document d) {
		if (doc != null) doc.removeDocumentListener(this);
		doc = d;
		if (d != null) d.addDocumentListener(this);
		changed();
	}

	private void changed() {
		int n = doc == null ? 0 : String.valueOf(doc.getDefaultRootElement().getElementCount()).length();
		if (n != digits) {
			digits = n;
			revalidate();
		}
		repaint();
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		return new Dimension(fm.charWidth('0') * Math.max(2, digits) + 8, 10);
	}

	public Dimension getMaximumSize() {
		return new Dimension(getPreferredSize().width, Integer.MAX_VALUE);
	}

	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		if (text == null || doc == null) return;
		g.setFont(getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		Element root = doc.getDefaultRootElement();
		int first = root.getElementIndex(text.viewToModel2D(new java.awt.Point(0, clip.y))), lastY = -1;
		for (int i = first; i < root.getElementCount(); i++) {
			try {
				Rectangle r = text.modelToView2D(root.getElement(i).getStartOffset()).getBounds();
				if (r.y > clip.y + clip.height) break;
				if (r.y == lastY) continue; // a folded line
				lastY = r.y;
				String s = String.valueOf(i + 1);
				int x = align == SwingConstants.LEFT ? 2 : align == SwingConstants.CENTER ? (getWidth() - fm.stringWidth(s)) / 2 : getWidth() - 4 - fm.stringWidth(s);
				g.drawString(s, x, r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
			} catch (BadLocationException | NullPointerException e) {
				break;
			}
		}
	}

	public void insertUpdate(DocumentEvent e) { changed(); }
	public void removeUpdate(DocumentEvent e) { changed(); }
	public void changedUpdate(DocumentEvent e) { repaint(); }
}
