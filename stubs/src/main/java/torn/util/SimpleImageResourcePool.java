// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import java.net.URL;

import javax.swing.ImageIcon;

// Images under basePath on a class loader.
public class SimpleImageResourcePool implements ResourcePool{
	private final ClassLoader loader;
	private final String basePath;

	public SimpleImageResourcePool(ClassLoader loader, String basePath){
		this.loader = loader;
		String path = basePath.startsWith("/") ? basePath.substring(1) : basePath;
		this.basePath = path.endsWith("/") || path.isEmpty() ? path : path + "/";
	}

	public ImageIcon getIcon(String name){
		URL url = loader.getResource(basePath + (name.startsWith("/") ? name.substring(1) : name));
		if(url == null)
			return null;
		ImageIcon icon = new ImageIcon(url);
		return icon.getIconWidth() > 0 && icon.getIconHeight() > 0 ? icon : null;
	}
}
