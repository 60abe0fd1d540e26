// Stand-in for the maker's library class, written from its callers here.
package torn.gui.form;

public class FieldValidationException extends Exception{
	public FieldValidationException(String message){
		super(message);
	}
}
