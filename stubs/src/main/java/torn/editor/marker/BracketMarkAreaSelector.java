// Stand-in for the maker's library class, written from its callers here.
package torn.editor.marker;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.common.Fragment;

// Marks the partner of the bracket at (or just before) the caret, counting nesting.
public class BracketMarkAreaSelector implements MarkAreaSelector {
	private char[] brackets = { '(', ')' };

	public void setBrackets(char[] pairs) {
		brackets = pairs.clone();
	}

	public Fragment getFragmentToMark(Document document, int offset) {
		try {
			String text = document.getText(0, document.getLength());
			for (int at = offset; at >= offset - 1; at--) {
				int k = at < 0 || at >= text.length() ? -1 : new String(brackets).indexOf(text.charAt(at));
				if (k < 0) continue;
				char self = brackets[k], other = brackets[k ^ 1];
				int step = k % 2 == 0 ? 1 : -1, depth = 0;
				for (int i = at + step; i >= 0 && i < text.length(); i += step) {
					char c = text.charAt(i);
					if (c == self) depth++;
					else if (c == other && depth-- == 0) return new Fragment(i, 1);
				}
				return null;
			}
		} catch (BadLocationException e) {
		}
		return null;
	}
}
