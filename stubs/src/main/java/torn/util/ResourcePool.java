// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import javax.swing.ImageIcon;

public interface ResourcePool{
	// the named image, or null when this pool has none
	ImageIcon getIcon(String name);
}
