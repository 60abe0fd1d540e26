// Stand-in for the maker's library class, written from its callers here.
package palio.services.portal.agents;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.SimplePool;

/** Schema of palio.versioner-sql and palio.versioner-source-sql. */
public class VersionerMetaData implements OmeaMetaData {
	private static final VersionerMetaData instance = new VersionerMetaData();
	private final Map<String, OmeaPool> pools = new LinkedHashMap<>();

	public static VersionerMetaData getInstance() { return instance; }

	private VersionerMetaData() {
		add(new SimplePool(this, "versions", "name description create-date", "parent", "versions"));
		add(new SimplePool(this, "files", "create-date", "version", "versions", "diff-version", "versions"));
	}

	private void add(OmeaPool pool) { pools.put(pool.getId(), pool); }

	public OmeaPool getPool(String id) { return pools.get(id); }
	public Collection<OmeaPool> getPools() { return pools.values(); }
}
