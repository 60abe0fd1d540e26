// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import java.util.Objects;

import torn.omea.framework.models.DefaultContentModel;

/** Presentation of exactly one object (null allowed) with constant slot values. */
public class SingletonPresentation<T> extends DefaultContentModel<T> {
	public SingletonPresentation(T object) { super(o -> Objects.equals(o, object)); }

	public void add(String slot, Object constant) { add(slot, new FixedFunction<>(constant, null)); }
}
