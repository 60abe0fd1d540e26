// Stand-in for the maker's library class, written from its callers here.
package torn.gui.form;

public interface FormField{
	Object getId();

	String getLabel();

	Object getValue();
}
