// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models.lists;

import torn.omea.gui.models.ChangeSource;
import torn.omea.gui.models.ObjectTransferModel;

/** Ordered view of objects; a change event after every change of the rows. */
public interface ObjectListModel<T> extends ObjectTransferModel, ChangeSource {
	int getSize();
	T getObject(int row);
}
