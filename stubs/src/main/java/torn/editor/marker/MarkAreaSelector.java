// Stand-in for the maker's library class, written from its callers here.
package torn.editor.marker;

import javax.swing.text.Document;

import torn.editor.common.Fragment;

// Chooses the fragment matching the text at the caret, or null.
public interface MarkAreaSelector {
	Fragment getFragmentToMark(Document document, int offset);
}
