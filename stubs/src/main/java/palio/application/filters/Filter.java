// Stand-in for the maker's library class, written from its callers here.
package palio.application.filters;

import java.awt.Component;

import javax.swing.event.ChangeListener;

import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;

// One criterion over a pool; getQuery gives the query for the pane's current state
public interface Filter {
	OmeaPool getPool();
	Query getQuery();
	String getTitle();
	Component getPane();
	void clear();
	void addChangeListener(ChangeListener l);
	void removeChangeListener(ChangeListener l);
}
