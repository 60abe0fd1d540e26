// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

// Tokens of one line (length, type) and the end state (-1: same as the input state).
public class TokenSet {
	final int[] lengths, types;
	final int size, endState;

	public TokenSet(int[] lengths, int[] types, int size, int endState) {
		this.lengths = lengths;
		this.types = types;
		this.size = size;
		this.endState = endState;
	}

	public int size() { return size; }
	public int getLength(int i) { return lengths[i]; }
	public int getType(int i) { return types[i]; }
	public int getEndState() { return endState; }

	int endState(int inputState) { return endState < 0 ? inputState : endState; }

	// Collects tokens.
	static final class Builder {
		int[] lengths = new int[16], types = new int[16];
		int size;

		void add(int length, int type) {
			if (length <= 0) return;
			if (size == lengths.length) {
				lengths = java.util.Arrays.copyOf(lengths, size * 2);
				types = java.util.Arrays.copyOf(types, size * 2);
			}
			lengths[size] = length;
			types[size++] = type;
		}

		TokenSet build(int endState) {
			TokenSet t = new TokenSet(java.util.Arrays.copyOf(lengths, size), java.util.Arrays.copyOf(types, size), size, endState);
			size = 0;
			return t;
		}
	}
}
