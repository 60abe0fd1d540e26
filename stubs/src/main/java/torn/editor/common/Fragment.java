// Stand-in for the maker's library class, written from its callers here.
package torn.editor.common;

// An immutable text range.
public class Fragment {
	private final int start, length;

	public Fragment(int startOffset, int length) {
		this.start = startOffset;
		this.length = length;
	}

	public int getStartOffset() { return start; }
	public int getEndOffset() { return start + length; }
	public int getLength() { return length; }

	public boolean equals(Object o) {
		return o instanceof Fragment && ((Fragment) o).start == start && ((Fragment) o).length == length;
	}

	public int hashCode() { return start * 31 + length; }

	public String toString() { return "[" + start + "," + getEndOffset() + ")"; }
}
