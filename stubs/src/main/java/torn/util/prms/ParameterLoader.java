// Stand-in for the maker's library class, written from its callers here.
package torn.util.prms;

public interface ParameterLoader{
	// the value this loader has for name (typed by its definitions), or null
	Object load(String name);

	// the definition's default for name, or null
	Object getDefault(String name);
}
