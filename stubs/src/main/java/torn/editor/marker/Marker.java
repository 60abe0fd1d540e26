// Stand-in for the maker's library class, written from its callers here.
package torn.editor.marker;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;

// Tracks the fragment the selector matches to the caret, highlights it and draws a bracket in the gutter.
public class Marker implements CaretListener, DocumentListener, PropertyChangeListener {
	private final MarkAreaSelector selector;
	private final ArrayList<ChangeListener> listeners = new ArrayList<>();
	private final ArrayList<JComponent> gutters = new ArrayList<>();
	private DefaultMarkPainter painter;
	private JTextComponent text;
	private Document doc;
	private Fragment mark;
	private Object tag;
	private Highlighter tagOwner;
	private boolean pending;

	public Marker(MarkAreaSelector selector) {
		this.selector = selector;
	}

	public void setMarkPainter(DefaultMarkPainter p) {
		painter = p;
		highlight();
	}

	public void install(JTextComponent c) {
		text = c;
		c.addCaretListener(this);
		c.addPropertyChangeListener(this);
		attach(c.getDocument());
		update();
	}

	public Fragment getMark() { return mark; }

	public void addChangeListener(ChangeListener l) { listeners.add(l); }

	public JComponent createGutterComponent() {
		JComponent g = new JComponent() {
			public Dimension getPreferredSize() { return new Dimension(8, 10); }
			public Dimension getMaximumSize() { return new Dimension(8, Integer.MAX_VALUE); }

			protected void paintComponent(Graphics g) {
				if (mark == null || text == null) return;
				try {
					Rectangle a = text.modelToView2D(text.getCaretPosition()).getBounds(), b = text.modelToView2D(mark.getStartOffset()).getBounds();
					if (a.y == b.y) return;
					int y0 = Math.min(a.y, b.y) + a.height / 2, y1 = Math.max(a.y, b.y) + b.height / 2;
					g.setColor(getForeground());
					g.drawLine(3, y0, 7, y0);
					g.drawLine(3, y0, 3, y1);
					g.drawLine(3, y1, 7, y1);
				} catch (BadLocationException | NullPointerException e) {
				}
			}
		};
		gutters.add(g);
		return g;
	}

	private void attach(Document d) {
		if (doc != null) doc.removeDocumentListener(this);
		doc = d;
		if (d != null) d.addDocumentListener(this);
	}

	// Recomputes the mark later, once per burst of events.
	private void update() {
		if (pending) return;
		pending = true;
		SwingUtilities.invokeLater(() -> {
			pending = false;
			Fragment m = text == null ? null : selector.getFragmentToMark(text.getDocument(), text.getCaretPosition());
			if (!Objects.equals(m, mark)) {
				mark = m;
				highlight();
				for (ChangeListener l : new ArrayList<>(listeners)) l.stateChanged(new ChangeEvent(this));
			}
			for (JComponent g : gutters) g.repaint();
		});
	}

	private void highlight() {
		if (tag != null) tagOwner.removeHighlight(tag);
		tag = null;
		Highlighter h = text == null ? null : text.getHighlighter();
		if (h != null && painter != null && mark != null && mark.getEndOffset() <= text.getDocument().getLength()) {
			try {
				tag = h.addHighlight(mark.getStartOffset(), mark.getEndOffset(), painter);
				tagOwner = h;
			} catch (BadLocationException e) {
			}
		}
	}

	public void caretUpdate(CaretEvent e) { update(); }
	public void insertUpdate(DocumentEvent e) { update(); }
	public void removeUpdate(DocumentEvent e) { update(); }
	public void changedUpdate(DocumentEvent e) { }

	public void propertyChange(PropertyChangeEvent e) {
		if ("document".equals(e.getPropertyName())) {
			attach(text.getDocument());
			update();
		} else if ("highlighter".equals(e.getPropertyName())) {
			tag = null;
			highlight();
		}
	}
}
