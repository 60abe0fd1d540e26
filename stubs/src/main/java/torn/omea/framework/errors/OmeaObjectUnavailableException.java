// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.errors;

public class OmeaObjectUnavailableException extends OmeaException {
	public OmeaObjectUnavailableException(String message) { super(message); }
	public OmeaObjectUnavailableException(Throwable cause) { super(cause); }
	public OmeaObjectUnavailableException(String message, Throwable cause) { super(message, cause); }
}
