// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

import java.util.ArrayList;

/*
 * The master lexes the line; each master token whose type has a sub-tokenizer is lexed again by it.
 * Token type = master + (masterMax+1) * (sub+1) (sub -1: none). The state packs the master state and
 * one state per distinct sub-tokenizer (mixed radix), so each sub-language resumes where it stopped.
 */
public class CompoundTokenizer implements Tokenizer {
	private final Tokenizer master, defaultSub;
	private final int maxSub, typeBase;
	private Tokenizer[] subs;
	private int[] radix;
	private int masterRadix, stateCount;
	private final TokenSet.Builder tokens = new TokenSet.Builder();

	public CompoundTokenizer(Tokenizer master, int maxSubTokenType, Tokenizer defaultSubTokenizer) {
		this.master = master;
		this.maxSub = maxSubTokenType;
		this.defaultSub = defaultSubTokenizer;
		this.typeBase = master.getMaxTokenType() + 1;
	}

	protected Tokenizer getSubTokenizerForTokenType(int masterTokenType) {
		return defaultSub;
	}

	static int stateCount(Tokenizer t) {
		if (t instanceof CompoundTokenizer) return ((CompoundTokenizer) t).init().stateCount;
		if (t instanceof HTMLTokenizer) return HTMLTokenizer.STATES;
		return t.getMaxTokenType() + 1;
	}

	private synchronized CompoundTokenizer init() {
		if (subs == null) {
			ArrayList<Tokenizer> list = new ArrayList<>();
			for (int m = 0; m < typeBase; m++) {
				Tokenizer t = getSubTokenizerForTokenType(m);
				if (t != null && !list.contains(t)) list.add(t);
			}
			radix = new int[list.size()];
			masterRadix = stateCount = stateCount(master);
			for (int i = 0; i < radix.length; i++)
				stateCount *= radix[i] = stateCount(list.get(i));
			subs = list.toArray(new Tokenizer[0]);
		}
		return this;
	}

	private int indexOf(Tokenizer t) {
		for (int i = 0; i < subs.length; i++)
			if (subs[i] == t) return i;
		return -1;
	}

	public synchronized TokenSet tokenizeLine(int state, char[] text, int offset, int length) {
		init();
		int ms = state % masterRadix, rest = state / masterRadix;
		int[] ss = new int[subs.length];
		for (int i = 0; i < ss.length; i++) {
			ss[i] = rest % radix[i];
			rest /= radix[i];
		}
		TokenSet mt = master.tokenizeLine(ms, text, offset, length);
		int pos = offset;
		for (int j = 0; j < mt.size; j++) {
			int len = mt.lengths[j], m = mt.types[j];
			Tokenizer sub = getSubTokenizerForTokenType(m);
			int k = sub == null ? -1 : indexOf(sub);
			if (k < 0) tokens.add(len, m);
			else {
				TokenSet st = sub.tokenizeLine(ss[k], text, pos, len);
				int covered = 0;
				for (int i = 0; i < st.size; i++) {
					tokens.add(st.lengths[i], m + typeBase * (st.types[i] + 1));
					covered += st.lengths[i];
				}
				if (covered < len) tokens.add(len - covered, m);
				ss[k] = st.endState(ss[k]);
			}
			pos += len;
		}
		int s = 0;
		for (int i = ss.length - 1; i >= 0; i--)
			s = s * radix[i] + ss[i];
		return tokens.build(s * masterRadix + mt.endState(ms));
	}

	public String getStyleName(int t) {
		int m = t % typeBase, s = t / typeBase - 1;
		Tokenizer sub = s < 0 ? null : getSubTokenizerForTokenType(m);
		return sub == null ? master.getStyleName(m) : sub.getStyleName(s);
	}

	public int getMaxTokenType() {
		return typeBase * (maxSub + 2) - 1;
	}
}
