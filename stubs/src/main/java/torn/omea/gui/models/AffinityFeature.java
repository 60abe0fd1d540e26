// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import javax.swing.event.ChangeListener;

/** x -> whether the set contains x; changes with the set. */
public class AffinityFeature implements ObjectFunctionModel<Object, Boolean> {
	private final ObjectSetModel set;

	public AffinityFeature(ObjectSetModel set) { this.set = set; }

	public Boolean getResult(Object o) { return set.containsObject(o); }
	public void addChangeListener(ChangeListener l) { set.addChangeListener(l); }
	public void removeChangeListener(ChangeListener l) { set.removeChangeListener(l); }
}
