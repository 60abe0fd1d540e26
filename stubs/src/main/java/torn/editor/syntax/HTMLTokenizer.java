// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

// An HTML lexer: text, tags ("<", "</", ">", "/>" markers, names, attributes), entities, comments and <style> content.
public class HTMLTokenizer implements Tokenizer {
	static final int TEXT = 0, TAG = 1, VALUE = 2, DQ = 3, SQ = 4, COMMENT = 5, STYLE = 6, STATES = 11;
	static final int T_TEXT = 0, T_MARKER = 1, T_NAME = 2, T_ATTR = 3, T_EQ = 4, T_VALUE = 5, T_ENTITY = 6, T_CHARREF = 7, T_COMMENT = 8, T_STYLE = 9;
	private static final String[] styles = { "NormalText", "TagMarker", "TagName", "AttributeName", "AttributeEquals",
		"AttributeValue", "Entity", "CharacterReference", "Comment", "NormalText" };
	private final TokenSet.Builder tokens = new TokenSet.Builder();

	public static Tokenizer addCSSSupport(HTMLTokenizer html, final CSSTokenizer css) {
		return new CompoundTokenizer(html, css.getMaxTokenType(), null) {
			protected Tokenizer getSubTokenizerForTokenType(int t) {
				return t == T_STYLE ? css : null;
			}
		};
	}

	public String getStyleName(int t) { return styles[t]; }

	public int getMaxTokenType() { return styles.length - 1; }

	private static boolean nameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == ':' || c == '_' || c == '.';
	}

	private static boolean startsWith(char[] a, int i, int end, String s) {
		if (end - i < s.length()) return false;
		for (int k = 0; k < s.length(); k++)
			if (Character.toLowerCase(a[i + k]) != s.charAt(k)) return false;
		return true;
	}

	private static int indexOf(char[] a, int i, int end, String s) {
		for (; i < end; i++)
			if (startsWith(a, i, end, s)) return i;
		return -1;
	}

	private static int nameEnd(char[] a, int i, int end) {
		while (i < end && nameChar(a[i])) i++;
		return i;
	}

	public synchronized TokenSet tokenizeLine(int state, char[] a, int offset, int length) {
		boolean style = state > STYLE;
		int st = style ? state - STYLE : state, i = offset, end = offset + length;
		while (i < end) {
			char c = a[i];
			int j;
			switch (st) {
				case TEXT:
					if (c == '<' && startsWith(a, i, end, "<!--")) {
						j = indexOf(a, i + 4, end, "-->");
						if (j < 0) { j = end; st = COMMENT; } else j += 3;
						tokens.add(j - i, T_COMMENT);
					} else if (c == '<' && i + 1 < end && Character.isLetter(a[i + 1])) {
						tokens.add(1, T_MARKER);
						j = nameEnd(a, i + 1, end);
						tokens.add(j - i - 1, T_NAME);
						style = j - i - 1 == 5 && startsWith(a, i + 1, end, "style");
						st = TAG;
					} else if (c == '<' && i + 2 < end && a[i + 1] == '/' && Character.isLetter(a[i + 2])) {
						tokens.add(2, T_MARKER);
						j = nameEnd(a, i + 2, end);
						tokens.add(j - i - 2, T_NAME);
						style = false;
						st = TAG;
					} else if (c == '&' && (j = entityEnd(a, i, end)) > 0) {
						tokens.add(j - i, i + 1 < end && a[i + 1] == '#' ? T_CHARREF : T_ENTITY);
					} else {
						j = i + 1;
						while (j < end && a[j] != '<' && a[j] != '&') j++;
						tokens.add(j - i, T_TEXT);
					}
					break;
				case COMMENT:
					j = indexOf(a, i, end, "-->");
					if (j < 0) j = end;
					else { j += 3; st = TEXT; }
					tokens.add(j - i, T_COMMENT);
					break;
				case STYLE:
					j = indexOf(a, i, end, "</style");
					if (j < 0) j = end;
					else st = TEXT;
					if (j > i) tokens.add(j - i, T_STYLE);
					else { st = TEXT; continue; }
					break;
				case DQ:
				case SQ:
					j = i;
					while (j < end && a[j] != (st == DQ ? '"' : '\'')) j++;
					if (j < end) { j++; st = TAG; }
					tokens.add(j - i, T_VALUE);
					break;
				default: // TAG, VALUE
					j = i + 1;
					if (Character.isWhitespace(c)) {
						while (j < end && Character.isWhitespace(a[j])) j++;
						tokens.add(j - i, T_TEXT);
					} else if (c == '>' || c == '/' && j < end && a[j] == '>') {
						if (c == '/') j++;
						tokens.add(j - i, T_MARKER);
						st = style && c == '>' ? STYLE : TEXT;
						style = false;
					} else if (c == '<') {
						st = TEXT;
						continue;
					} else if (c == '=') {
						tokens.add(1, T_EQ);
						st = VALUE;
					} else if (st == VALUE && (c == '"' || c == '\'')) {
						st = c == '"' ? DQ : SQ;
						j = i + 1;
						while (j < end && a[j] != c) j++;
						if (j < end) { j++; st = TAG; }
						tokens.add(j - i, T_VALUE);
					} else {
						while (j < end && !Character.isWhitespace(a[j]) && a[j] != '>' && a[j] != '=' && a[j] != '<'
							&& !(a[j] == '/' && j + 1 < end && a[j + 1] == '>')) j++;
						tokens.add(j - i, st == VALUE ? T_VALUE : T_ATTR);
						st = TAG;
					}
			}
			i = j;
		}
		return tokens.build(style && st >= TAG && st <= SQ ? st + STYLE : st);
	}

	// End of "&name;" or "&#123;" starting at i, or -1.
	private static int entityEnd(char[] a, int i, int end) {
		int j = i + 1;
		if (j < end && a[j] == '#') j++;
		int s = j;
		while (j < end && Character.isLetterOrDigit(a[j])) j++;
		return j > s && j < end && a[j] == ';' ? j + 1 : -1;
	}
}
