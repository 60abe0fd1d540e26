// Stand-in for the maker's library class, written from its callers here.
package palio.services.modules;

import java.io.Serializable;

public class PalioModuleEntry implements Serializable {
	public final String name, className, version;

	public PalioModuleEntry(String name, String className, String version) {
		this.name = name;
		this.className = className;
		this.version = version;
	}
}
