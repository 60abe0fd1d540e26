// Stand-in for the maker's library class, written from its callers here.
package torn.editor.sticky;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Position;

// A note anchored at a document offset; once added to a document its position follows the edits.
public class StickyNote {
	private String text;
	private int position;
	private Color color = new Color(255, 255, 200);
	private Position anchor;
	private final ArrayList<ChangeListener> listeners = new ArrayList<>();

	public StickyNote(String text, int position) {
		this.text = text == null ? "" : text;
		this.position = position;
	}

	public String getText() { return text; }

	public void setText(String s) {
		if (!text.equals(s)) {
			text = s;
			fire();
		}
	}

	public int getPosition() { return anchor != null ? anchor.getOffset() : position; }

	public Color getColor() { return color; }

	public void setColor(Color c) {
		if (c != null && !c.equals(color)) {
			color = c;
			fire();
		}
	}

	public void addChangeListener(ChangeListener l) { listeners.add(l); }
	public void removeChangeListener(ChangeListener l) { listeners.remove(l); }

	private void fire() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<>(listeners)) l.stateChanged(e);
	}

	void anchor(Document d) {
		position = getPosition();
		try {
			anchor = d.createPosition(Math.max(0, Math.min(position, d.getLength())));
		} catch (BadLocationException e) {
			anchor = null;
		}
	}
}
