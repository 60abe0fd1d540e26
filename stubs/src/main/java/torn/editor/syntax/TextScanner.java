// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

// A look-ahead cursor over a char range.
public class TextScanner {
	private final char[] text;
	private final int offset, count;
	private int pos;

	public TextScanner(char[] text, int offset, int count) {
		this.text = text;
		this.offset = offset;
		this.count = count;
	}

	public int LA(int k) {
		int p = pos + k;
		return p >= 0 && p < count ? text[offset + p] : -1;
	}

	public void skip(int n) {
		pos = Math.min(count, pos + n);
	}

	public int pos() { return pos; }
}
