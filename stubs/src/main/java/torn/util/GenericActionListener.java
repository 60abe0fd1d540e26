// Stand-in for the maker's library class, written from its callers here.
package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torn.dynamic.MethodInvocation;

// Calls target.methodName() on every action.
public class GenericActionListener implements ActionListener{
	private final MethodInvocation invocation;

	public GenericActionListener(Object target, String methodName){
		invocation = new MethodInvocation(target, methodName);
	}

	public void actionPerformed(ActionEvent e){
		invocation.invoke();
	}
}
