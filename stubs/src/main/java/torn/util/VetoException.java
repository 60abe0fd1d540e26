// Stand-in for the maker's library class, written from its callers here.
package torn.util;

// A change (e.g. of a selection) was refused.
public class VetoException extends RuntimeException{
	public VetoException(){
	}

	public VetoException(String message){
		super(message);
	}
}
