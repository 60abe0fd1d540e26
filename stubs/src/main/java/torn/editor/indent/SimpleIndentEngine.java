// Stand-in for the maker's library class, written from its callers here.
package torn.editor.indent;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

// Copies the leading whitespace of the line being broken.
public class SimpleIndentEngine implements IndentationManager.Engine {
	public String getIndentation(Document d, int offset) throws BadLocationException {
		Element line = d.getDefaultRootElement().getElement(d.getDefaultRootElement().getElementIndex(offset));
		String s = d.getText(line.getStartOffset(), offset - line.getStartOffset());
		int i = 0;
		while (i < s.length() && (s.charAt(i) == ' ' || s.charAt(i) == '\t')) i++;
		return s.substring(0, i);
	}
}
