// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core;

import torn.omea.framework.errors.OmeaException;

/** Unit of work over an OmeaContext: edited copies, new and deleted objects, sent as one transaction. */
public interface EditableContext {
	OmeaObject getEditable(OmeaObjectId id) throws OmeaException;
	/** A new object: Queries.all(pool) gives a fresh key, Queries.is(id) that id. It is inserted once made permanent. */
	OmeaObject newTransitoryObject(Query query) throws OmeaException;
	void commitChanges() throws OmeaException;
	void cancelChanges();
	void addEditableContextListener(EditableContextListener l);
	void removeEditableContextListener(EditableContextListener l);
}
