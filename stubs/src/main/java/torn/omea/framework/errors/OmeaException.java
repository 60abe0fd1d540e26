// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.errors;

public class OmeaException extends Exception {
	public OmeaException(String message) { super(message); }
	public OmeaException(Throwable cause) { super(cause); }
	public OmeaException(String message, Throwable cause) { super(message, cause); }
}
