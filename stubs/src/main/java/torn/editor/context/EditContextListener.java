// Stand-in for the maker's library class, written from its callers here.
package torn.editor.context;

import java.util.EventListener;

public interface EditContextListener extends EventListener {
	void allChangesRevoked(EditContextEvent e);
	void allChangesSaved(EditContextEvent e);
	void allItemsReloaded(EditContextEvent e);
	void changesRevoked(EditContextEvent e);
	void changesSaved(EditContextEvent e);
	void itemDeleted(EditContextEvent e);
	void itemReloaded(EditContextEvent e);
	void itemModified(EditContextEvent e);
}
