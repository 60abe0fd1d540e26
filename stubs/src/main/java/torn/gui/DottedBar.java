// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

// A horizontal dotted line across the width, insets as padding.
public class DottedBar extends JComponent{
	private final int thickness;
	private final Insets padding;

	public DottedBar(int thickness, Insets padding){
		this.thickness = Math.max(1, thickness);
		this.padding = padding;
	}

	public Dimension getPreferredSize(){
		return new Dimension(16 + padding.left + padding.right, thickness + padding.top + padding.bottom);
	}

	public Dimension getMaximumSize(){
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}

	protected void paintComponent(Graphics g){
		g.setColor(getForeground());
		int y = (getHeight() - thickness) / 2;
		for(int x = padding.left; x < getWidth() - padding.right; x += 2 * thickness)
			g.fillRect(x, y, thickness, thickness);
	}
}
