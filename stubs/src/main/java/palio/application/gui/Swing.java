// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

// Layout helpers
public class Swing {
	public static JPanel borderVertical(int gap, Component north, Component center, Component south) {
		JPanel p = new JPanel(new BorderLayout(gap, gap));
		if (north != null) p.add(north, BorderLayout.NORTH);
		if (center != null) p.add(center, BorderLayout.CENTER);
		if (south != null) p.add(south, BorderLayout.SOUTH);
		return p;
	}

	public static JPanel borderHorizontal(int gap, Component west, Component center, Component east) {
		JPanel p = new JPanel(new BorderLayout(gap, gap));
		if (west != null) p.add(west, BorderLayout.WEST);
		if (center != null) p.add(center, BorderLayout.CENTER);
		if (east != null) p.add(east, BorderLayout.EAST);
		return p;
	}

	// Items: Actions, Components, or "-" for a separator; showText puts the names under the icons, else beside them
	public static JToolBar toolBar(boolean showText, boolean floatable, Object... items) {
		JToolBar bar = new JToolBar();
		bar.setFloatable(floatable);
		bar.setRollover(true);
		for (Object item : items) {
			if ("-".equals(item)) bar.addSeparator();
			else if (item instanceof Action) {
				JButton b = bar.add((Action) item);
				Object key = ((Action) item).getValue(Action.ACCELERATOR_KEY);
				if (key != null) {
					bar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) key, item);
					bar.getActionMap().put(item, (Action) item);
				}
				b.setHideActionText(false); // the images are placeholders: always show the name too
				if (!showText) {
					b.setVerticalTextPosition(JButton.CENTER);
					b.setHorizontalTextPosition(JButton.TRAILING);
				}
			}
			else if (item instanceof Component) bar.add((Component) item);
		}
		return bar;
	}

	public static JScrollPane scrollable(Component c, int w, int h) {
		JScrollPane s = new JScrollPane(c);
		s.setPreferredSize(new Dimension(w, h));
		return s;
	}

	public static JSplitPane splitVertical(Component top, Component bottom) {
		JSplitPane s = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
		s.setResizeWeight(0.3);
		return s;
	}

	public static JComponent boxVertical(Component[] items) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		for (Component c : items) {
			if (c instanceof JComponent) ((JComponent) c).setAlignmentX(0);
			p.add(c);
		}
		return p;
	}
}
