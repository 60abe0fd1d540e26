// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.functions;

import javax.swing.event.ChangeListener;

import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSpace;
import torn.omea.gui.models.ResultUnavailableException;

/** A function computed on demand; it fires no change events. */
public abstract class StaticFunction<O, V> implements ObjectFunctionModel<O, V> {
	public StaticFunction(ObjectSpace<?> source, ObjectSpace<?> result) {}

	public abstract V getResult(O object) throws ResultUnavailableException;

	public void addChangeListener(ChangeListener l) {}
	public void removeChangeListener(ChangeListener l) {}
}
