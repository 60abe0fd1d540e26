// Stand-in for the maker's library class, written from its callers here.
package torn.editor.search;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

// Builds the (non-modal, reusable) search dialogs; the boolean of the find dialogs: hide the dialog after a match is found.
public class Search {
	public static JDialog createFindTextDialog(Frame owner, String title, JTextComponent c, boolean hideOnFind) {
		FindTextPane p = new FindTextPane(c, hideOnFind, false);
		return dialog(owner, title, p, p.findButton);
	}

	public static JDialog createSearchAndReplaceDialog(Frame owner, String title, JTextComponent c, boolean hideOnFind) {
		FindTextPane p = new SearchAndReplacePane(c, hideOnFind);
		return dialog(owner, title, p, p.findButton);
	}

	public static JDialog createGoToLineDialog(Frame owner, String title, final JTextComponent c) {
		final JTextField line = new JTextField(8);
		JButton ok = new JButton("Go");
		JPanel p = new JPanel(new FlowLayout());
		p.add(new JLabel("Line:"));
		p.add(line);
		p.add(ok);
		final JDialog d = dialog(owner, title, p, ok);
		ActionListener go = e -> {
			try {
				Element root = c.getDocument().getDefaultRootElement();
				int n = Math.max(1, Math.min(Integer.parseInt(line.getText().trim()), root.getElementCount()));
				c.setCaretPosition(root.getElement(n - 1).getStartOffset());
				d.setVisible(false);
				c.requestFocusInWindow();
			} catch (NumberFormatException ex) {
				line.selectAll();
			}
		};
		ok.addActionListener(go);
		return d;
	}

	private static JDialog dialog(Frame owner, String title, JComponent pane, JButton def) {
		final JDialog d = new JDialog(owner, title, false);
		d.setContentPane(pane);
		d.getRootPane().setDefaultButton(def);
		d.getRootPane().registerKeyboardAction(e -> d.setVisible(false), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		return d;
	}

	// When the pane is shown, a one-line selection of the text component fills the search field.
	public static void installUseSelectedTextFeature(final FindTextPane p, final JTextComponent c) {
		p.addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && p.isShowing()) {
				String s = c.getSelectedText();
				if (s != null && !s.isEmpty() && s.indexOf('\n') < 0) p.find.setText(s);
				p.find.selectAll();
				p.find.requestFocusInWindow();
			}
		});
	}
}
