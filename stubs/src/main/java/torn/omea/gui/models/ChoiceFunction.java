// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

import javax.swing.event.ChangeListener;

/** TRUE.equals(cond(x)) ? ifTrue(x) : ifFalse(x). */
public class ChoiceFunction<T> implements ObjectFunctionModel<T, Object> {
	private final ObjectFunctionModel[] fs;

	public ChoiceFunction(ObjectFunctionModel cond, ObjectFunctionModel ifTrue, ObjectFunctionModel ifFalse) {
		fs = new ObjectFunctionModel[] { cond, ifTrue, ifFalse };
	}

	public Object getResult(T o) throws ResultUnavailableException {
		return fs[Boolean.TRUE.equals(fs[0].getResult(o)) ? 1 : 2].getResult(o);
	}

	public void addChangeListener(ChangeListener l) { for (ObjectFunctionModel f : fs) f.addChangeListener(l); }
	public void removeChangeListener(ChangeListener l) { for (ObjectFunctionModel f : fs) f.removeChangeListener(l); }
}
