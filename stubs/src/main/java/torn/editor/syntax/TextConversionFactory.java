// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

public class TextConversionFactory {
	private static final TextConversion upper = Character::toUpperCase, lower = Character::toLowerCase;

	public static TextConversion upperCaseConversion() { return upper; }
	public static TextConversion lowerCaseConversion() { return lower; }
}
