// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core.std;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;

/** A row as the wire carries it: id plus attribute and reference values by name. Read-only; TransactionContext edits copies. */
public class StdObject implements OmeaObject, Serializable {
	protected OmeaObjectId id;
	protected final HashMap<String, Object> values;
	/** Number of the server commit that wrote this state (newer states replace older ones in caches). */
	protected long version;

	public StdObject(OmeaObjectId id, Map<String, Object> values) {
		this.id = id;
		this.values = new HashMap<>(values);
	}

	public OmeaObjectId getId() { return id; }
	public long getVersion() { return version; }
	public void setVersion(long version) { this.version = version; }
	public Object getAttribute(String name) { return values.get(name); }
	public OmeaObjectId getReference(String name) { return (OmeaObjectId) values.get(name); }
	/** The live values (server side). */
	public Map<String, Object> getValues() { return values; }

	public void setAttribute(String name, Object value) { throw readOnly(); }
	public void setReference(String name, OmeaObjectId value) { throw readOnly(); }
	public void makePermanent() { throw readOnly(); }
	public void makeTransitory() { throw readOnly(); }

	private UnsupportedOperationException readOnly() {
		return new UnsupportedOperationException("read-only object " + id + ": edit it through an EditableContext");
	}

	public String toString() {
		StringBuilder b = new StringBuilder(id.getPool().getId()).append(' ').append(id);
		for (Map.Entry<String, Object> e : values.entrySet()) {
			String v = String.valueOf(e.getValue());
			b.append(", ").append(e.getKey()).append('=').append(v.length() > 60 ? v.substring(0, 60) + "..." : v);
		}
		return b.toString();
	}
}
