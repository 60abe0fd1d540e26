// Stand-in for the maker's library class, written from its callers here.
package torn.util;

public class FileFormatException extends Exception{
	public FileFormatException(String message){
		super(message);
	}

	public FileFormatException(String message, Throwable cause){
		super(message, cause);
	}

	public Throwable getNestedException(){
		return getCause() != null ? getCause() : this;
	}
}
