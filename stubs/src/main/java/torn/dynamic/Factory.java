// Stand-in for the maker's library class, written from its callers here.
package torn.dynamic;

public interface Factory{
	Object createObject();
}
