// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

// Paints one line token by token with the styles, the root "TabSize", "TextConversion" and optional wrapping ("lineWrap").
class SyntaxLineView extends View {
	private static final Canvas canvas = new Canvas();
	private char[] chars;
	private int[] xs, ends, rows = { 0 };
	private Font[] fonts;
	private Color[] fgs, bgs;
	private boolean[] uls;
	private int len, width, rowsWidth = -1, height;
	private boolean wrapped;

	SyntaxLineView(Element e) {
		super(e);
	}

	private FontMetrics metrics(Font f) {
		Container c = getContainer();
		return c != null ? c.getFontMetrics(f) : canvas.getFontMetrics(f);
	}

	private boolean wrap() {
		Container c = getContainer();
		return c instanceof JComponent && Boolean.TRUE.equals(((JComponent) c).getClientProperty("lineWrap"));
	}

	private void measure() {
		Element e = getElement();
		int p0 = e.getStartOffset();
		Segment s = new Segment();
		try {
			getDocument().getText(p0, e.getEndOffset() - p0, s);
		} catch (BadLocationException ex) {
			s.count = 0;
		}
		len = Math.max(0, s.count - 1);
		chars = new char[len];
		System.arraycopy(s.array, s.offset, chars, 0, len);
		xs = new int[len + 1];
		SyntaxDocument d = getDocument() instanceof SyntaxDocument ? (SyntaxDocument) getDocument() : null;
		StyleContext sc = d != null ? d.getStyleContext() : StyleContext.getDefaultStyleContext();
		Style base = d != null ? d.style("Common") : sc.getStyle(StyleContext.DEFAULT_STYLE);
		FontMetrics bm = metrics(sc.getFont(base));
		height = bm.getHeight();
		Object t = e.getParentElement().getAttributes().getAttribute("TabSize");
		int tab = t instanceof Integer && (Integer) t > 0 ? (Integer) t : 8 * bm.charWidth(' ');
		TokenSet ts = d != null ? d.lineTokens(e.getParentElement().getElementIndex(p0)) : new TokenSet(new int[] { len }, new int[] { -1 }, 1, 0);
		int n = ts.size;
		ends = new int[n];
		fonts = new Font[n];
		fgs = new Color[n];
		bgs = new Color[n];
		uls = new boolean[n];
		int x = 0, k = 0;
		for (int i = 0; i < n; i++) {
			Style st = d != null ? d.style(d.styleName(ts.types[i])) : base;
			fonts[i] = sc.getFont(st);
			fgs[i] = (Color) st.getAttribute(StyleConstants.Foreground);
			bgs[i] = (Color) st.getAttribute(StyleConstants.Background);
			uls[i] = StyleConstants.isUnderline(st);
			Object conv = st.getAttribute("TextConversion");
			FontMetrics m = metrics(fonts[i]);
			ends[i] = i == n - 1 ? len : Math.min(len, k + ts.lengths[i]);
			for (; k < ends[i]; k++) {
				char c = chars[k];
				if (conv instanceof TextConversion && c != '\t') chars[k] = c = ((TextConversion) conv).convert(c);
				xs[k] = x;
				x = c == '\t' ? (x / tab + 1) * tab : x + m.charWidth(c);
			}
		}
		xs[len] = x;
	}

	private void ensure() {
		if (xs == null) measure();
		boolean w = wrap();
		if (w != wrapped || w && rowsWidth != width) {
			wrapped = w;
			rowsWidth = width;
			java.util.ArrayList<Integer> r = new java.util.ArrayList<>();
			r.add(0);
			int rs = 0, space = -1;
			for (int k = 0; w && width > 0 && k < len; k++) {
				if (xs[k + 1] - xs[rs] > width && k > rs) {
					rs = space > rs ? space + 1 : k;
					r.add(rs);
					space = -1;
				}
				if (chars[k] == ' ') space = k;
			}
			rows = r.stream().mapToInt(Integer::intValue).toArray();
		}
	}

	private int rowEnd(int r) {
		return r + 1 < rows.length ? rows[r + 1] : len;
	}

	public float getPreferredSpan(int axis) {
		ensure();
		return axis == X_AXIS ? xs[len] + 2 : rows.length * height;
	}

	public float getMinimumSpan(int axis) {
		return axis == X_AXIS && wrap() ? 0 : getPreferredSpan(axis);
	}

	public float getMaximumSpan(int axis) {
		return axis == X_AXIS ? Integer.MAX_VALUE : getPreferredSpan(axis);
	}

	public void setSize(float w, float h) {
		width = (int) w;
		if (wrap() && rowsWidth != width) {
			int old = rows.length;
			ensure();
			if (rows.length != old) {
				preferenceChanged(this, false, true);
				if (getContainer() != null) getContainer().repaint();
			}
		}
	}

	public void paint(Graphics g, Shape a) {
		ensure();
		Rectangle r = a.getBounds();
		Container c = getContainer();
		for (int pass = 0; pass < 2; pass++) {
			if (pass == 1 && c instanceof JTextComponent) {
				Highlighter h = ((JTextComponent) c).getHighlighter();
				if (h instanceof LayeredHighlighter)
					((LayeredHighlighter) h).paintLayeredHighlights(g, getStartOffset(), getEndOffset(), a, (JTextComponent) c, this);
			}
			for (int ri = 0; ri < rows.length; ri++) {
				int rs = rows[ri], re = rowEnd(ri), y = r.y + ri * height, x0 = r.x - xs[rs];
				for (int i = 0, from = 0; i < ends.length; from = ends[i++]) {
					int s = Math.max(from, rs), e = Math.min(ends[i], re);
					if (s >= e) continue;
					if (pass == 0) {
						if (bgs[i] != null) {
							g.setColor(bgs[i]);
							g.fillRect(x0 + xs[s], y, xs[e] - xs[s], height);
						}
						continue;
					}
					g.setFont(fonts[i]);
					g.setColor(!c.isEnabled() ? ((JTextComponent) c).getDisabledTextColor() : fgs[i] != null ? fgs[i] : c.getForeground());
					int base = y + metrics(fonts[i]).getAscent();
					for (int k = s; k < e;) {
						if (chars[k] == '\t') { k++; continue; }
						int m = k;
						while (m < e && chars[m] != '\t') m++;
						g.drawChars(chars, k, m - k, x0 + xs[k], base);
						if (uls[i]) g.drawLine(x0 + xs[k], base + 1, x0 + xs[m] - 1, base + 1);
						k = m;
					}
				}
			}
		}
	}

	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		ensure();
		Rectangle r = a.getBounds();
		int i = Math.max(0, Math.min(pos - getStartOffset(), len)), ri = rows.length - 1;
		while (ri > 0 && rows[ri] > i) ri--;
		return new Rectangle(r.x + xs[i] - xs[rows[ri]], r.y + ri * height, 1, height);
	}

	public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
		ensure();
		Rectangle r = a.getBounds();
		bias[0] = Position.Bias.Forward;
		int ri = Math.max(0, Math.min(rows.length - 1, (int) (fy - r.y) / Math.max(1, height)));
		int rs = rows[ri], re = rowEnd(ri), x = (int) fx - r.x + xs[rs];
		for (int k = rs; k < re; k++)
			if (x < (xs[k] + xs[k + 1]) / 2) return getStartOffset() + k;
		return getStartOffset() + (re < len ? re - 1 : re);
	}

	private void changed(Shape a) {
		int w = xs == null ? -1 : xs[len], old = rows.length, h = height;
		xs = null;
		rowsWidth = -1;
		ensure();
		boolean tall = rows.length != old || height != h;
		if (xs[len] != w || tall) preferenceChanged(this, true, tall);
		Container c = getContainer();
		if (c != null) {
			if (a == null || tall) c.repaint();
			else {
				Rectangle r = a.getBounds();
				c.repaint(0, r.y, c.getWidth(), r.height);
			}
		}
	}

	public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) { changed(a); }
	public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) { changed(a); }
	public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) { changed(a); }
}
