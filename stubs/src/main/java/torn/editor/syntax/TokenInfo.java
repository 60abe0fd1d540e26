// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

// A snapshot of one token of a SyntaxDocument.
public interface TokenInfo {
	String getTokenStyle();
	String getTokenText();
	int getTokenStartOffset();
	int getTokenLength();
}
