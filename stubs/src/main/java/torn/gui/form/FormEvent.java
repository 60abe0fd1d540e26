// Stand-in for the maker's library class, written from its callers here.
package torn.gui.form;

import java.util.EventObject;

public class FormEvent extends EventObject{
	private final boolean userAction;

	public FormEvent(Form form, boolean userAction){
		super(form);
		this.userAction = userAction;
	}

	// true when the user edited a control, false for setField, importData and clear
	public boolean isUserAction(){
		return userAction;
	}
}
