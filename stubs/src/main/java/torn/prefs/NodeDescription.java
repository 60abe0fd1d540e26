// Stand-in for the maker's library class, written from its callers here.
package torn.prefs;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

// Schema of a preferences node: name, title, typed keys with defaults, ordered children.
public class NodeDescription{
	private final String name, title;
	private final LinkedHashMap<String, Class> types = new LinkedHashMap<>();
	private final LinkedHashMap<String, Object> defaults = new LinkedHashMap<>();
	private final LinkedHashMap<String, NodeDescription> children = new LinkedHashMap<>();

	NodeDescription(String name, String title){
		this.name = name;
		this.title = title;
	}

	void addKey(String key, Class type, Object def){
		types.put(key, type);
		defaults.put(key, def);
	}

	void addChild(NodeDescription child){
		children.put(child.name, child);
	}

	public String getName(){
		return name;
	}

	public String getTitle(){
		return title;
	}

	public Collection<String> getKeys(){
		return Collections.unmodifiableSet(types.keySet());
	}

	public Collection<NodeDescription> getChildren(){
		return Collections.unmodifiableCollection(children.values());
	}

	NodeDescription getChild(String name){
		return children.get(name);
	}

	Class getType(String key){
		return types.get(key);
	}

	Object getDefault(String key){
		return defaults.get(key);
	}

	// a fresh tree holding the defaults, whose nodes share these descriptions
	public Preferences createPreferences(){
		return new Preferences(this, null);
	}
}
