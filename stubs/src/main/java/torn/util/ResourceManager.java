// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;

// Asks the pools in order and caches; a missing image becomes a blank 16x16 icon, never null.
public class ResourceManager{
	private static final ArrayList<ResourcePool> pools = new ArrayList<>();
	private static final HashMap<String, ImageIcon> cache = new HashMap<>();

	public static synchronized void addResourcePool(ResourcePool pool){
		pools.add(pool);
		cache.clear();
	}

	public static synchronized ImageIcon getIcon(String name){
		ImageIcon icon = cache.get(name);
		if(icon == null){
			for(int i = 0; i < pools.size() && icon == null; i++)
				icon = pools.get(i).getIcon(name);
			if(icon == null)
				icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
			cache.put(name, icon);
		}
		return icon;
	}
}
