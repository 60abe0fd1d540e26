// Stand-in for the maker's library class, written from its callers here.
package torn.editor.completion;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

// The completion strategy: where the expandable text starts, its candidates, and how each replaces it.
public abstract class AbstractExpansionManager {
	public static class DefaultExpansionOpportunity implements ExpansionOpportunity {
		private final Document doc;
		private final int start, length;
		private final String replaceWith, description;
		private final Icon icon;

		public DefaultExpansionOpportunity(Document doc, int start, int length, String replaceWith, String description, Icon icon) {
			this.doc = doc;
			this.start = start;
			this.length = length;
			this.replaceWith = replaceWith;
			this.description = description;
			this.icon = icon;
		}

		public String getText() { return replaceWith; }
		public String getDescription() { return description; }
		public Icon getIcon() { return icon; }
		public String toString() { return replaceWith; }

		public void expand() {
			try {
				((AbstractDocument) doc).replace(start, length, replaceWith, null);
			} catch (BadLocationException e) {
			}
		}
	}

	protected abstract int getExpantionStart(Document doc, int location);

	protected abstract String[] getPossibleExpansions(String expandedText);

	protected abstract ExpansionOpportunity createExpansionOpportunity(Document doc, int expansionStart, int expansionLength, String replaceWith, String description);

	public ExpansionOpportunity[] getExpansionOpportunities(Document doc, int location) {
		ArrayList<ExpansionOpportunity> r = new ArrayList<>();
		int start = getExpantionStart(doc, location);
		if (start >= 0 && start <= location) {
			try {
				for (String s : getPossibleExpansions(doc.getText(start, location - start)))
					r.add(createExpansionOpportunity(doc, start, location - start, s, null));
			} catch (BadLocationException e) {
			}
		}
		return r.toArray(new ExpansionOpportunity[0]);
	}
}
