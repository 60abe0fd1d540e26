// Stand-in for the maker's library class, written from its callers here.
package torn.prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

// A node of a typed preferences tree. Unset keys read as the description's defaults.
public class Preferences{
	private static Preferences global;

	private final NodeDescription description;
	private final Preferences parent;
	final LinkedHashMap<String, Object> values = new LinkedHashMap<>(); // keys put or loaded
	final LinkedHashMap<String, Preferences> children = new LinkedHashMap<>();
	private final List<PreferenceChangeListener> listeners = new CopyOnWriteArrayList<>();
	private final HashMap<String, List<PreferenceChangeListener>> keyListeners = new HashMap<>();
	private final List<HierarchyChangeListener> hierarchyListeners = new CopyOnWriteArrayList<>();
	private boolean modified;

	Preferences(NodeDescription description, Preferences parent){
		this.description = description;
		this.parent = parent;
		for(NodeDescription child : description.getChildren())
			children.put(child.getName(), new Preferences(child, this));
	}

	public static synchronized Preferences getGlobalInstance(){
		if(global == null)
			global = new NodeDescription("", "").createPreferences();
		return global;
	}

	public static synchronized void setGlobalInstance(Preferences preferences){
		global = preferences;
	}

	public NodeDescription getMetaData(){
		return description;
	}

	public String getName(){
		return description.getName();
	}

	// absolute ("/a/b") from the root, else relative to this node; missing nodes are made on demand
	public synchronized Preferences node(String path){
		Preferences node = this;
		if(path.startsWith("/"))
			while(node.parent != null)
				node = node.parent;
		for(String name : path.split("/")){
			if(name.isEmpty())
				continue;
			Preferences child = node.children.get(name);
			if(child == null){
				child = new Preferences(new NodeDescription(name, name), node);
				node.children.put(name, child);
			}
			node = child;
		}
		return node;
	}

	public synchronized Object get(String key){
		return values.containsKey(key) ? values.get(key) : description.getDefault(key);
	}

	public Object get(String key, Object def){
		Object v = get(key);
		return v == null ? def : v;
	}

	public boolean getBoolean(String key, boolean def){
		Object v = get(key);
		if(v instanceof Boolean)
			return ((Boolean)v).booleanValue();
		if(v instanceof String)
			return Boolean.parseBoolean(((String)v).trim());
		return def;
	}

	public int getInt(String key, int def){
		Object v = get(key);
		if(v instanceof Number)
			return ((Number)v).intValue();
		if(v != null)
			try{
				return Integer.parseInt(v.toString().trim());
			}catch(NumberFormatException ex){
				// use the default
			}
		return def;
	}

	public String getString(String key){
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	// fires key, all-key and (here and on the ancestors) hierarchy listeners when the value changes
	public void put(String key, Object value){
		Object old;
		synchronized(this){
			old = get(key);
			values.put(key, value);
			for(Preferences n = this; n != null; n = n.parent)
				n.modified = true;
		}
		if(Objects.equals(old, value))
			return;
		PreferenceChangeEvent e = new PreferenceChangeEvent(this, key);
		for(PreferenceChangeListener l : listeners)
			l.preferenceChange(e);
		List<PreferenceChangeListener> forKey;
		synchronized(keyListeners){
			forKey = keyListeners.containsKey(key) ? new ArrayList<>(keyListeners.get(key)) : List.of();
		}
		for(PreferenceChangeListener l : forKey)
			l.preferenceChange(e);
		for(Preferences n = this; n != null; n = n.parent)
			for(HierarchyChangeListener l : n.hierarchyListeners)
				l.hierarchyChanged(e);
	}

	// copies every value set in source and in its descendants (by name) into this subtree
	public void putTree(Preferences source){
		ArrayList<Object[]> entries = new ArrayList<>();
		ArrayList<Preferences> kids;
		synchronized(source){
			source.values.forEach((k, v) -> entries.add(new Object[]{ k, v }));
			kids = new ArrayList<>(source.children.values());
		}
		for(Object[] e : entries)
			put((String)e[0], e[1]);
		for(Preferences child : kids)
			node(child.getName()).putTree(child);
	}

	public void addPreferenceChangeListener(PreferenceChangeListener l){
		listeners.add(l);
	}

	public void removePreferenceChangeListener(PreferenceChangeListener l){
		listeners.remove(l);
	}

	public void addPreferenceChangeListener(String key, PreferenceChangeListener l){
		synchronized(keyListeners){
			keyListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(l);
		}
	}

	public void removePreferenceChangeListener(String key, PreferenceChangeListener l){
		synchronized(keyListeners){
			List<PreferenceChangeListener> list = keyListeners.get(key);
			if(list != null)
				list.remove(l);
		}
	}

	public void addHierarchyChangeListener(HierarchyChangeListener l){
		hierarchyListeners.add(l);
	}

	public void removeHierarchyChangeListener(HierarchyChangeListener l){
		hierarchyListeners.remove(l);
	}

	// whether anything was put in this subtree since the state was last cleared
	public synchronized boolean getModificationState(){
		return modified;
	}

	// clearing clears the whole subtree
	public synchronized void setModificationState(boolean state){
		modified = state;
		if(!state)
			for(Preferences child : children.values())
				child.setModificationState(false);
	}
}
