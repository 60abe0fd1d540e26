// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import javax.swing.event.ChangeListener;

/** A constant value. */
public class FixedFunction<V> implements ObjectFunctionModel<Object, V> {
	private final V value;

	public FixedFunction(V value, ObjectSpace<?> resultSpace) { this.value = value; }

	public V getResult(Object o) { return value; }
	public void addChangeListener(ChangeListener l) {}
	public void removeChangeListener(ChangeListener l) {}
}
