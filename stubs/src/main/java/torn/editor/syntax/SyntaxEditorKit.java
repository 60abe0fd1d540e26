// Stand-in for the maker's library class, written from its callers here.
package torn.editor.syntax;

import java.beans.PropertyChangeListener;

import javax.swing.JEditorPane;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

// An editor kit for SyntaxDocuments: "section" gives a vertical box, each line a token-painting line view.
public class SyntaxEditorKit extends DefaultEditorKit {
	private static final ViewFactory factory = e -> "section".equals(e.getName()) ? new BoxView(e, View.Y_AXIS) : new SyntaxLineView(e);

	// Re-lays out the lines when the client property "lineWrap" changes.
	private static final PropertyChangeListener wrapHandler = e -> {
		JTextComponent c = (JTextComponent) e.getSource();
		relayout(c.getUI().getRootView(c));
		c.revalidate();
		c.repaint();
	};

	public ViewFactory getViewFactory() {
		return factory;
	}

	public Document createDefaultDocument() {
		return new SyntaxDocument();
	}

	public void install(JEditorPane c) {
		super.install(c);
		c.addPropertyChangeListener("lineWrap", wrapHandler);
	}

	public void deinstall(JEditorPane c) {
		c.removePropertyChangeListener("lineWrap", wrapHandler);
		super.deinstall(c);
	}

	private static void relayout(View v) {
		for (int i = 0; i < v.getViewCount(); i++) {
			View ch = v.getView(i);
			if (ch instanceof SyntaxLineView) ch.preferenceChanged(null, true, true);
			else relayout(ch);
		}
	}
}
