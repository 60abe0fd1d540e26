// Stand-in for the maker's library class, written from its callers here.
package torn.editor.context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * A shared edit session: contents are keyed by (item, content type), loaded once and shown in registered
 * editors. A content change of an editor marks the item modified; a modified content left by its editor is
 * kept pending until it is saved or revoked.
 */
public abstract class EditContext {
	private final ArrayList<AbstractEditor> editors = new ArrayList<>();
	private final HashMap<List<Object>, Object> loaded = new HashMap<>(), pending = new HashMap<>();
	private final LinkedHashSet<List<Object>> modified = new LinkedHashSet<>();
	private final ArrayList<ChangeListener> stateListeners = new ArrayList<>();
	private final ArrayList<EditContextListener> listeners = new ArrayList<>();
	private AbstractEditor setting;

	protected abstract Object loadContent(Object itemID, String contentType) throws StorageException;

	protected abstract void storeContent(Object[] itemIDList) throws StorageException;

	private static List<Object> key(Object id, String type) {
		return Arrays.asList(id, type);
	}

	private List<List<Object>> keys(Iterable<List<Object>> from, Object id) {
		ArrayList<List<Object>> r = new ArrayList<>();
		for (List<Object> k : from)
			if (k.get(0).equals(id)) r.add(k);
		return r;
	}

	public void register(AbstractEditor editor) {
		editor.context = this;
		editors.add(editor);
	}

	public void unregister(AbstractEditor editor) {
		clearEditedItem(editor);
		editors.remove(editor);
		editor.context = null;
	}

	// The item shown till now keeps its changes; the editor goes straight to the new item.
	public void setEditedItem(AbstractEditor editor, Object itemID) throws StorageException {
		if (itemID == null) {
			clearEditedItem(editor);
			return;
		}
		keepChanges(editor);
		List<Object> k = key(itemID, editor.getContentType());
		Object c = pending.get(k);
		if (c == null) c = loaded.get(k);
		if (c == null) loaded.put(k, c = loadContent(itemID, editor.getContentType()));
		show(editor, itemID, c);
	}

	public void clearEditedItem(AbstractEditor editor) {
		keepChanges(editor);
		show(editor, null, null);
	}

	private void keepChanges(AbstractEditor editor) {
		Object id = editor.getEditedItem();
		if (id != null && modified.contains(key(id, editor.getContentType()))) pending.put(key(id, editor.getContentType()), editor.getContent());
	}

	// Sets (or clears, for a null item) an editor's content without taking its change events for user edits.
	private void show(AbstractEditor editor, Object id, Object content) {
		AbstractEditor old = setting;
		setting = editor;
		try {
			if (id == null) editor.clearContent();
			else editor.setContent(id, content);
		} finally {
			setting = old;
		}
	}

	void contentChanged(AbstractEditor editor) {
		Object id = editor.getEditedItem();
		if (editor == setting || id == null) return;
		boolean first = !isItemModified(id);
		if (modified.add(key(id, editor.getContentType()))) {
			fire(8, id);
			if (first) fireState();
		}
	}

	public Object getEditedContent(Object itemID, String contentType) {
		for (AbstractEditor e : editors)
			if (contentType.equals(e.getContentType()) && itemID != null && itemID.equals(e.getEditedItem())) return e.getContent();
		return pending.get(key(itemID, contentType)); // a modified content its editor left; null when unchanged
	}

	public Object[] getModifiedItemList() {
		LinkedHashSet<Object> ids = new LinkedHashSet<>();
		for (List<Object> k : modified) ids.add(k.get(0));
		return ids.toArray();
	}

	public boolean isItemModified(Object itemID) {
		return !keys(modified, itemID).isEmpty();
	}

	public void saveChanges(Object itemID) throws StorageException {
		if (!isItemModified(itemID)) return;
		storeContent(new Object[] { itemID });
		committed(itemID);
		fire(5, itemID);
		fireState();
	}

	public void saveAllChanges() throws StorageException {
		Object[] ids = getModifiedItemList();
		if (ids.length == 0) return;
		storeContent(ids);
		for (Object id : ids) committed(id);
		fire(2, null);
		fireState();
	}

	private void committed(Object id) {
		for (List<Object> k : keys(modified, id)) {
			loaded.put(k, getEditedContent(id, (String) k.get(1)));
			pending.remove(k);
			modified.remove(k);
		}
	}

	public void revokeChanges(Object itemID) {
		if (!isItemModified(itemID)) return;
		revoke(itemID);
		fire(4, itemID);
		fireState();
		reshow(itemID);
	}

	public void revokeAllChanges() {
		Object[] ids = getModifiedItemList();
		for (Object id : ids) revoke(id);
		fire(1, null);
		fireState();
		for (Object id : ids) reshow(id);
	}

	private void revoke(Object id) {
		for (List<Object> k : keys(modified, id)) {
			pending.remove(k);
			modified.remove(k);
		}
	}

	private void reshow(Object id) {
		for (AbstractEditor e : new ArrayList<>(editors))
			if (id.equals(e.getEditedItem())) show(e, id, loaded.get(key(id, e.getContentType())));
	}

	// Loads an unmodified item again into the editors showing it.
	public void reload(Object itemID, StorageErrorHandler handler) {
		if (refresh(itemID, handler)) fire(7, itemID);
	}

	public void reloadAll(StorageErrorHandler handler) {
		LinkedHashSet<Object> ids = new LinkedHashSet<>();
		for (List<Object> k : loaded.keySet()) ids.add(k.get(0));
		for (AbstractEditor e : editors)
			if (e.getEditedItem() != null) ids.add(e.getEditedItem());
		for (Object id : ids) refresh(id, handler);
		fire(3, null);
	}

	private boolean refresh(Object id, StorageErrorHandler handler) {
		if (isItemModified(id)) return false;
		loaded.keySet().removeAll(keys(new ArrayList<>(loaded.keySet()), id));
		for (AbstractEditor e : new ArrayList<>(editors))
			if (id.equals(e.getEditedItem())) {
				try {
					Object c = loadContent(id, e.getContentType());
					loaded.put(key(id, e.getContentType()), c);
					show(e, id, c);
				} catch (StorageException ex) {
					if (handler != null) handler.handleStorageError(id, ex);
				}
			}
		return true;
	}

	protected void notifyItemDeleted(Object itemID) {
		boolean was = isItemModified(itemID);
		for (List<Object> k : keys(new ArrayList<>(loaded.keySet()), itemID)) loaded.remove(k);
		for (List<Object> k : keys(new ArrayList<>(pending.keySet()), itemID)) pending.remove(k);
		revoke(itemID);
		for (AbstractEditor e : new ArrayList<>(editors))
			if (itemID.equals(e.getEditedItem())) show(e, null, null);
		fire(6, itemID);
		if (was) fireState();
	}

	public void addModificationStateListener(ChangeListener l) { stateListeners.add(l); }
	public void removeModificationStateListener(ChangeListener l) { stateListeners.remove(l); }
	public void addEditContextListener(EditContextListener l) { listeners.add(l); }
	public void removeEditContextListener(EditContextListener l) { listeners.remove(l); }

	private void fireState() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<>(stateListeners)) l.stateChanged(e);
	}

	private void fire(int kind, Object item) {
		EditContextEvent e = new EditContextEvent(this, item);
		for (EditContextListener l : new ArrayList<>(listeners)) {
			switch (kind) {
				case 1: l.allChangesRevoked(e); break;
				case 2: l.allChangesSaved(e); break;
				case 3: l.allItemsReloaded(e); break;
				case 4: l.changesRevoked(e); break;
				case 5: l.changesSaved(e); break;
				case 6: l.itemDeleted(e); break;
				case 7: l.itemReloaded(e); break;
				default: l.itemModified(e);
			}
		}
	}
}
