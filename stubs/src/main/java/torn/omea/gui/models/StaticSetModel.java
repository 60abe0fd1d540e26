// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

/** Set held on the client, filled by hand. */
public class StaticSetModel<T> extends AbstractSetModel<T> {
	public StaticSetModel(ObjectSpace<T> space) { this.space = space; }

	public void addObject(T o) { add(o); }
}
