// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

// Layout, menu and window helpers.
public class GUIUtils{
	public static final ComboBoxModel emptyComboBoxModel = new DefaultComboBoxModel();

	// ---- windows

	private static Rectangle screen(){
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	public static void centerOnScreen(Component w){
		Rectangle s = screen();
		w.setLocation(s.x + Math.max(0, (s.width - w.getWidth()) / 2), s.y + Math.max(0, (s.height - w.getHeight()) / 2));
	}

	public static void centerOn(Component w, Component ref){
		if(ref == null || !ref.isShowing()){
			centerOnScreen(w);
			return;
		}
		Rectangle r = new Rectangle(ref.getLocationOnScreen(), ref.getSize());
		w.setLocation(Math.max(0, r.x + (r.width - w.getWidth()) / 2), Math.max(0, r.y + (r.height - w.getHeight()) / 2));
	}

	// compass: a SwingConstants corner (NORTH_EAST, NORTH_WEST, SOUTH_EAST, SOUTH_WEST)
	public static void toScreenCorner(Component w, int compass){
		Rectangle s = screen();
		boolean east = compass == SwingConstants.NORTH_EAST || compass == SwingConstants.SOUTH_EAST;
		boolean south = compass == SwingConstants.SOUTH_EAST || compass == SwingConstants.SOUTH_WEST;
		w.setLocation(east ? s.x + s.width - w.getWidth() : s.x, south ? s.y + s.height - w.getHeight() : s.y);
	}

	public static void maximize(Frame f){
		f.setBounds(screen());
		f.setExtendedState(f.getExtendedState() | Frame.MAXIMIZED_BOTH);
	}

	// ---- layout

	public static JPanel createVerticalPanel(){
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		return p;
	}

	public static JPanel createHorizontalPanel(){
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		return p;
	}

	public static Component createBox(int axis, int gap, Component[] children){
		Box box = new Box(axis);
		for(int i = 0; i < children.length; i++){
			if(i > 0 && gap > 0)
				box.add(axis == BoxLayout.X_AXIS || axis == BoxLayout.LINE_AXIS ? Box.createHorizontalStrut(gap) : Box.createVerticalStrut(gap));
			box.add(children[i]);
		}
		return box;
	}

	public static Component center(Component c){
		JPanel p = new JPanel(new GridBagLayout());
		p.setOpaque(false);
		p.add(c);
		return p;
	}

	public static Component centerHorizontally(Component c){
		return align(c, SwingConstants.CENTER);
	}

	// WEST/LEFT, EAST/RIGHT, else centred, in a horizontal box
	public static Component align(Component c, int swingConst){
		Box box = Box.createHorizontalBox();
		if(swingConst != SwingConstants.WEST && swingConst != SwingConstants.LEFT)
			box.add(Box.createHorizontalGlue());
		box.add(c);
		if(swingConst != SwingConstants.EAST && swingConst != SwingConstants.RIGHT)
			box.add(Box.createHorizontalGlue());
		return box;
	}

	public static Component borderComponent(Component c, int top, int left, int bottom, int right){
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
		p.add(c, BorderLayout.CENTER);
		return p;
	}

	// ---- buttons

	public static JButton createButton(Action a){
		return new JButton(a);
	}

	public static JButton createToolBarButton(Action a){
		JButton b = new JButton(a); // the images are placeholders: the name stays shown
		b.setFocusable(false);
		b.setMargin(new java.awt.Insets(1, 1, 1, 1));
		return b;
	}

	// right-aligned buttons (Actions or components)
	public static ButtonPane createButtonBar(boolean equalSize, Object[] items){
		return createButtonBar(SwingConstants.RIGHT, 6, equalSize, null, items);
	}

	// alignment: SwingConstants LEFT, RIGHT or CENTER; gap between buttons
	public static ButtonPane createButtonBar(int alignment, int gap, boolean equalSize, Border border, Object[] items){
		int flow = alignment == SwingConstants.LEFT ? FlowLayout.LEFT : alignment == SwingConstants.RIGHT ? FlowLayout.RIGHT : FlowLayout.CENTER;
		ButtonPane pane = new ButtonPane(flow, gap);
		if(border != null)
			pane.setBorder(border);
		for(Object item : items)
			pane.add(item instanceof Action ? createButton((Action)item) : (Component)item);
		if(equalSize)
			pane.setAllButtonsHaveEqualSize(true);
		return pane;
	}

	// ---- menus: an item is an Action, "-" (separator), a Component, or Object[]{String title, items...} (submenu)

	public static JMenu createMenu(String title, Object[] items){
		JMenu menu = new JMenu(title);
		fill(menu, items, 0);
		return menu;
	}

	public static JPopupMenu createPopupMenu(Object[] items){
		JPopupMenu menu = new JPopupMenu();
		fill(menu, items, 0);
		return menu;
	}

	public static JMenuBar createMenuBar(Object[] menus){
		JMenuBar bar = new JMenuBar();
		for(Object m : menus)
			bar.add(m instanceof Object[] ? (JMenu)menuItem(m) : (JMenu)m);
		return bar;
	}

	private static void fill(Container menu, Object[] items, int from){
		for(int i = from; i < items.length; i++)
			if(items[i] != null)
				menu.add(menuItem(items[i]));
	}

	private static Component menuItem(Object item){
		if("-".equals(item))
			return new JPopupMenu.Separator();
		if(item instanceof Action){
			JMenuItem mi = new JMenuItem((Action)item);
			mi.setIcon((Icon)((Action)item).getValue("MenuItemIcon"));
			return mi;
		}
		if(item instanceof Object[]){
			Object[] spec = (Object[])item;
			JMenu sub = new JMenu((String)spec[0]);
			fill(sub, spec, 1);
			return sub;
		}
		return (Component)item;
	}

	// ---- models

	public static boolean contains(ListModel model, Object item){
		for(int i = 0; i < model.getSize(); i++)
			if(item.equals(model.getElementAt(i)))
				return true;
		return false;
	}
}
