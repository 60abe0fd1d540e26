// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.errors;

public class OmeaIOException extends OmeaException {
	public OmeaIOException(String message) { super(message); }
	public OmeaIOException(Throwable cause) { super(cause); }
	public OmeaIOException(String message, Throwable cause) { super(message, cause); }
}
