// Stand-in for the maker's library class, written from its callers here.
package torn.editor.autotext;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.Document;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;

// Right after the ">" of an opening tag returns its closing tag (not for HTML void elements).
public class HTMLTagCloser implements AutoTextGenerator {
	private static final List<String> empty = Arrays.asList("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "wbr");

	public String getAutoText(Document document, int position) {
		if (!(document instanceof SyntaxDocument) || ((SyntaxDocument) document).getTokenizer() == null || position < 1) return null;
		SyntaxDocument d = (SyntaxDocument) document;
		TokenInfo t = d.getTokenInfoForPosition(position - 1);
		if (t.getTokenStyle() != "TagMarker" || !t.getTokenText().equals(">") || t.getTokenStartOffset() != position - 1) return null;
		TagInfo tag = TagParser.getTagWalkerForPosition(d, position - 1).current();
		if (tag == null || tag.getTagType() != 1 || tag.getTagEndOffset() != position || empty.contains(tag.getTagName().toLowerCase())) return null;
		return "</" + tag.getTagName() + ">";
	}
}
