// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

// Base of hand-written lexers: subclasses fill styleNames and add tokens; the end state is the last token's type.
public abstract class AbstractTokenizer implements Tokenizer {
	protected String[] styleNames;
	private final TokenSet.Builder tokens = new TokenSet.Builder();
	private int lastType = -1;

	public AbstractTokenizer(int tokenTypeCount) {
		styleNames = new String[tokenTypeCount];
	}

	protected void addToken(int length, int tokenType) {
		if (length <= 0) return;
		tokens.add(length, tokenType);
		lastType = tokenType;
	}

	protected TokenSet getTokens() {
		TokenSet t = tokens.build(tokens.size == 0 ? -1 : lastType);
		lastType = -1;
		return t;
	}

	public abstract TokenSet tokenizeLine(int lastTokenType, char[] text, int offset, int count);

	public int getMaxTokenType() {
		return styleNames.length - 1;
	}

	public String getStyleName(int t) {
		return t >= 0 && t < styleNames.length ? styleNames[t] : null;
	}
}
