package solvitix.project;

/**
 * Checked exception that only wraps a cause, without its own message.
 */
public class StorageException extends Exception {

    /**
     * Konstruktor bledu.
     * @param cause Porzyczyna bledu.
     */
    public StorageException(final Throwable cause) {
        super(cause);
    }
}
