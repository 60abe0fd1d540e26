// Stand-in for the maker's library class, written from its callers here.
package torn.editor.context;

// One view of one content type of an item; registered with an EditContext, which loads and stores its content.
public abstract class AbstractEditor {
	EditContext context;

	public abstract String getContentType();

	public abstract Object getEditedItem();

	public abstract Object getContent();

	public abstract void clearContent();

	public abstract void setContent(Object itemID, Object newContent);

	// Tells the context that the content of getEditedItem() was changed by the user.
	protected void fireContentChanged() {
		if (context != null) context.contentChanged(this);
	}
}
