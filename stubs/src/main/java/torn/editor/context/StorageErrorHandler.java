// Stand-in for the maker's library class, written from its callers here.
package torn.editor.context;

// Receives load failures of background reloads.
public interface StorageErrorHandler {
	void handleStorageError(Object itemID, StorageException e);
}
