// Stand-in for the maker's library class, written from its callers here.
package torn.editor.undo;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

// A bounded undo history; consecutive typing (or deleting) of single characters is one step. Fires a change after each step.
public class UndoRedoManager extends UndoManager {
	private final ArrayList<ChangeListener> listeners = new ArrayList<>();

	public void setMaxUndoItems(int n) {
		setLimit(Math.max(1, n));
		fire();
	}

	public void undoableEditHappened(UndoableEditEvent e) {
		addEdit(new Group(e.getEdit()));
		fire();
	}

	public synchronized void undo() {
		if (canUndo()) super.undo();
		fire();
	}

	public synchronized void redo() {
		if (canRedo()) super.redo();
		fire();
	}

	public void clear() {
		discardAllEdits();
		fire();
	}

	public void addChangeListener(ChangeListener l) { listeners.add(l); }
	public void removeChangeListener(ChangeListener l) { listeners.remove(l); }

	private void fire() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<>(listeners)) l.stateChanged(e);
	}

	// Edits merged while they continue one run of typed or deleted characters.
	static final class Group extends AbstractUndoableEdit {
		final ArrayList<UndoableEdit> parts = new ArrayList<>();
		DocumentEvent.EventType type;
		int offset;
		boolean open = true;

		Group(UndoableEdit e) {
			parts.add(e);
			if (e instanceof DocumentEvent && ((DocumentEvent) e).getLength() == 1) {
				type = ((DocumentEvent) e).getType();
				offset = ((DocumentEvent) e).getOffset();
			}
		}

		public boolean addEdit(UndoableEdit anEdit) {
			if (!open || type == null || !(anEdit instanceof Group)) return false;
			Group g = (Group) anEdit;
			int off = g.offset;
			boolean next = g.type == type && (type == DocumentEvent.EventType.INSERT ? off == offset + 1 : off == offset || off == offset - 1);
			if (!next || g.parts.size() != 1) return open = false;
			parts.add(g.parts.get(0));
			offset = off;
			return true;
		}

		public void undo() {
			super.undo();
			open = false;
			for (int i = parts.size() - 1; i >= 0; i--) parts.get(i).undo();
		}

		public void redo() {
			super.redo();
			for (UndoableEdit e : parts) e.redo();
		}

		public boolean isSignificant() { return true; }
	}
}
