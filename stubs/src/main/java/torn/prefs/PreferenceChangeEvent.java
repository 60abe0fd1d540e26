// Stand-in for the maker's library class, written from its callers here.
package torn.prefs;

import java.util.EventObject;

public class PreferenceChangeEvent extends EventObject{
	private final String key;

	public PreferenceChangeEvent(Preferences node, String key){
		super(node);
		this.key = key;
	}

	public Preferences getNode(){
		return (Preferences)getSource();
	}

	public String getKey(){
		return key;
	}
}
