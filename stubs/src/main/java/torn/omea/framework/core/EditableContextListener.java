// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

public interface EditableContextListener {
	void stateChanged(EditableContext context);
	void changesCanceled(EditableContext context);
	void changesCommited(EditableContext context);
	void errorOccured(EditableContext context, OmeaException ex);
	void objectChanged(EditableContext context, OmeaObjectId id);
}
