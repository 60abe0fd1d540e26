// Stand-in for the maker's library class, written from its callers here.
package torn.editor.autotext;

import javax.swing.text.Document;

// Text to insert at position after the user typed there, or null.
public interface AutoTextGenerator {
	String getAutoText(Document document, int position);
}
