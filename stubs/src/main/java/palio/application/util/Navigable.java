// Stand-in for the maker's library class, written from its callers here.
package palio.application.util;

public interface Navigable {
	void showItem(Object item);
}
