// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Builds a keyword/operator/literal/comment lexer from an XML spec:
 *   <tokenizer case-sensitive="false">
 *     <keywords style="Keyword">begin end ...</keywords>  <keywords style="Keyword2">...</keywords>
 *     <operators>+-*()...</operators>  <line-comment>--</line-comment>
 *     <block-comment start="/*" end="*&#47;"/>  <string quote="'"/>
 *   </tokenizer>
 */
public class GenericTokenizerFactory {
	public Tokenizer constructTokenizer(InputStream xml) throws Exception {
		if (xml == null)
			throw new java.io.IOException("no tokenizer description");
		try {
			Element r = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
			String kw = "", kw2 = "";
			NodeList l = r.getElementsByTagName("keywords");
			for (int i = 0; i < l.getLength(); i++) {
				Element e = (Element) l.item(i);
				if ("Keyword2".equals(e.getAttribute("style"))) kw2 += " " + e.getTextContent();
				else kw += " " + e.getTextContent();
			}
			Element bc = first(r, "block-comment"), q = first(r, "string");
			return new Lexer("true".equals(r.getAttribute("case-sensitive")), kw, kw2, text(first(r, "operators")), text(first(r, "line-comment")),
				bc == null ? null : bc.getAttribute("start"), bc == null ? null : bc.getAttribute("end"),
				q == null || q.getAttribute("quote").isEmpty() ? 0 : q.getAttribute("quote").charAt(0));
		} finally {
			xml.close();
		}
	}

	private static Element first(Element r, String tag) {
		NodeList l = r.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : (Element) l.item(0);
	}

	private static String text(Element e) {
		String s = e == null ? "" : e.getTextContent().trim();
		return s.isEmpty() ? null : s;
	}

	// Types: 0 text, 1 block comment, 2 keyword, 3 keyword2, 4 operator, 5 string, 6 number, 7 line comment.
	static final class Lexer implements Tokenizer {
		private static final String[] styles = { "NormalText", "Comment", "Keyword", "Keyword2", "Operator", "Literal", "Literal", "Comment" };
		private final Keywords kw, kw2;
		private final String operators, lineComment, blockStart, blockEnd;
		private final char quote;
		private final TokenSet.Builder tokens = new TokenSet.Builder();

		Lexer(boolean cs, String kws, String kws2, String operators, String lineComment, String blockStart, String blockEnd, char quote) {
			kw = new Keywords(cs);
			kw2 = new Keywords(cs);
			for (String w : kws.trim().split("\\s+")) kw.put(w);
			for (String w : kws2.trim().split("\\s+")) kw2.put(w);
			this.operators = operators == null ? "" : operators;
			this.lineComment = lineComment;
			this.blockStart = blockStart;
			this.blockEnd = blockEnd;
			this.quote = quote;
		}

		public String getStyleName(int t) { return styles[t]; }

		public int getMaxTokenType() { return styles.length - 1; }

		private static boolean at(char[] a, int i, int end, String s) {
			if (s == null || s.isEmpty() || end - i < s.length()) return false;
			for (int k = 0; k < s.length(); k++)
				if (a[i + k] != s.charAt(k)) return false;
			return true;
		}

		public synchronized TokenSet tokenizeLine(int st, char[] a, int offset, int length) {
			int i = offset, end = offset + length;
			if (st != 1 && st != 5) st = 0;
			while (i < end) {
				char c = a[i];
				int j = i + 1, type;
				if (st == 1 || at(a, i, end, blockStart)) {
					j = st == 1 ? i : i + blockStart.length();
					while (j < end && !at(a, j, end, blockEnd)) j++;
					if (j < end) { j += blockEnd.length(); st = 0; } else st = 1;
					type = 1;
				} else if (st == 5 || c == quote && quote != 0) {
					j = st == 5 ? i : i + 1;
					while (j < end && a[j] != quote) j++;
					if (j < end) { j++; st = 0; } else st = 5;
					type = 5;
				} else if (at(a, i, end, lineComment)) {
					while (j < end && a[j] != '\n') j++;
					type = 7;
				} else if (Character.isWhitespace(c)) {
					while (j < end && Character.isWhitespace(a[j])) j++;
					type = 0;
				} else if (Character.isDigit(c)) {
					while (j < end && (Character.isLetterOrDigit(a[j]) || a[j] == '.')) j++;
					type = 6;
				} else if (Character.isLetter(c) || c == '_') {
					while (j < end && (Character.isLetterOrDigit(a[j]) || a[j] == '_' || a[j] == '$' || a[j] == '#')) j++;
					type = kw.isKeyword(a, i, j - i) ? 2 : kw2.isKeyword(a, i, j - i) ? 3 : 0;
				} else type = operators.indexOf(c) >= 0 ? 4 : 0;
				tokens.add(j - i, type);
				i = j;
			}
			return tokens.build(st);
		}
	}
}
