// Stand-in for the maker's library class, written from its callers here.
package torn.prefs;

// Told of every change in the node it listens to or below it.
public interface HierarchyChangeListener{
	void hierarchyChanged(PreferenceChangeEvent e);
}
