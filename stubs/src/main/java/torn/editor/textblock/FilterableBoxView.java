// Stand-in for the maker's library class, written from its callers here.
package torn.editor.textblock;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.BitSet;

import javax.swing.JComponent;
import javax.swing.SizeRequirements;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;

// A box of line views; lines set in the host's client property "hidden-lines" (a BitSet) get no space and are not painted.
public class FilterableBoxView extends BoxView {
	public FilterableBoxView(Element elem, int axis) {
		super(elem, axis);
	}

	private boolean hidden(int i) {
		Container c = getContainer();
		Object h = c instanceof JComponent ? ((JComponent) c).getClientProperty("hidden-lines") : null;
		return h instanceof BitSet && ((BitSet) h).get(i);
	}

	protected void layoutMajorAxis(int target, int axis, int[] offsets, int[] spans) {
		int y = 0;
		for (int i = 0; i < getViewCount(); i++) {
			offsets[i] = y;
			y += spans[i] = hidden(i) ? 0 : (int) getView(i).getPreferredSpan(axis);
		}
	}

	protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
		if (r == null) r = new SizeRequirements();
		long y = 0;
		for (int i = 0; i < getViewCount(); i++)
			if (!hidden(i)) y += (long) getView(i).getPreferredSpan(axis);
		r.minimum = r.preferred = r.maximum = (int) Math.min(y, Integer.MAX_VALUE);
		r.alignment = 0.5f;
		return r;
	}

	protected void paintChild(Graphics g, Rectangle alloc, int index) {
		if (!hidden(index)) super.paintChild(g, alloc, index);
	}

	// A position on a hidden line maps to the end of the nearest visible line above.
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		int i = getViewIndex(pos, b), j = i;
		while (j > 0 && hidden(j)) j--;
		if (j != i) pos = getView(j).getEndOffset() - 1;
		return super.modelToView(pos, a, b);
	}
}
