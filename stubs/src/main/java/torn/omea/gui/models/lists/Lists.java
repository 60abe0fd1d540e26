// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models.lists;

import java.util.Comparator;

import torn.omea.gui.models.AbstractModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSetModel;

public class Lists {
	public static <T> ObjectListModel<T> set(ObjectSetModel<T> set, ObjectFunctionModel<? super T, ?> key, Comparator comparator) {
		return new SetBasedListModel<>(set, key, comparator);
	}

	public static <T> ObjectListModel<T> singleton(T object) { return new Compound<>(null, object); }

	public static <T> ObjectListModel<T> compound(ObjectListModel<T> a, ObjectListModel<T> b) { return new Compound<>(new ObjectListModel[] { a, b }, null); }

	/** Concatenation of lists, or one fixed object when parts is null. */
	private static class Compound<T> extends AbstractModel implements ObjectListModel<T> {
		private final ObjectListModel<T>[] parts;
		private final T object;

		Compound(ObjectListModel<T>[] parts, T object) {
			this.parts = parts;
			this.object = object;
			if (parts != null) dependOn((Object[]) parts);
		}

		public int getSize() {
			if (parts == null) return 1;
			int n = 0;
			for (ObjectListModel<T> p : parts) n += p.getSize();
			return n;
		}

		public T getObject(int row) {
			if (parts == null) return object;
			for (ObjectListModel<T> p : parts) {
				if (row < p.getSize()) return p.getObject(row);
				row -= p.getSize();
			}
			throw new IndexOutOfBoundsException();
		}
	}
}
