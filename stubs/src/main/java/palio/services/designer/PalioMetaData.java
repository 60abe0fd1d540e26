// Stand-in for the maker's library class, written from its callers here.
package palio.services.designer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaMetaData;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;

/** Schema of palio.designer-sql. */
public class PalioMetaData implements OmeaMetaData {
	private static final PalioMetaData instance = new PalioMetaData();
	private final Map<String, OmeaPool> pools = new LinkedHashMap<>();

	public static PalioMetaData getInstance() { return instance; }
	public static SimplePool designerHistory() { return (SimplePool) instance.getPool("designer-history"); }
	public static PairPool designerUsersTypes() { return (PairPool) instance.getPool("designer-users types"); }

	private PalioMetaData() {
		add(new SimplePool(this, "types", "name code description", "parent", "types"));
		add(new SimplePool(this, "objects", "code name description compression", "type", "types", "tag", "object tags"));
		add(new SimplePool(this, "object tags", "content"));
		add(new SimplePool(this, "sticky notes", "text position color", "object", "objects"));
		add(new SimplePool(this, "pages", "code name description protected", "body", "objects"));
		add(new SimplePool(this, "privs", "name description"));
		add(new SimplePool(this, "roles", "name displayName description"));
		add(new PairPool(this, "pages privs", "page", "pages", "priv", "privs"));
		add(new PairPool(this, "privs roles", "priv", "privs", "role", "roles"));
		add(new SimplePool(this, "tasks", "code name description schedule enabled", "object", "objects", "group", "tasks-groups"));
		add(new SimplePool(this, "tasks-groups", "name description"));
		add(new SimplePool(this, "globals", "name value description"));
		add(new SimplePool(this, "media", "code name description width height", "mime", "mime types", "content", "media contents"));
		add(new SimplePool(this, "media contents", "data"));
		add(new SimplePool(this, "mime types", "name value"));
		add(new SimplePool(this, "patches", "name description"));
		add(new SimplePool(this, "designer-users", "login password firstName lastName description"));
		add(new SimplePool(this, "designer-roles", "name"));
		add(new PairPool(this, "designer-users roles", "user", "designer-users", "role", "designer-roles"));
		add(new PairPool(this, "designer-users types", "user", "designer-users", "type", "types"));
		add(new SimplePool(this, "designer-history", "operationDate operationType objectPool objectID", "patch", "patches", "user", "designer-users"));
	}

	private void add(OmeaPool pool) { pools.put(pool.getId(), pool); }

	public OmeaPool getPool(String id) { return pools.get(id); }
	public Collection<OmeaPool> getPools() { return pools.values(); }
}
