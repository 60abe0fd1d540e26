// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import palio.connectors.SQLConnector;

import torn.omea.framework.errors.OmeaException;

/**
 * palio.connectors: the SQL connectors of the server options connector.NAME=JDBC URL.
 * "palio.connectors" → name → URL; {name, sql, Long start, Integer count} → one page of the result (an update
 * statement answers its update count); an SQL error goes back as it is.
 */
public class ConnectorsService implements Service {
	public String getName() { return "palio.connectors"; }

	public void serve(ServerCall call) throws Exception {
		Object r = call.listen();
		HashMap<String, String> connectors = new HashMap<>();
		for (String key : call.getServer().optionKeys())
			if (key.startsWith("connector.")) connectors.put(key.substring(10), call.getServer().option(key, null));
		if ("palio.connectors".equals(r)) {
			call.say(connectors);
			return;
		}
		Object[] a = (Object[]) r;
		String url = connectors.get(a[0]);
		if (url == null) throw new OmeaException("No connector named " + a[0]);
		long start = ((Number) a[2]).longValue();
		int count = ((Number) a[3]).intValue();
		try (java.sql.Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			List<Object[]> rows = new ArrayList<>();
			if (!s.execute((String) a[1])) {
				rows.add(new Object[] { s.getUpdateCount() });
				call.say(new SQLConnector.QueryResult(new String[] { "update count" }, rows, 0, false));
				return;
			}
			ResultSet rs = s.getResultSet();
			String[] columns = new String[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < columns.length; i++) columns[i] = rs.getMetaData().getColumnLabel(i + 1);
			for (long i = 0; i < start && rs.next(); i++) ;
			while (rows.size() < count && rs.next()) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++) {
					Object v = rs.getObject(i + 1);
					boolean plain = v == null || v instanceof Number || v instanceof String || v instanceof Boolean || v instanceof java.util.Date;
					row[i] = plain ? v : rs.getString(i + 1);
				}
				rows.add(row);
			}
			call.say(new SQLConnector.QueryResult(columns, rows, start, rs.next()));
		}
	}
}
