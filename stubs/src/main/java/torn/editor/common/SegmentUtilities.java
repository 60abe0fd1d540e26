// Stand-in for the maker's library class, written from its callers here.
package torn.editor.common;

import javax.swing.text.Segment;

public class SegmentUtilities {
	public static boolean equals(Segment s, String str) {
		if (s.count != str.length()) return false;
		for (int i = 0; i < s.count; i++)
			if (s.array[s.offset + i] != str.charAt(i)) return false;
		return true;
	}
}
