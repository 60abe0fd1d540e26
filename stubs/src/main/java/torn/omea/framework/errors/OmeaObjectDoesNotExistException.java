// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.errors;

public class OmeaObjectDoesNotExistException extends OmeaException {
	public OmeaObjectDoesNotExistException(String message) { super(message); }
	public OmeaObjectDoesNotExistException(Throwable cause) { super(cause); }
	public OmeaObjectDoesNotExistException(String message, Throwable cause) { super(message, cause); }
}
