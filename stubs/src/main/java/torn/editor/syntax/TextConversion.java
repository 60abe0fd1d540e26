// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

// A display-only character conversion, stored as the style attribute "TextConversion".
public interface TextConversion {
	char convert(char c);
}
