// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

// Shows a list in a popup at screen coordinates.
public class PopupList{
	private final Component invoker;
	private final JList list;
	private final JPopupMenu popup = new JPopupMenu();
	private final JScrollPane scroller;

	public PopupList(Component invoker, JList list){
		this.invoker = invoker;
		this.list = list;
		scroller = new JScrollPane(list);
		scroller.setBorder(null);
		popup.add(scroller);
	}

	public void show(int screenX, int screenY){
		Dimension d = list.getPreferredSize();
		scroller.setPreferredSize(new Dimension(Math.min(Math.max(d.width + 24, 120), 480), Math.min(Math.max(d.height + 4, 24), 320)));
		Point p = new Point(screenX, screenY);
		SwingUtilities.convertPointFromScreen(p, invoker);
		popup.pack();
		popup.show(invoker, p.x, p.y);
	}

	public void hide(){
		popup.setVisible(false);
	}
}
