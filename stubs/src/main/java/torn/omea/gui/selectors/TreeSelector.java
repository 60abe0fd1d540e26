// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.selectors;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTreeModel;

/** Selector over a JTree whose nodes are the objects (SwingModels.createTree), under a hidden root. */
public class TreeSelector extends AbstractSelector {
	private final JTree tree;

	public TreeSelector(JTree tree, Component pane, ObjectTreeModel model, ObjectSetModel set) {
		super(tree, pane, set);
		this.tree = tree;
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(e -> selectionChanged());
		tree.getModel().addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {}
			public void treeNodesInserted(TreeModelEvent e) { modelChanged(); }
			public void treeNodesRemoved(TreeModelEvent e) { modelChanged(); }
			public void treeStructureChanged(TreeModelEvent e) { modelChanged(); }
		});
		modelChanged();
	}

	public JTree getControl() { return tree; }

	protected Object lead() { return node(tree.getSelectionPath()); }

	private Object node(TreePath p) {
		return p == null || p.getPathCount() < 2 ? NONE : p.getLastPathComponent();
	}

	protected Object first() {
		TreeModel m = tree.getModel();
		return m.getChildCount(m.getRoot()) > 0 ? m.getChild(m.getRoot(), 0) : NONE;
	}

	protected boolean select(Object o) {
		if (o == NONE) {
			tree.clearSelection();
			return true;
		}
		TreePath p = find(new TreePath(tree.getModel().getRoot()), o);
		if (p == null) return false;
		tree.setSelectionPath(p);
		tree.scrollPathToVisible(p);
		return true;
	}

	private TreePath find(TreePath path, Object o) {
		TreeModel m = tree.getModel();
		Object node = path.getLastPathComponent();
		for (int i = 0; i < m.getChildCount(node); i++) {
			TreePath p = path.pathByAddingChild(m.getChild(node, i));
			if (Objects.equals(p.getLastPathComponent(), o)) return p;
			if ((p = find(p, o)) != null) return p;
		}
		return null;
	}

	public Collection getSelectedItems() {
		List<Object> items = new ArrayList<>();
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null) for (TreePath p : paths) if (node(p) != NONE) items.add(node(p));
		return items;
	}
}
