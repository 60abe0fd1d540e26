// Stand-in for the maker's library class, written from its callers here.
package torn.editor.gutter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/*
 * A horizontal strip left of the text (put it in the scroll pane's row header); it is as tall as the text.
 * Slots: 0 line numbers, 1 text-block collapser, 2 marker (or fillers); an index past the end is clamped.
 */
public class Gutter extends JPanel {
	private final JTextComponent text;

	public Gutter(JTextComponent text) {
		this.text = text;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setOpaque(false);
		text.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				revalidate();
				repaint();
			}
		});
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		if (comp.getParent() == this) remove(comp);
		super.addImpl(comp, constraints, Math.min(index, getComponentCount()));
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		d.height = Math.max(text.getHeight(), text.getPreferredSize().height);
		return d;
	}
}
