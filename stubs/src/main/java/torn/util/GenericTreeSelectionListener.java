// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import torn.dynamic.MethodInvocation;

// Calls target.methodName() on every selection change.
public class GenericTreeSelectionListener implements TreeSelectionListener{
	private final MethodInvocation invocation;

	public GenericTreeSelectionListener(Object target, String methodName){
		invocation = new MethodInvocation(target, methodName);
	}

	public void valueChanged(TreeSelectionEvent e){
		invocation.invoke();
	}
}
