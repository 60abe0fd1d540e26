// Stand-in for the maker's library class, written from its callers here.
package torn.prefs;

public interface PreferenceChangeListener{
	void preferenceChange(PreferenceChangeEvent e);
}
