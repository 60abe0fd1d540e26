// Stand-in for the maker's library class, written from its callers here.
package torn.editor.marker;

import javax.swing.text.Document;

import torn.editor.common.Fragment;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;
import torn.editor.syntax.util.TagWalker;

// Marks the tag complementary to the one at the caret.
public class HTMLMarkAreaSelector implements MarkAreaSelector {
	public Fragment getFragmentToMark(Document document, int offset) {
		if (!(document instanceof SyntaxDocument) || ((SyntaxDocument) document).getTokenizer() == null) return null;
		SyntaxDocument doc = (SyntaxDocument) document;
		TagWalker w = TagParser.getTagWalkerForPosition(doc, offset);
		if (w.current() == null && offset > 0) w = TagParser.getTagWalkerForPosition(doc, offset - 1);
		TagInfo t = TagParser.findComplementaryTag(w);
		return t == null ? null : new Fragment(t.getTagStartOffset(), t.getTagEndOffset() - t.getTagStartOffset());
	}
}
