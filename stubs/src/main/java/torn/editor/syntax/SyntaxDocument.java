// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

/*
 * A plain document whose root ("section") has one element per line, lexed with a Tokenizer.
 * Lines [0, lines.size()) are lexed; an edit re-lexes from the changed line until the end state is as before,
 * and lines re-coloured beyond the edit get a changedUpdate. Style changes re-layout the whole text.
 */
public class SyntaxDocument extends PlainDocument {
	private final StyleContext styles;
	private Tokenizer tokenizer;
	private final ArrayList<TokenSet> lines = new ArrayList<>();
	private final Segment seg = new Segment();
	private int repaintFrom = -1, repaintTo;
	private boolean stylesPending;

	public SyntaxDocument() {
		this(new StyleContext(), null);
	}

	public SyntaxDocument(StyleContext styleContext, Tokenizer tokenizer) {
		this.styles = styleContext;
		this.tokenizer = tokenizer;
		StyleListener l = new StyleListener(this);
		styleContext.addChangeListener(l);
		l.attach(styleContext);
	}

	protected AbstractElement createDefaultRoot() {
		writeLock();
		try {
			AbstractElement root = super.createDefaultRoot();
			root.addAttribute(ElementNameAttribute, "section");
			return root;
		} finally {
			writeUnlock();
		}
	}

	public Tokenizer getTokenizer() { return tokenizer; }

	public void setTokenizer(Tokenizer t) {
		tokenizer = t;
		lines.clear();
		fireWholeChange();
	}

	public StyleContext getStyleContext() { return styles; }

	public void setRootAttributes(AttributeSet a, boolean replace) {
		writeLock();
		try {
			AbstractElement root = (AbstractElement) getDefaultRootElement();
			if (replace) {
				root.removeAttributes(root);
				root.addAttribute(ElementNameAttribute, "section");
			}
			root.addAttributes(a);
			fireChange(0, getLength());
		} finally {
			writeUnlock();
		}
	}

	public TokenInfo getTokenInfoForPosition(int offset) {
		return new Walker(offset);
	}

	public TokenWalker getTokenWalkerForPosition(int offset) {
		return new Walker(offset);
	}

	// Tokens of a line (a single untyped token without tokenizer).
	TokenSet lineTokens(int line) {
		Element root = getDefaultRootElement();
		line = Math.max(0, Math.min(line, root.getElementCount() - 1));
		if (tokenizer != null) {
			for (int i = lines.size(); i <= line; i++)
				lines.add(lex(i, i == 0 ? 0 : lines.get(i - 1).endState));
			TokenSet t = lines.get(line);
			if (t.size > 0) return t;
		}
		Element e = root.getElement(line);
		return new TokenSet(new int[] { e.getEndOffset() - e.getStartOffset() }, new int[] { -1 }, 1, 0);
	}

	String styleName(int type) {
		String s = type < 0 || tokenizer == null ? null : tokenizer.getStyleName(type);
		return s == null ? "NormalText" : s;
	}

	Style style(String name) {
		Style s = styles.getStyle(name);
		if (s == null) s = styles.getStyle("Common");
		return s != null ? s : styles.getStyle(StyleContext.DEFAULT_STYLE);
	}

	private TokenSet lex(int line, int state) {
		Element e = getDefaultRootElement().getElement(line);
		try {
			getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset(), seg);
		} catch (BadLocationException ex) {
			seg.count = 0;
		}
		TokenSet t = tokenizer.tokenizeLine(state, seg.array, seg.offset, seg.count);
		seg.array = null;
		return t.endState >= 0 ? t : new TokenSet(t.lengths, t.types, t.size, state);
	}

	private void relex(DocumentEvent e) {
		Element root = getDefaultRootElement();
		DocumentEvent.ElementChange c = e.getChange(root);
		int first = c != null ? c.getIndex() : root.getElementIndex(e.getOffset());
		int removed = c != null ? c.getChildrenRemoved().length : 1, added = c != null ? c.getChildrenAdded().length : 1;
		if (tokenizer == null || first >= lines.size()) return;
		int keep = Math.min(lines.size(), first + removed);
		int oldEnd = keep > 0 ? lines.get(keep - 1).endState : 0;
		List<TokenSet> tail = new ArrayList<>(lines.subList(keep, lines.size()));
		lines.subList(first, lines.size()).clear();
		int state = first == 0 ? 0 : lines.get(first - 1).endState, last = first + added - 1;
		for (int i = first; i <= last; i++) {
			lines.add(lex(i, state));
			state = lines.get(i).endState;
		}
		int k = 0;
		for (; k < tail.size() && state != oldEnd; k++) {
			oldEnd = tail.get(k).endState;
			lines.add(lex(++last, state));
			state = lines.get(last).endState;
		}
		lines.addAll(tail.subList(k, tail.size()));
		if (k > 0) {
			repaintFrom = repaintFrom < 0 ? first + added : Math.min(repaintFrom, first + added);
			repaintTo = Math.max(repaintTo, last);
		}
	}

	// Edits, undo and redo all pass here: the element change of the event (swapped on undo) keeps lines in step.
	protected void fireInsertUpdate(DocumentEvent e) {
		relex(e);
		super.fireInsertUpdate(e);
		flushRepaint();
	}

	protected void fireRemoveUpdate(DocumentEvent e) {
		relex(e);
		super.fireRemoveUpdate(e);
		flushRepaint();
	}

	private void flushRepaint() {
		if (repaintFrom < 0) return;
		Element root = getDefaultRootElement();
		int n = root.getElementCount() - 1;
		int s = root.getElement(Math.min(repaintFrom, n)).getStartOffset();
		int end = Math.min(root.getElement(Math.min(repaintTo, n)).getEndOffset(), getLength());
		repaintFrom = -1;
		repaintTo = 0;
		fireChange(s, Math.max(0, end - s));
	}

	private void fireChange(int offset, int length) {
		DefaultDocumentEvent ev = new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
		ev.end();
		fireChangedUpdate(ev);
	}

	private void fireWholeChange() {
		writeLock();
		try {
			fireChange(0, getLength());
		} finally {
			writeUnlock();
		}
	}

	void stylesChanged() {
		if (stylesPending) return;
		stylesPending = true;
		SwingUtilities.invokeLater(() -> {
			stylesPending = false;
			fireWholeChange();
		});
	}

	// Listens to every style of the context without keeping the document alive.
	static final class StyleListener implements ChangeListener {
		final WeakReference<SyntaxDocument> doc;
		final HashSet<Object> attached = new HashSet<>();

		StyleListener(SyntaxDocument d) {
			doc = new WeakReference<>(d);
		}

		void attach(StyleContext sc) {
			for (java.util.Enumeration<?> n = sc.getStyleNames(); n.hasMoreElements();) {
				Style s = sc.getStyle((String) n.nextElement());
				if (s != null && attached.add(s)) s.addChangeListener(this);
			}
		}

		public void stateChanged(ChangeEvent e) {
			SyntaxDocument d = doc.get();
			Object src = e.getSource();
			if (d == null) {
				if (src instanceof Style) ((Style) src).removeChangeListener(this);
				else if (src instanceof StyleContext) ((StyleContext) src).removeChangeListener(this);
			} else {
				if (src instanceof StyleContext) attach((StyleContext) src);
				d.stylesChanged();
			}
		}
	}

	// A token cursor over the cached line tokens.
	final class Walker implements TokenWalker {
		int line, idx, start;
		TokenSet ts;

		Walker(int offset) {
			offset = Math.max(0, Math.min(offset, getLength()));
			line = getDefaultRootElement().getElementIndex(offset);
			ts = lineTokens(line);
			start = getDefaultRootElement().getElement(line).getStartOffset();
			while (idx < ts.size - 1 && start + ts.lengths[idx] <= offset) start += ts.lengths[idx++];
		}

		public boolean next() {
			if (idx + 1 < ts.size) {
				start += ts.lengths[idx++];
				return true;
			}
			if (line + 1 >= getDefaultRootElement().getElementCount()) return false;
			ts = lineTokens(++line);
			idx = 0;
			start = getDefaultRootElement().getElement(line).getStartOffset();
			return true;
		}

		public boolean previous() {
			if (idx > 0) {
				start -= ts.lengths[--idx];
				return true;
			}
			if (line == 0) return false;
			ts = lineTokens(--line);
			idx = ts.size - 1;
			start = getDefaultRootElement().getElement(line).getEndOffset() - ts.lengths[idx];
			return true;
		}

		public String getTokenStyle() { return styleName(ts.types[idx]); }
		public int getTokenStartOffset() { return start; }
		public int getTokenLength() { return ts.lengths[idx]; }

		public String getTokenText() {
			try {
				return getText(start, Math.min(ts.lengths[idx], getLength() - start));
			} catch (BadLocationException e) {
				return "";
			}
		}

		public Segment getTokenText(Segment s) {
			try {
				getText(start, ts.lengths[idx], s);
			} catch (BadLocationException e) {
				s.count = 0;
			}
			return s;
		}
	}
}
