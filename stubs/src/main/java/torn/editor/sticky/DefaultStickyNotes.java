// Stand-in for the maker's library class, written from its callers here.
package torn.editor.sticky;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

public class DefaultStickyNotes implements StickyNotes {
	private final WeakHashMap<Document, List<StickyNote>> notes = new WeakHashMap<>();
	private final ArrayList<ChangeListener> listeners = new ArrayList<>();
	private final ChangeListener noteHandler = e -> {
		for (Map.Entry<Document, List<StickyNote>> en : notes.entrySet())
			if (en.getValue().contains(e.getSource())) fire(en.getKey());
	};

	public void add(Document d, StickyNote n) {
		n.anchor(d);
		n.addChangeListener(noteHandler);
		notes.computeIfAbsent(d, k -> new ArrayList<>()).add(n);
		fire(d);
	}

	public void remove(Document d, StickyNote n) {
		List<StickyNote> l = notes.get(d);
		if (l != null && l.remove(n)) {
			n.removeChangeListener(noteHandler);
			fire(d);
		}
	}

	public StickyNote[] getStickyNotes(Document d) {
		List<StickyNote> l = notes.get(d);
		return l == null ? new StickyNote[0] : l.toArray(new StickyNote[0]);
	}

	public void setStickyNotes(Document d, StickyNote[] ns) {
		List<StickyNote> l = notes.remove(d);
		if (l != null) for (StickyNote n : l) n.removeChangeListener(noteHandler);
		ArrayList<StickyNote> nl = new ArrayList<>();
		if (ns != null) for (StickyNote n : ns) {
			n.anchor(d);
			n.addChangeListener(noteHandler);
			nl.add(n);
		}
		notes.put(d, nl);
		fire(d);
	}

	public void addChangeListener(ChangeListener l) { listeners.add(l); }
	public void removeChangeListener(ChangeListener l) { listeners.remove(l); }

	private void fire(Document d) {
		ChangeEvent e = new ChangeEvent(d);
		for (ChangeListener l : new ArrayList<>(listeners)) l.stateChanged(e);
	}
}
