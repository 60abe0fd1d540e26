// Stand-in for the maker's library class, written from its callers here.
package torn.editor.sticky;

import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

// The sticky notes of each document; a ChangeEvent (source: the document) follows every change.
public interface StickyNotes {
	void add(Document document, StickyNote note);
	void remove(Document document, StickyNote note);
	StickyNote[] getStickyNotes(Document document);
	void setStickyNotes(Document document, StickyNote[] notes);
	void addChangeListener(ChangeListener l);
	void removeChangeListener(ChangeListener l);
}
