// Stand-in for the maker's library class, written from its callers here.
package torn.gui.input;

import java.awt.Component;

public interface InputElement{
	Component getComponent();

	Object getValue();

	void setValue(Object value);
}
