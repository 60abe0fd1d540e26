// Stand-in for the maker's library class, written from its callers here.
package torn.editor.sticky;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.dynamic.Factory;

/*
 * Shows the notes of the text component's document as small editable areas below their anchors.
 * A click selects a note, a right click shows the popup menu made by the factory. Bound properties:
 * "visible" and "content" (a mirror of the component's "content" client property).
 */
public class StickyNotesManager implements ChangeListener, PropertyChangeListener, DocumentListener {
	private final StickyNotes notes;
	private final HashMap<StickyNote, JTextArea> views = new HashMap<>();
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private JTextComponent text;
	private Document doc;
	private boolean visible = true, pending;
	private StickyNote selected;
	private Factory popupFactory;
	private JPopupMenu popup;

	public StickyNotesManager(StickyNotes notes) {
		this.notes = notes;
		notes.addChangeListener(this);
	}

	public void install(JTextComponent c) {
		text = c;
		c.addPropertyChangeListener(this);
		c.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				layoutLater();
			}
		});
		attach(c.getDocument());
	}

	public StickyNotes getStickyNotes() { return notes; }

	public StickyNote getSelectedStickyNote() { return selected; }

	public void editStickyNote(StickyNote note) {
		setVisible(true);
		sync();
		JTextArea v = views.get(note);
		if (v != null) {
			selected = note;
			v.requestFocusInWindow();
		}
	}

	public boolean isVisible() { return visible; }

	public void setVisible(boolean b) {
		if (b == visible) return;
		visible = b;
		for (JTextArea v : views.values()) v.setVisible(b);
		pcs.firePropertyChange("visible", !b, b);
	}

	public Object getContent() {
		return text == null ? null : text.getClientProperty("content");
	}

	public void setPopupMenu(Factory factory) {
		popupFactory = factory;
		popup = null;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }
	public void addPropertyChangeListener(String name, PropertyChangeListener l) { pcs.addPropertyChangeListener(name, l); }
	public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }

	private void attach(Document d) {
		if (doc != null) doc.removeDocumentListener(this);
		doc = d;
		if (d != null) d.addDocumentListener(this);
		sync();
	}

	// Adds and removes note areas to match the document's notes, then lays them out.
	private void sync() {
		if (text == null) return;
		List<StickyNote> ns = Arrays.asList(doc == null ? new StickyNote[0] : notes.getStickyNotes(doc));
		views.keySet().removeIf(n -> {
			if (ns.contains(n)) return false;
			text.remove(views.get(n));
			return true;
		});
		if (!ns.contains(selected)) selected = null;
		for (StickyNote n : ns) {
			JTextArea v = views.computeIfAbsent(n, this::createView);
			v.setBackground(n.getColor());
			v.setBorder(BorderFactory.createLineBorder(n.getColor().darker()));
		}
		layout();
		text.repaint();
	}

	private JTextArea createView(final StickyNote n) {
		final JTextArea v = new JTextArea(n.getText());
		v.setLineWrap(true);
		v.setWrapStyleWord(true);
		v.setVisible(visible);
		v.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { n.setText(v.getText()); }
			public void removeUpdate(DocumentEvent e) { n.setText(v.getText()); }
			public void changedUpdate(DocumentEvent e) { }
		});
		v.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				selected = n;
			}
		});
		MouseAdapter m = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				selected = n;
				if (e.isPopupTrigger()) showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) showPopup(e);
			}
		};
		v.addMouseListener(m);
		text.add(v);
		return v;
	}

	private void showPopup(MouseEvent e) {
		if (popup == null && popupFactory != null) popup = (JPopupMenu) popupFactory.createObject();
		if (popup != null) popup.show(e.getComponent(), e.getX(), e.getY());
	}

	private void layout() {
		for (java.util.Map.Entry<StickyNote, JTextArea> en : views.entrySet()) {
			JTextArea v = en.getValue();
			try {
				Rectangle r = text.modelToView2D(Math.min(en.getKey().getPosition(), text.getDocument().getLength())).getBounds();
				v.setSize(160, 1);
				v.setBounds(r.x, r.y + r.height, 160, Math.max(36, v.getPreferredSize().height));
			} catch (BadLocationException | NullPointerException e) {
			}
		}
	}

	private void layoutLater() {
		if (pending) return;
		pending = true;
		SwingUtilities.invokeLater(() -> {
			pending = false;
			layout();
		});
	}

	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == doc) sync();
	}

	public void propertyChange(PropertyChangeEvent e) {
		if ("document".equals(e.getPropertyName())) attach(text.getDocument());
		else if ("content".equals(e.getPropertyName())) pcs.firePropertyChange("content", e.getOldValue(), e.getNewValue());
	}

	public void insertUpdate(DocumentEvent e) { layoutLater(); }
	public void removeUpdate(DocumentEvent e) { layoutLater(); }
	public void changedUpdate(DocumentEvent e) { layoutLater(); }
}
