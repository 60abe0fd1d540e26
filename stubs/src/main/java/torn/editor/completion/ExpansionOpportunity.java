// Stand-in for the maker's library class, written from its callers here.
package torn.editor.completion;

import javax.swing.Icon;

// One completion choice.
public interface ExpansionOpportunity {
	String getText();
	String getDescription();
	Icon getIcon();
	void expand();
}
