// Stand-in for the maker's library class, written from its callers here.
package torn.gui.form;

public class FieldValidators{
	// fails on null or blank text
	public static FieldValidator notNull(){
		return field -> {
			Object v = field.getValue();
			if(v == null || (v instanceof String && ((String)v).trim().isEmpty()))
				throw new FieldValidationException("The field \"" + field.getLabel() + "\" must not be empty.");
		};
	}

	// fails when the text is longer than max characters
	public static FieldValidator maxChars(final int max){
		return field -> {
			Object v = field.getValue();
			if(v != null && v.toString().length() > max)
				throw new FieldValidationException("The field \"" + field.getLabel() + "\" may hold at most " + max + " characters.");
		};
	}
}
