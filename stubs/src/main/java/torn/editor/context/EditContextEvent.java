// Stand-in for the maker's library class, written from its callers here.
package torn.editor.context;

import java.util.EventObject;

// An EditContext notification; the item is null for the "all ..." events.
public class EditContextEvent extends EventObject {
	private final Object item;

	public EditContextEvent(EditContext source, Object item) {
		super(source);
		this.item = item;
	}

	public Object getItem() { return item; }
}
