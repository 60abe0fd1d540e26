// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.models;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.event.ChangeListener;

import torn.omea.gui.models.AbstractModel;
import torn.omea.gui.models.ChangeSource;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSpace;
import torn.omea.gui.models.ResultUnavailableException;

/** Slot name -> function for the objects of a space; changes and transfers of the slot functions are its own. */
public class DefaultContentModel<T> extends AbstractModel implements ObjectContentModel<T> {
	private final ObjectSpace<T> space;
	private final Map<String, ObjectFunctionModel> slots = new ConcurrentHashMap<>();

	public DefaultContentModel(ObjectSpace<T> space) { this.space = space; }

	public ObjectSpace<T> getSpace() { return space; }

	public void add(String slot, ObjectFunctionModel<?, ?> f) {
		slots.put(slot, f);
		dependOn(f);
		fireChanged();
	}

	public <V> ObjectFunctionModel<T, V> extractSlot(final String slot) {
		return new ObjectFunctionModel<T, V>() {
			public V getResult(T o) throws ResultUnavailableException {
				ObjectFunctionModel f = slots.get(slot);
				return f == null ? null : (V) f.getResult(o);
			}
			public void addChangeListener(ChangeListener l) { source().addChangeListener(l); }
			public void removeChangeListener(ChangeListener l) { source().removeChangeListener(l); }
			// the slot's own function, so that a slot built on another slot does not follow itself
			private ChangeSource source() {
				ObjectFunctionModel f = slots.get(slot);
				return f != null ? f : DefaultContentModel.this;
			}
		};
	}
}
