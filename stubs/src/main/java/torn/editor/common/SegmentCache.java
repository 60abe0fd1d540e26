// Stand-in for the maker's library class, written from its callers here.
package torn.editor.common;

import javax.swing.text.Segment;

// Hands out Segments; a released one is reused by the next caller on the same thread.
public class SegmentCache {
	private static final ThreadLocal<Segment> free = new ThreadLocal<>();

	public static Segment getSegment() {
		Segment s = free.get();
		if (s == null) return new Segment();
		free.set(null);
		return s;
	}

	public static void releaseSegment(Segment s) {
		s.array = null;
		s.offset = s.count = 0;
		free.set(s);
	}
}
