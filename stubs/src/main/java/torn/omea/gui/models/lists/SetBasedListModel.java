// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models.lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torn.omea.gui.models.AbstractModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ResultUnavailableException;

/** The set, sorted by the comparator over the key values (not loaded = null); stays live. */
public class SetBasedListModel<T> extends AbstractModel implements ObjectListModel<T> {
	private final ObjectSetModel<T> set;
	private final ObjectFunctionModel key;
	private final Comparator comparator;
	private volatile List<T> rows = List.of();

	public SetBasedListModel(ObjectSetModel<T> set, ObjectFunctionModel key, Comparator comparator) {
		this.set = set;
		this.key = key;
		this.comparator = comparator;
		dependOn(set, key);
		changed();
	}

	public int getSize() { return rows.size(); }
	/** null past the end (a view may still show the rows it was last told of). */
	public T getObject(int row) {
		List<T> r = rows;
		return row < r.size() ? r.get(row) : null;
	}

	protected void changed() {
		List<T> xs = new ArrayList<>(set.getObjects());
		Map<T, Object> keys = new HashMap<>();
		for (T x : xs) {
			try {
				keys.put(x, key.getResult(x));
			} catch (ResultUnavailableException e) {
				keys.put(x, null);
			}
		}
		xs.sort((a, b) -> comparator.compare(keys.get(a), keys.get(b)));
		if (xs.equals(rows)) return;
		rows = xs;
		fireChanged();
	}
}
