// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import javax.swing.event.ChangeListener;

/** A model that tells its listeners (on the Swing thread) that its content changed. */
public interface ChangeSource {
	void addChangeListener(ChangeListener l);
	void removeChangeListener(ChangeListener l);
}
