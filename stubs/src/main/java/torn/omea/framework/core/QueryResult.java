// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.core;

import java.util.Iterator;

public interface QueryResult {
	boolean hasNext();
	OmeaObject next();

	static QueryResult of(Iterable<? extends OmeaObject> objects) {
		Iterator<? extends OmeaObject> i = objects.iterator();
		return new QueryResult() {
			public boolean hasNext() { return i.hasNext(); }
			public OmeaObject next() { return i.next(); }
		};
	}
}
