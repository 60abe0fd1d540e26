// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// A colour swatch button; a click opens a colour chooser (first offering "None" when null is enabled).
public class ColorField extends JPanel{
	private final CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<>();
	private final JButton button = new JButton();
	private Color value;
	private boolean nullEnabled = true;

	public ColorField(){
		super(new BorderLayout());
		button.setMargin(new Insets(2, 4, 2, 4));
		button.setIcon(new Icon(){
			public void paintIcon(Component c, Graphics g, int x, int y){
				g.setColor(Color.gray);
				g.drawRect(x, y, 31, 13);
				if(value != null){
					g.setColor(value);
					g.fillRect(x + 1, y + 1, 30, 12);
				}else
					g.drawLine(x, y + 13, x + 31, y);
			}

			public int getIconWidth(){
				return 32;
			}

			public int getIconHeight(){
				return 14;
			}
		});
		button.addActionListener(e -> {
			if(!nullEnabled){
				choose();
				return;
			}
			JPopupMenu menu = new JPopupMenu();
			menu.add("Choose...").addActionListener(ev -> choose());
			menu.add("None").addActionListener(ev -> setValue(null));
			menu.show(button, 0, button.getHeight());
		});
		add(button);
	}

	private void choose(){
		Color c = JColorChooser.showDialog(this, null, value);
		if(c != null)
			setValue(c);
	}

	public void setNullColorEnabled(boolean enabled){
		nullEnabled = enabled;
	}

	public Color getValue(){
		return value;
	}

	public void setValue(Color color){
		if(Objects.equals(color, value))
			return;
		value = color;
		button.repaint();
		ChangeEvent e = new ChangeEvent(this);
		for(ChangeListener l : listeners)
			l.stateChanged(e);
	}

	public void addChangeListener(ChangeListener l){
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l){
		listeners.remove(l);
	}

	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	public Dimension getMaximumSize(){
		return isMaximumSizeSet() ? super.getMaximumSize() : getPreferredSize();
	}
}
