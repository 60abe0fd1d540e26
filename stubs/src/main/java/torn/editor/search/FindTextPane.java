// Stand-in for the maker's library class, written from its callers here.
package torn.editor.search;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;

// A search field with options; Find selects the next match from the caret (wrapping). Fires "matchedText".
public class FindTextPane extends JPanel {
	final JTextComponent text;
	final boolean hideOnFind;
	final JTextField find = new JTextField(24), replace = new JTextField(24);
	final JCheckBox caseBox = new JCheckBox("Match case"), wordBox = new JCheckBox("Whole words"),
		regexBox = new JCheckBox("Regular expression"), backBox = new JCheckBox("Search backward");
	final JLabel status = new JLabel(" ");
	final JButton findButton = new JButton("Find");
	private Resolver matched;

	FindTextPane(JTextComponent text, boolean hideOnFind, boolean withReplace) {
		super(new GridBagLayout());
		this.text = text;
		this.hideOnFind = hideOnFind;
		GridBagConstraints g = new GridBagConstraints();
		g.insets = new Insets(3, 4, 3, 4);
		g.anchor = GridBagConstraints.WEST;
		row(g, 0, new JLabel("Find:"), find);
		if (withReplace) row(g, 1, new JLabel("Replace with:"), replace);
		JPanel opts = new JPanel(new java.awt.GridLayout(2, 2));
		opts.add(caseBox);
		opts.add(wordBox);
		opts.add(regexBox);
		opts.add(backBox);
		row(g, 2, null, opts);
		row(g, 3, null, status);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(findButton);
		findButton.addActionListener(e -> find());
		if (withReplace) {
			JButton r = new JButton("Replace"), all = new JButton("Replace all");
			r.addActionListener(e -> replace());
			all.addActionListener(e -> replaceAll());
			buttons.add(r);
			buttons.add(all);
		}
		JButton close = new JButton("Close");
		close.addActionListener(e -> hideWindow());
		buttons.add(close);
		g.gridx = 0;
		g.gridy = 4;
		g.gridwidth = 2;
		g.anchor = GridBagConstraints.EAST;
		add(buttons, g);
	}

	private void row(GridBagConstraints g, int y, JComponent label, JComponent c) {
		g.gridy = y;
		g.gridx = 0;
		if (label != null) add(label, g);
		g.gridx = 1;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1;
		add(c, g);
		g.fill = GridBagConstraints.NONE;
		g.weightx = 0;
	}

	public MatchedTextResolver getMatchedText() { return matched; }

	public void repeatSearch() {
		if (matched != null) search(matched);
	}

	void hideWindow() {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w != null) w.setVisible(false);
		text.requestFocusInWindow();
	}

	// The resolver for the current field and options (the last one if they did not change), or null.
	Resolver resolver() {
		String s = find.getText();
		if (s.isEmpty()) return null;
		String p = regexBox.isSelected() ? s : Pattern.quote(s);
		if (wordBox.isSelected()) p = "\\b(?:" + p + ")\\b";
		int flags = caseBox.isSelected() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		if (matched != null && matched.pattern.pattern().equals(p) && matched.pattern.flags() == flags) return matched;
		try {
			Resolver r = new Resolver(Pattern.compile(p, flags));
			Resolver old = matched;
			matched = r;
			firePropertyChange("matchedText", old, r);
			return r;
		} catch (PatternSyntaxException e) {
			status.setText("Bad expression: " + e.getDescription());
			return null;
		}
	}

	void find() {
		Resolver r = resolver();
		if (r != null && search(r) && hideOnFind) hideWindow();
	}

	// Selects the next match after the selection (or the previous one before it), wrapping around.
	boolean search(Resolver r) {
		try {
			ArrayList<int[]> all = matches(r);
			boolean back = backBox.isSelected();
			int from = back ? text.getSelectionStart() : text.getSelectionEnd();
			int[] pick = null;
			for (int[] f : all)
				if (back ? f[1] <= from : pick == null && f[0] >= from) pick = f;
			if (pick == null && !all.isEmpty()) pick = all.get(back ? all.size() - 1 : 0);
			status.setText(pick == null ? "Not found" : " ");
			if (pick == null) return false;
			text.setCaretPosition(back ? pick[1] : pick[0]);
			text.moveCaretPosition(back ? pick[0] : pick[1]);
			text.scrollRectToVisible(text.modelToView2D(pick[0]).getBounds());
			return true;
		} catch (BadLocationException e) {
			return false;
		}
	}

	private ArrayList<int[]> matches(Resolver r) throws BadLocationException {
		ArrayList<int[]> found = new ArrayList<>();
		Matcher m = r.pattern.matcher(text.getDocument().getText(0, text.getDocument().getLength()));
		while (m.find())
			if (m.end() > m.start()) found.add(new int[] { m.start(), m.end() });
		return found;
	}

	private String replacement(Resolver r, String found) {
		return regexBox.isSelected() ? r.pattern.matcher(found).replaceFirst(replace.getText()) : replace.getText();
	}

	void replace() {
		Resolver r = resolver();
		if (r == null) return;
		String sel = text.getSelectedText();
		if (sel != null && r.pattern.matcher(sel).matches()) text.replaceSelection(replacement(r, sel));
		search(r);
	}

	void replaceAll() {
		Resolver r = resolver();
		if (r == null) return;
		try {
			AbstractDocument d = (AbstractDocument) text.getDocument();
			String s = d.getText(0, d.getLength());
			ArrayList<int[]> found = matches(r);
			for (int i = found.size() - 1; i >= 0; i--) {
				int[] f = found.get(i);
				d.replace(f[0], f[1] - f[0], replacement(r, s.substring(f[0], f[1])), null);
			}
			status.setText(found.size() + " replaced");
		} catch (BadLocationException e) {
		}
	}

	static final class Resolver implements MatchedTextResolver {
		final Pattern pattern;

		Resolver(Pattern p) {
			pattern = p;
		}

		public Fragment[] getMatches(char[] text, int offset, int count) {
			ArrayList<Fragment> r = new ArrayList<>();
			Matcher m = pattern.matcher(CharBuffer.wrap(text, offset, count));
			while (m.find())
				if (m.end() > m.start()) r.add(new Fragment(m.start(), m.end() - m.start()));
			return r.isEmpty() ? null : r.toArray(new Fragment[0]);
		}
	}
}
