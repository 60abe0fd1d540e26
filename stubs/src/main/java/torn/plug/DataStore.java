// Stand-in for the maker's library class, written from its callers here.
package torn.plug;

public interface DataStore extends DataSource{
	void setField(Object id, Object value);
}
