// Stand-in for the maker's library class, written from its callers here.
package torn.plug;

import java.util.Collection;

public interface DataSource{
	Collection getFields();

	Object getField(Object id);
}
