// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax.util;

// One parsed tag: type 1 opening, 2 closing, 3 empty ("/>").
public class TagInfo {
	final int type, start, end;
	final String name;

	TagInfo(int type, String name, int start, int end) {
		this.type = type;
		this.name = name;
		this.start = start;
		this.end = end;
	}

	public int getTagType() { return type; }
	public String getTagName() { return name; }
	public int getTagStartOffset() { return start; }
	public int getTagEndOffset() { return end; }
}
