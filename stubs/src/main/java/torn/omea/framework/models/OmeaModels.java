// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.models;

import java.util.Arrays;

import torn.omea.gui.models.AbstractModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.StaticOmeaSetModel;

public class OmeaModels {
	/** Busy while any part is; the first part's error. */
	public static ObjectTransferModel compoundTransferModels(ObjectTransferModel... parts) {
		return new AbstractModel() {{ dependOn((Object[]) parts); }};
	}

	public static void setContent(StaticOmeaSetModel set, Object[] items) { set.setContent(Arrays.asList(items)); }
}
