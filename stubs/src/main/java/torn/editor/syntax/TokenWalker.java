// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

import javax.swing.text.Segment;

// A token cursor over a whole document; next/previous leave it unchanged when they return false.
public interface TokenWalker extends TokenInfo {
	boolean next();
	boolean previous();
	Segment getTokenText(Segment s);
}
