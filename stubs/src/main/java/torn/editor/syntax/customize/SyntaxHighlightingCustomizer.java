// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax.customize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.SyntaxEditorKit;
import torn.editor.syntax.Tokenizer;
import torn.gui.ColorField;

// Edits the foreground, background, bold, italic and underline of chosen styles, with a live preview.
public class SyntaxHighlightingCustomizer extends JPanel {
	// Style attribute key of the style's description; "<special>" hides a style.
	public static final Object StyleDescriptionAttribute = "StyleDescription";

	private final StyleContext styles;
	private final DefaultListModel<String> names = new DefaultListModel<>();
	private final JList<String> list = new JList<>(names);
	private final ColorField fg = new ColorField(), bg = new ColorField();
	private final JCheckBox bold = new JCheckBox("Bold"), italic = new JCheckBox("Italic"), underline = new JCheckBox("Underline");
	private final JEditorPane preview = new JEditorPane();
	private final JScrollPane previewScroll = new JScrollPane(preview);
	private boolean loading;

	public SyntaxHighlightingCustomizer(StyleContext styleContext, Tokenizer tokenizer) {
		super(new BorderLayout(6, 6));
		styles = styleContext;
		preview.setEditorKit(new SyntaxEditorKit());
		preview.setDocument(new SyntaxDocument(styleContext, tokenizer));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> l, Object v, int i, boolean s, boolean f) {
				return super.getListCellRendererComponent(l, description((String) v), i, s, f);
			}
		});
		list.addListSelectionListener(e -> load());
		JScrollPane listScroll = new JScrollPane(list);
		listScroll.setPreferredSize(new Dimension(200, 150));
		JPanel editors = new JPanel(new GridLayout(5, 2, 4, 2));
		editors.add(new JLabel("Foreground"));
		editors.add(fg);
		editors.add(new JLabel("Background"));
		editors.add(bg);
		editors.add(bold);
		editors.add(new JLabel());
		editors.add(italic);
		editors.add(new JLabel());
		editors.add(underline);
		JPanel north = new JPanel(new BorderLayout());
		north.add(editors, BorderLayout.NORTH);
		fg.addChangeListener(e -> store(StyleConstants.Foreground, fg.getValue()));
		bg.addChangeListener(e -> store(StyleConstants.Background, bg.getValue()));
		bold.addActionListener(e -> store(StyleConstants.Bold, bold.isSelected() ? Boolean.TRUE : null));
		italic.addActionListener(e -> store(StyleConstants.Italic, italic.isSelected() ? Boolean.TRUE : null));
		underline.addActionListener(e -> store(StyleConstants.Underline, underline.isSelected() ? Boolean.TRUE : null));
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		add(listScroll, BorderLayout.WEST);
		add(north, BorderLayout.CENTER);
		add(previewScroll, BorderLayout.SOUTH);
		setPreviewVisibleRowCount(6);
	}

	private String description(String name) {
		Style s = styles.getStyle(name);
		Object d = s == null ? null : s.getAttribute(StyleDescriptionAttribute);
		return d == null ? name : d.toString();
	}

	private Style selected() {
		String n = list.getSelectedValue();
		return n == null ? null : styles.getStyle(n);
	}

	private void load() {
		Style s = selected();
		loading = true;
		fg.setValue(s != null && s.isDefined(StyleConstants.Foreground) ? (Color) s.getAttribute(StyleConstants.Foreground) : null);
		bg.setValue(s != null && s.isDefined(StyleConstants.Background) ? (Color) s.getAttribute(StyleConstants.Background) : null);
		bold.setSelected(set(s, StyleConstants.Bold));
		italic.setSelected(set(s, StyleConstants.Italic));
		underline.setSelected(set(s, StyleConstants.Underline));
		loading = false;
	}

	private static boolean set(Style s, Object attr) {
		return s != null && s.isDefined(attr) && Boolean.TRUE.equals(s.getAttribute(attr));
	}

	private void store(Object attr, Object value) {
		Style s = selected();
		if (loading || s == null) return;
		if (value != null) s.addAttribute(attr, value);
		else if (s.isDefined(attr)) s.removeAttribute(attr);
	}

	public void setPreviewText(String text) {
		preview.setText(text == null ? "" : text);
		preview.setCaretPosition(0);
	}

	public void setPreviewVisibleRowCount(int rows) {
		int h = preview.getFontMetrics(styles.getFont(styles.getStyle("Common") != null ? styles.getStyle("Common") : styles.getStyle(StyleContext.DEFAULT_STYLE))).getHeight();
		Insets i = previewScroll.getInsets();
		previewScroll.setPreferredSize(new Dimension(300, rows * h + i.top + i.bottom + 20));
		revalidate();
	}

	public void setStyleNames(String[] styleNames) {
		names.clear();
		for (String n : styleNames)
			if (styles.getStyle(n) != null && !"<special>".equals(styles.getStyle(n).getAttribute(StyleDescriptionAttribute))) names.addElement(n);
		if (!names.isEmpty()) list.setSelectedIndex(0);
	}

	public void setPreviewForeground(Color c) {
		preview.setForeground(c);
		preview.repaint();
	}

	public Color getPreviewForeground() { return preview.getForeground(); }

	public void setPreviewBackground(Color c) {
		preview.setBackground(c);
		preview.repaint();
	}

	public Color getPreviewBackground() { return preview.getBackground(); }

	public void setPreviewFontFamily(String family) {
		if (family != null && styles.getStyle("Common") != null) styles.getStyle("Common").addAttribute(StyleConstants.FontFamily, family);
	}

	public void setPreviewFontSize(int size) {
		if (size > 0 && styles.getStyle("Common") != null) styles.getStyle("Common").addAttribute(StyleConstants.FontSize, size);
	}
}
