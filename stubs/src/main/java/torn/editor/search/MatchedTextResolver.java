// Stand-in for the maker's library class, written from its callers here.
package torn.editor.search;

import torn.editor.common.Fragment;

// All occurrences of a search pattern in a char range, as fragments relative to offset (null when none).
public interface MatchedTextResolver {
	Fragment[] getMatches(char[] text, int offset, int count);
}
