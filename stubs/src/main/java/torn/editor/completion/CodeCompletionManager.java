// Stand-in for the maker's library class, written from its callers here.
package torn.editor.completion;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

// Ctrl+Space shows a list of the expansion opportunities at the caret; Enter or a double click expands, Esc closes.
public class CodeCompletionManager {
	private final JTextComponent text;
	private final AbstractExpansionManager manager;
	private final JList<ExpansionOpportunity> list = new JList<>();
	private final JPopupMenu popup = new JPopupMenu();

	public CodeCompletionManager(JTextComponent text, AbstractExpansionManager manager) {
		this.text = text;
		this.manager = manager;
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> l, Object v, int i, boolean sel, boolean focus) {
				ExpansionOpportunity o = (ExpansionOpportunity) v;
				super.getListCellRendererComponent(l, o.getDescription() == null ? o.getText() : o.getText() + "  - " + o.getDescription(), i, sel, focus);
				setIcon(o.getIcon());
				return this;
			}
		});
		list.setVisibleRowCount(8);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) expand();
			}
		});
		popup.setLayout(new BorderLayout());
		popup.add(new JScrollPane(list));
		popup.setFocusable(false);
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (!popup.isVisible()) return;
				int k = e.getKeyCode(), i = list.getSelectedIndex(), n = list.getModel().getSize();
				if (k == KeyEvent.VK_DOWN || k == KeyEvent.VK_UP) list.setSelectedIndex((i + (k == KeyEvent.VK_DOWN ? 1 : n - 1)) % n);
				else if (k == KeyEvent.VK_ENTER) expand();
				else if (k == KeyEvent.VK_ESCAPE) popup.setVisible(false);
				else return;
				list.ensureIndexIsVisible(list.getSelectedIndex());
				e.consume();
			}

			public void keyTyped(KeyEvent e) {
				if (!e.isControlDown()) popup.setVisible(false);
			}
		});
	}

	public void activate() {
		text.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), "code-completion");
		text.getActionMap().put("code-completion", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				show();
			}
		});
		show();
	}

	private void show() {
		ExpansionOpportunity[] o = manager.getExpansionOpportunities(text.getDocument(), text.getCaretPosition());
		if (o.length == 0) return;
		list.setListData(o);
		list.setSelectedIndex(0);
		try {
			Rectangle r = text.modelToView2D(text.getCaretPosition()).getBounds();
			popup.show(text, r.x, r.y + r.height);
		} catch (BadLocationException e) {
		}
	}

	private void expand() {
		ExpansionOpportunity o = list.getSelectedValue();
		popup.setVisible(false);
		if (o != null) o.expand();
	}
}
