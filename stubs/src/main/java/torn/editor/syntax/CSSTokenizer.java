// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

// A CSS lexer: selectors, property names and values, comments; states: selector, block, value, comment (in selector/block).
public class CSSTokenizer implements Tokenizer {
	private static final int SEL = 0, BLOCK = 1, VAL = 2, CMT = 3;
	private static final String[] styles = { "NormalText", "Selector", "PropertyName", "PropertyValue", "Comment" };
	private final TokenSet.Builder tokens = new TokenSet.Builder();

	public String getStyleName(int t) { return styles[t]; }

	public int getMaxTokenType() { return styles.length - 1; }

	public synchronized TokenSet tokenizeLine(int st, char[] a, int offset, int length) {
		int i = offset, end = offset + length;
		while (i < end) {
			char c = a[i];
			int j = i + 1;
			if (st >= CMT) {
				while (j < end && !(a[j - 1] == '*' && a[j] == '/')) j++;
				if (j < end) { j++; st -= CMT; }
				tokens.add(j - i, 4);
			} else if (c == '/' && j < end && a[j] == '*') {
				st = st == SEL ? CMT : CMT + BLOCK;
				j++;
				while (j < end && !(a[j - 1] == '*' && a[j] == '/')) j++;
				if (j < end) { j++; st -= CMT; }
				tokens.add(j - i, 4);
			} else if (Character.isWhitespace(c) || c == '{' || c == '}' || c == ';' || c == ':' && st == BLOCK) {
				if (c == '{') st = BLOCK;
				else if (c == '}') st = SEL;
				else if (c == ';') st = st == VAL ? BLOCK : st;
				else if (c == ':') st = VAL;
				else while (j < end && Character.isWhitespace(a[j])) j++;
				tokens.add(j - i, 0);
			} else {
				while (j < end && !Character.isWhitespace(a[j]) && "{};".indexOf(a[j]) < 0 && !(a[j] == ':' && st == BLOCK)
					&& !(a[j] == '/' && j + 1 < end && a[j + 1] == '*')) j++;
				tokens.add(j - i, st == SEL ? 1 : st == BLOCK ? 2 : 3);
			}
			i = j;
		}
		return tokens.build(st);
	}
}
