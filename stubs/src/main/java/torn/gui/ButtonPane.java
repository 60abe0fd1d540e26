// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

// A row of buttons.
public class ButtonPane extends JPanel{
	private boolean equalSize;

	public ButtonPane(int flowAlignment, int gap){
		super(new FlowLayout(flowAlignment, gap, 0));
	}

	// every button gets the widest preferred size
	public void setAllButtonsHaveEqualSize(boolean equal){
		equalSize = equal;
		int w = 0, h = 0;
		for(Component c : getComponents())
			if(c instanceof AbstractButton){
				c.setPreferredSize(null);
				Dimension d = c.getPreferredSize();
				w = Math.max(w, d.width);
				h = Math.max(h, d.height);
			}
		if(equal)
			for(Component c : getComponents())
				if(c instanceof AbstractButton)
					c.setPreferredSize(new Dimension(w, h));
		revalidate();
	}

	public Dimension getMaximumSize(){
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}
}
