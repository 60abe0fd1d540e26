/*
 * Stores fields in a HashMap keyed by any object id, filled by setField or by importData, which
 * copies every field of a DataSource and overwrites ids already present. getFields returns the
 * map's live key set, and getField yields null both for a missing id and for a field set to null.
 */
package solvitix.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import torn.plug.DataSource;
import torn.plug.DataStore;

public class Data implements DataStore {
    private final HashMap content = new HashMap(17);

    public Data() {}

    public Data(DataSource dataSource) {
        importData(dataSource);
    }

    public Collection getFields() {
        return content.keySet();
    }

    public Object getField(Object id) {
        return content.get(id);
    }

    public void setField(Object id, Object value) {
        content.put(id,value);
    }

    public void importData(DataSource source) {
        for (Iterator iterator = source.getFields().iterator(); iterator.hasNext();) {
            Object id = iterator.next();
            content.put(id,source.getField(id));
        }
    }
}
