// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import javax.swing.event.ChangeListener;

// A control holding a value; listeners hear each change.
public interface AbstractControl{
	void addChangeListener(ChangeListener l);

	void removeChangeListener(ChangeListener l);

	Object getValue();

	void setValue(Object value);
}
