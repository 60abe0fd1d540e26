// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

import java.util.HashSet;

// A keyword set looked up by char range.
public class Keywords {
	private final boolean caseSensitive;
	private final HashSet<String> words = new HashSet<>();

	public Keywords(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public void put(String word) {
		words.add(caseSensitive ? word : word.toLowerCase());
	}

	public boolean isKeyword(char[] a, int off, int len) {
		String s = new String(a, off, len);
		return words.contains(caseSensitive ? s : s.toLowerCase());
	}
}
