// Stand-in for the maker's library class, written from its callers here.
package torn.editor.search;

import javax.swing.text.JTextComponent;

// The find pane plus a replacement field with Replace and Replace all.
public class SearchAndReplacePane extends FindTextPane {
	SearchAndReplacePane(JTextComponent text, boolean hideOnFind) {
		super(text, hideOnFind, true);
	}
}
