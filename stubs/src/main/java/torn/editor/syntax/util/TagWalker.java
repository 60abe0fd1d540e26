// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax.util;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

// A cursor over the tags of a SyntaxDocument.
public class TagWalker {
	final SyntaxDocument doc;
	TagInfo cur;
	int pos;

	TagWalker(SyntaxDocument doc, TagInfo cur, int pos) {
		this.doc = doc;
		this.cur = cur;
		this.pos = pos;
	}

	public TagInfo current() { return cur; }

	public boolean next() {
		int from = cur == null ? pos : cur.end;
		TokenWalker w = doc.getTokenWalkerForPosition(from);
		do {
			if (w.getTokenStartOffset() >= from && TagParser.isOpener(w)) {
				TagInfo t = TagParser.parse(doc, w.getTokenStartOffset());
				if (t != null) return move(t);
			}
		} while (w.next());
		return false;
	}

	public boolean previous() {
		int from = cur == null ? pos : cur.start;
		TokenWalker w = doc.getTokenWalkerForPosition(from);
		while (w.previous()) {
			if (w.getTokenStartOffset() < from && TagParser.isOpener(w)) {
				TagInfo t = TagParser.parse(doc, w.getTokenStartOffset());
				if (t != null) return move(t);
			}
		}
		return false;
	}

	private boolean move(TagInfo t) {
		cur = t;
		pos = t.start;
		return true;
	}
}
