// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.awt.event.ActionEvent;

import torn.util.Function;
import torn.util.Property;

// An action calling its function with no arguments.
public class GenericAction extends ExtendedAction{
	private final Function function;

	public GenericAction(String name, Function function){
		super(name);
		this.function = function;
	}

	public GenericAction(String name, Property p1, Function function){
		super(name, p1);
		this.function = function;
	}

	public GenericAction(String name, Property p1, Property p2, Function function){
		super(name, p1, p2);
		this.function = function;
	}

	public GenericAction(String name, Property p1, Property p2, Property p3, Function function){
		super(name, p1, p2, p3);
		this.function = function;
	}

	public void actionPerformed(ActionEvent e){
		function.call(new Object[0]);
	}
}
