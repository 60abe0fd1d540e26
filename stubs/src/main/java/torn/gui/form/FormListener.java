// Stand-in for the maker's library class, written from its callers here.
package torn.gui.form;

public interface FormListener{
	void fieldAdded(FormEvent e);

	void dataChanged(FormEvent e);
}
