// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

// A view of a tree model with every node's children sorted by toString (case-insensitive).
public class TreeSorter extends AbstractTreeModel{
	private final TreeModel model;
	private final HashMap<Object, List> sorted = new HashMap<>();

	public TreeSorter(TreeModel model){
		this.model = model;
		model.addTreeModelListener(new TreeModelListener(){
			public void treeNodesChanged(TreeModelEvent e){
				changed(e);
			}

			public void treeNodesInserted(TreeModelEvent e){
				changed(e);
			}

			public void treeNodesRemoved(TreeModelEvent e){
				changed(e);
			}

			public void treeStructureChanged(TreeModelEvent e){
				changed(e);
			}
		});
	}

	private void changed(TreeModelEvent e){
		sorted.clear();
		fireTreeStructureChanged(e.getTreePath() != null ? e.getTreePath() : new TreePath(getRoot()));
	}

	private List children(Object parent){
		List list = sorted.get(parent);
		if(list == null){
			int n = model.getChildCount(parent);
			list = new ArrayList(n);
			for(int i = 0; i < n; i++)
				list.add(model.getChild(parent, i));
			list.sort((a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
			sorted.put(parent, list);
		}
		return list;
	}

	public Object getRoot(){
		return model.getRoot();
	}

	public Object getChild(Object parent, int index){
		return children(parent).get(index);
	}

	public int getChildCount(Object parent){
		return model.isLeaf(parent) ? 0 : children(parent).size();
	}

	public boolean isLeaf(Object node){
		return model.isLeaf(node);
	}

	public int getIndexOfChild(Object parent, Object child){
		return parent == null || child == null ? -1 : children(parent).indexOf(child);
	}

	public void valueForPathChanged(TreePath path, Object newValue){
		model.valueForPathChanged(path, newValue);
	}
}
