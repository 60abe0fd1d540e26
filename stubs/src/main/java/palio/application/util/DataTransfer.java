// Stand-in for the maker's library class, written from its callers here.
package palio.application.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.plug.DataSource;
import torn.plug.DataStore;

// Copies attributes and references between objects and data fields (field id = attribute or reference name;
// a field "ID" shows the object's key)
public class DataTransfer {
	public static void importDataFromObject(DataStore target, OmeaObject source) throws OmeaException {
		OmeaPool pool = source.getId().getPool();
		Collection names = new ArrayList(target.getFields());
		if (names.isEmpty()) {
			names.addAll(pool.getAttributes());
			names.addAll(pool.getReferences());
		}
		for (Object id : names) {
			String name = String.valueOf(id);
			if (pool.isAttribute(name)) target.setField(id, source.getAttribute(name));
			else if (pool.isReference(name)) target.setField(id, source.getReference(name));
			else if ("ID".equals(name)) target.setField(id, source.getId().toString());
		}
	}

	public static void exportDataToObject(OmeaObject target, DataSource source) throws OmeaException {
		OmeaPool pool = target.getId().getPool();
		for (Object id : source.getFields()) {
			String name = String.valueOf(id);
			Object value = source.getField(id);
			if (pool.isAttribute(name)) target.setAttribute(name, value);
			else if (pool.isReference(name) && (value == null || value instanceof OmeaObjectId)) target.setReference(name, (OmeaObjectId) value);
		}
	}

	// The fields whose values differ from the loaded ones (so read-only or untouched fields are not written back)
	public static DataSource changedFields(final DataSource form, Map<Object, Object> loaded) {
		final List<Object> changed = new ArrayList<>();
		for (Object f : form.getFields()) if (!Objects.equals(form.getField(f), loaded.get(f))) changed.add(f);
		return new DataSource() {
			public Collection getFields() { return changed; }
			public Object getField(Object id) { return form.getField(id); }
		};
	}
}
