// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core;

/** A row: attributes and references by name. Setters work only on objects of an EditableContext. */
public interface OmeaObject {
	OmeaObjectId getId();
	Object getAttribute(String name);
	OmeaObjectId getReference(String name);
	void setAttribute(String name, Object value);
	void setReference(String name, OmeaObjectId value);
	void makePermanent();
	void makeTransitory();
}
