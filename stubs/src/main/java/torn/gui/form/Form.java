// Stand-in for the maker's library class, written from its callers here.
package torn.gui.form;

import javax.swing.JComponent;

import torn.plug.DataSource;
import torn.plug.DataStore;

// Keyed field values shown in a pane.
public interface Form extends DataStore{
	JComponent getPane();

	void setEnabled(boolean enabled);

	void addFormListener(FormListener l);

	// every field to null
	void clear();

	// the source's values of the fields this form has
	void importData(DataSource source);

	// runs every field's validators; the first failure is thrown
	void validateFields() throws FieldValidationException;
}
