// Stand-in for the maker's library class, written from its callers here.
package torn.prefs.gui;

import torn.prefs.NodeDescription;

public interface PreferencesNodeEditorFactory{
	// an editor for the node, or null
	PreferencesNodeEditor createEditor(NodeDescription node);
}
