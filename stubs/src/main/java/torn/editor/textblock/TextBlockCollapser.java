// Stand-in for the maker's library class, written from its callers here.
package torn.editor.textblock;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.BitSet;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import torn.editor.syntax.SyntaxDocument;

// Folds blocks: the gutter shows a box at each block start; a click hides/shows its following lines.
public class TextBlockCollapser implements DocumentListener, PropertyChangeListener, CaretListener {
	private DefaultTextBlockModel model;
	private JTextComponent text;
	private Document doc;
	private boolean pending;
	private final JComponent gutter = new JComponent() {
		{
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (text != null) toggle(line(text.viewToModel2D(new Point(0, e.getY()))));
				}
			});
		}

		public Dimension getPreferredSize() { return new Dimension(12, 10); }
		public Dimension getMaximumSize() { return new Dimension(12, Integer.MAX_VALUE); }

		protected void paintComponent(Graphics g) {
			if (text == null || doc == null) return;
			g.setColor(getForeground());
			BitSet hidden = hidden();
			Rectangle clip = g.getClipBounds();
			for (int[] b : model.blocks) {
				Rectangle r = lineRect(b[0]), e = lineRect(b[1]);
				if (r == null || e == null || hidden.get(b[0]) || r.y > clip.y + clip.height || e.y + e.height < clip.y) continue;
				int y = r.y + r.height / 2 - 4;
				g.drawRect(2, y, 8, 8);
				g.drawLine(4, y + 4, 8, y + 4);
				if (b[2] != 0) g.drawLine(6, y + 2, 6, y + 6);
				else {
					g.drawLine(6, y + 9, 6, e.y + e.height - 2);
					g.drawLine(6, e.y + e.height - 2, 10, e.y + e.height - 2);
				}
			}
		}
	};

	public TextBlockCollapser(DefaultTextBlockModel model) {
		this.model = model;
	}

	public void install(JTextComponent c) {
		text = c;
		c.addPropertyChangeListener("document", this);
		c.addCaretListener(this);
		attach(c.getDocument());
	}

	public void uninstall(JTextComponent c) {
		c.removePropertyChangeListener("document", this);
		c.removeCaretListener(this);
		attach(null);
		c.putClientProperty("hidden-lines", null);
		refresh(c);
		text = null;
	}

	public Component getGutterComponent() {
		return gutter;
	}

	public void setTextBlockModel(DefaultTextBlockModel m) {
		model = m;
		m.setDocument(doc);
		schedule();
	}

	private void attach(Document d) {
		if (doc != null) doc.removeDocumentListener(this);
		doc = d;
		if (d != null) d.addDocumentListener(this);
		model.setDocument(d);
		schedule();
	}

	private void schedule() {
		if (pending) return;
		pending = true;
		SwingUtilities.invokeLater(() -> {
			pending = false;
			if (doc instanceof SyntaxDocument && text != null) model.rebuild();
			else model.blocks.clear();
			update();
		});
	}

	private int line(int offset) {
		return doc.getDefaultRootElement().getElementIndex(offset);
	}

	private Rectangle lineRect(int line) {
		try {
			Element e = doc.getDefaultRootElement();
			java.awt.geom.Rectangle2D r = text.modelToView2D(e.getElement(Math.min(line, e.getElementCount() - 1)).getStartOffset());
			return r == null ? null : r.getBounds();
		} catch (BadLocationException ex) {
			return null;
		}
	}

	private BitSet hidden() {
		BitSet b = new BitSet();
		for (int[] k : model.blocks)
			if (k[2] != 0) b.set(k[0] + 1, k[1] + 1);
		return b;
	}

	private void update() {
		if (text == null) return;
		text.putClientProperty("hidden-lines", hidden());
		refresh(text);
		if (gutter.getParent() != null) gutter.getParent().repaint();
	}

	private static void refresh(JTextComponent c) {
		View root = c.getUI().getRootView(c);
		if (root.getViewCount() > 0) root.getView(0).preferenceChanged(null, true, true);
		c.revalidate();
		c.repaint();
	}

	private void toggle(int line) {
		for (int[] b : model.blocks)
			if (b[0] == line) {
				b[2] ^= 1;
				int caret = line(text.getCaretPosition());
				if (b[2] != 0 && caret > b[0] && caret <= b[1]) text.setCaretPosition(doc.getDefaultRootElement().getElement(line).getEndOffset() - 1);
				update();
				return;
			}
	}

	public void caretUpdate(CaretEvent e) {
		int line = line(e.getDot());
		boolean changed = false;
		for (int[] b : model.blocks)
			if (b[2] != 0 && line > b[0] && line <= b[1]) {
				b[2] = 0;
				changed = true;
			}
		if (changed) update();
	}

	public void propertyChange(PropertyChangeEvent e) {
		attach(text.getDocument());
	}

	public void insertUpdate(DocumentEvent e) { changed(e); }
	public void removeUpdate(DocumentEvent e) { changed(e); }
	public void changedUpdate(DocumentEvent e) { }

	private void changed(DocumentEvent e) {
		DocumentEvent.ElementChange c = e.getChange(doc.getDefaultRootElement());
		if (c != null) model.shift(c.getIndex(), c.getChildrenAdded().length - c.getChildrenRemoved().length);
		schedule();
	}
}
