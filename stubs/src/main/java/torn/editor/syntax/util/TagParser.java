// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax.util;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

// Parses tags from the TagMarker/TagName tokens of a SyntaxDocument.
public class TagParser {
	static boolean isOpener(TokenWalker w) {
		if (w.getTokenStyle() != "TagMarker") return false;
		String t = w.getTokenText();
		return t.equals("<") || t.equals("</");
	}

	// The tag whose "<" or "</" token starts at offset, or null.
	static TagInfo parse(SyntaxDocument doc, int offset) {
		TokenWalker w = doc.getTokenWalkerForPosition(offset);
		if (!isOpener(w)) return null;
		int type = w.getTokenText().equals("</") ? 2 : 1, end = w.getTokenStartOffset() + w.getTokenLength();
		if (!w.next() || w.getTokenStyle() != "TagName") return null;
		String name = w.getTokenText();
		while (w.next() && !isOpener(w)) {
			end = w.getTokenStartOffset() + w.getTokenLength();
			if (w.getTokenStyle() == "TagMarker") {
				if (w.getTokenText().equals("/>")) type = 3;
				break;
			}
		}
		return new TagInfo(type, name, offset, end);
	}

	public static TagWalker getTagWalkerForPosition(SyntaxDocument doc, int offset) {
		TokenWalker w = doc.getTokenWalkerForPosition(offset);
		boolean first = true;
		for (int n = 0; n < 500; n++, first = false) {
			if (isOpener(w)) {
				TagInfo t = parse(doc, w.getTokenStartOffset());
				return new TagWalker(doc, t != null && offset < t.end ? t : null, offset);
			}
			if (!first && w.getTokenStyle() == "TagMarker" || !w.previous()) break;
		}
		return new TagWalker(doc, null, offset);
	}

	public static TagInfo findComplementaryTag(TagWalker w) {
		TagInfo c = w.current();
		if (c == null || c.type == 3) return null;
		TagWalker t = new TagWalker(w.doc, c, c.start);
		int depth = 0;
		while (c.type == 1 ? t.next() : t.previous()) {
			TagInfo i = t.cur;
			if (i.type == 3 || !i.name.equalsIgnoreCase(c.name)) continue;
			if (i.type == c.type) depth++;
			else if (depth-- == 0) return i;
		}
		return null;
	}
}
