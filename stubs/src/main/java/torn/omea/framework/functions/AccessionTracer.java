// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.functions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import torn.omea.framework.core.OmeaObjectId;

/** Collects the objects an evaluation read, and those missing from the cache. */
public class AccessionTracer {
	private final Set<OmeaObjectId> accessed = Collections.synchronizedSet(new LinkedHashSet<>());
	private final Set<OmeaObjectId> missing = Collections.synchronizedSet(new LinkedHashSet<>());

	public void accessed(OmeaObjectId id) { accessed.add(id); }
	public void missing(OmeaObjectId id) { missing.add(id); }
	public Set<OmeaObjectId> getAccessed() { return accessed; }
	public Set<OmeaObjectId> getMissing() { return missing; }
}
