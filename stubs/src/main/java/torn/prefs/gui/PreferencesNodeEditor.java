// Stand-in for the maker's library class, written from its callers here.
package torn.prefs.gui;

import java.awt.Component;

import torn.prefs.Preferences;

public interface PreferencesNodeEditor{
	Component getPane();

	// shows the node's values and from then on writes edits into it
	void startEditing(Preferences node);

	// shows the node's (reverted) values again
	void cancelEditing();
}
