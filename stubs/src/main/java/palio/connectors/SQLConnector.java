// Stand-in for the maker's library class, written from its callers here.
package palio.connectors;

import java.io.Serializable;
import java.util.List;

public class SQLConnector {
	// One page of an SQL query's result, as the server answers it
	public static class QueryResult implements Serializable {
		public final String[] columns;
		public final List<Object[]> rows;
		public final long start;
		public final boolean more;

		public QueryResult(String[] columns, List<Object[]> rows, long start, boolean more) {
			this.columns = columns;
			this.rows = rows;
			this.start = start;
			this.more = more;
		}
	}
}
