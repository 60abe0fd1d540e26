// Stand-in for the maker's library class, written from its callers here.
package palio.application.util;

public interface ActionLocale {
	String confirmItemDeletion(String name);
	String confirmItemsDeletion();
	String creation();
	String edition();
	String deletion();
}
