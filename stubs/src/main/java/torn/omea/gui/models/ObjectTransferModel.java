// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import javax.swing.event.ChangeListener;

/** Background-loading state: busy and the last error; listeners hear every change of it on the Swing thread. */
public interface ObjectTransferModel {
	boolean isTransferring();
	Throwable getTransferError();
	void addTransferListener(ChangeListener l);
	void removeTransferListener(ChangeListener l);
}
