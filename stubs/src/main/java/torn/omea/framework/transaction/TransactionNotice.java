// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.transaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.StdObject;

/** Summary of a committed transaction: changed (incl. created) and deleted ids, the new rows, and new keys of created objects. */
public class TransactionNotice implements Serializable {
	private final ArrayList<OmeaObjectId> changed = new ArrayList<>(), deleted = new ArrayList<>();
	private final ArrayList<StdObject> rows = new ArrayList<>();
	private final HashMap<OmeaObjectId, OmeaObjectId> newIds = new HashMap<>();
	private final long version;

	public TransactionNotice(long version) { this.version = version; }

	/** Number of the commit on the server. */
	public long getVersion() { return version; }

	public Collection getChangedObjects() { return changed; }
	public Collection getDeletedObjects() { return deleted; }

	/** Current rows of the changed objects. */
	public Collection<StdObject> getRows() { return rows; }
	/** Temporary id given by newTransitoryObject -> id given by the server. */
	public Map<OmeaObjectId, OmeaObjectId> getNewIds() { return newIds; }

	public void changed(StdObject row) { changed.add(row.getId()); rows.add(row); }
	public void deleted(OmeaObjectId id) { deleted.add(id); }

	public String toString() { return "changed " + changed + ", deleted " + deleted; }
}
