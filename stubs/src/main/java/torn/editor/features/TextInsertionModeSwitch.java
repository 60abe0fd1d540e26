// Stand-in for the maker's library class, written from its callers here.
package torn.editor.features;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

// Insert/overwrite mode of a text component: the Insert key or a click on a label toggles it; overwrite shows a block caret.
public class TextInsertionModeSwitch {
	private final JTextComponent text;
	private final ArrayList<JLabel> labels = new ArrayList<>();
	private boolean overwrite;

	public TextInsertionModeSwitch(JTextComponent text) {
		this.text = text;
		DefaultCaret caret = new DefaultCaret() {
			public void paint(Graphics g) {
				if (!overwrite || !isVisible()) {
					super.paint(g);
					return;
				}
				try {
					Rectangle r = text.modelToView2D(getDot()).getBounds();
					int w = text.getFontMetrics(text.getFont()).charWidth('m');
					g.setColor(text.getCaretColor());
					g.setXORMode(text.getBackground());
					g.fillRect(r.x, r.y, w, r.height);
					g.setPaintMode();
				} catch (BadLocationException | NullPointerException e) {
				}
			}

			protected synchronized void damage(Rectangle r) {
				if (r == null) return;
				x = r.x;
				y = r.y;
				width = 20;
				height = r.height;
				repaint();
			}
		};
		caret.setBlinkRate(text.getCaret().getBlinkRate());
		int dot = text.getCaretPosition();
		text.setCaret(caret);
		text.setCaretPosition(dot);
		text.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "toggle-insertion-mode");
		text.getActionMap().put("toggle-insertion-mode", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setOverwriteMode(!overwrite);
			}
		});
		// in overwrite mode a typed character replaces the next one (not a line end)
		text.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				int dot = text.getCaretPosition();
				if (!overwrite || c < ' ' || c == 127 || e.isControlDown() || e.isAltDown() || text.getSelectionStart() != text.getSelectionEnd())
					return;
				try {
					if (dot < text.getDocument().getLength() && !text.getDocument().getText(dot, 1).equals("\n")) text.moveCaretPosition(dot + 1);
				} catch (BadLocationException ex) {
				}
			}
		});
	}

	public boolean isOverwriteMode() { return overwrite; }

	public void setOverwriteMode(boolean b) {
		overwrite = b;
		for (JLabel l : labels) l.setText(b ? "OVR" : "INS");
		text.repaint();
	}

	public JLabel createLabelComponent() {
		JLabel l = new JLabel(overwrite ? "OVR" : "INS", SwingConstants.CENTER);
		l.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				setOverwriteMode(!overwrite);
			}
		});
		labels.add(l);
		return l;
	}
}
