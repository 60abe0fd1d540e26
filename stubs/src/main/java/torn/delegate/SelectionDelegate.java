// Stand-in for the maker's library class, written from its callers here.
package torn.delegate;

public interface SelectionDelegate{
	void objectSelected(Object object);
}
