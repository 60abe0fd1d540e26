// Stand-in for the maker's library class, written from its callers here.
package torn.util;

public interface Disposable{
	void dispose();
}
