// Stand-in for the maker's library class, written from its callers here.
package torn.editor.transform;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.common.Fragment;

// Rewrites a fragment of a document; returns the new range.
public interface TextTransform {
	Fragment transformText(Document document, Fragment fragment) throws BadLocationException;
}
