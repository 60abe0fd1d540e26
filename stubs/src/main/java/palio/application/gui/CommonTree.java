// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.swing.SwingModels;

public class CommonTree extends JTree {
	public CommonTree(TreeModel model) {
		super(model);
	}

	// The objects of the model under a hidden root, drawn by the content's renderer
	public CommonTree(ObjectTreeModel tree, ObjectContentModel content) {
		super(SwingModels.createTree(tree, content));
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(SwingModels.createTreeRenderer(content));
	}
}
