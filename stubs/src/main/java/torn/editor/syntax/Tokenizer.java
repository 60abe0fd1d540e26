// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

// A per-line lexer; state is the previous line's end state (0 at the document start).
public interface Tokenizer {
	TokenSet tokenizeLine(int state, char[] text, int offset, int length);

	String getStyleName(int tokenType);

	int getMaxTokenType();
}
