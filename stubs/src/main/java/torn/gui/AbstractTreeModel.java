// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

// TreeModel base keeping the listener list.
public abstract class AbstractTreeModel implements TreeModel{
	private final CopyOnWriteArrayList<TreeModelListener> listeners = new CopyOnWriteArrayList<>();

	public void addTreeModelListener(TreeModelListener l){
		listeners.add(l);
	}

	public void removeTreeModelListener(TreeModelListener l){
		listeners.remove(l);
	}

	public void valueForPathChanged(TreePath path, Object newValue){
	}

	protected void fireTreeStructureChanged(TreePath path){
		TreeModelEvent e = new TreeModelEvent(this, path);
		for(TreeModelListener l : listeners)
			l.treeStructureChanged(e);
	}
}
