// Stand-in for the maker's library class, written from its callers here.
package torn.editor.context;

// A load or store failure of an EditContext.
public class StorageException extends Exception {
	public StorageException(String message) {
		super(message);
	}

	public StorageException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
