// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import torn.omea.gui.models.ChangeSource;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.lists.ObjectListModel;

/**
 * Swing adapters of the object models. The adapters keep a snapshot of the rows, updated (on the Swing thread) when
 * the model changes, and repaint when a content changes. Renderers draw icon + title (+ info greyed), hint as tooltip.
 */
public class SwingModels {
	private static final Object LOADING = new Object();
	private static int updating;

	/** True while an adapter here tells Swing of a model change (selectors then keep their item). */
	public static boolean isUpdating() { return updating > 0; }

	private static void fire(Runnable r) {
		updating++;
		try {
			r.run();
		} finally {
			updating--;
		}
	}

	// renderers

	public static ListCellRenderer createListRenderer(ObjectContentModel... contents) {
		return new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object v, int index, boolean selected, boolean focus) {
				super.getListCellRendererComponent(list, v, index, selected, focus);
				present(this, contents, v);
				return this;
			}
		};
	}

	public static TreeCellRenderer createTreeRenderer(ObjectContentModel... contents) {
		return new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object v, boolean selected, boolean expanded, boolean leaf, int row, boolean focus) {
				super.getTreeCellRendererComponent(tree, v, selected, expanded, leaf, row, focus);
				if (tree.getClientProperty(SwingModels.class) == null) {
					tree.putClientProperty(SwingModels.class, Boolean.TRUE);
					ToolTipManager.sharedInstance().registerComponent(tree);
				}
				present(this, contents, v);
				return this;
			}
		};
	}

	public static TableCellRenderer createTableRenderer(ObjectContentModel... contents) {
		return new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object v, boolean selected, boolean focus, int row, int column) {
				super.getTableCellRendererComponent(table, v, selected, focus, row, column);
				setIcon(null);
				present(this, contents, v);
				return this;
			}
		};
	}

	/** Draws v with the first content model whose space contains it. */
	public static void present(JLabel label, ObjectContentModel[] contents, Object v) {
		label.setToolTipText(null);
		for (ObjectContentModel c : contents) {
			if (c == null || !c.getSpace().contains(v)) continue;
			Object icon = slot(c, "icon", v), flag = slot(c, "flag", v), hint = slot(c, "hint", v);
			String title = text(slot(c, "title", v)), info = text(slot(c, "info", v));
			label.setText(info.isEmpty() ? title : "<html>" + escape(title) + " <font color=gray>" + escape(info) + "</font></html>");
			Icon i = icon instanceof Icon ? (Icon) icon : null, f = flag instanceof Icon ? (Icon) flag : null;
			label.setIcon(i == null ? f : f == null ? i : new PairIcon(i, f));
			String h = text(hint);
			label.setToolTipText(h.isEmpty() ? null : h);
			return;
		}
	}

	private static Object slot(ObjectContentModel c, String slot, Object v) {
		try {
			return c.extractSlot(slot).getResult(v);
		} catch (ResultUnavailableException e) {
			return LOADING;
		}
	}

	private static String text(Object o) { return o == LOADING ? "..." : o == null ? "" : o.toString(); }

	private static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	private static class PairIcon implements Icon {
		private final Icon a, b;

		PairIcon(Icon a, Icon b) {
			this.a = a;
			this.b = b;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			a.paintIcon(c, g, x, y + (getIconHeight() - a.getIconHeight()) / 2);
			b.paintIcon(c, g, x + a.getIconWidth() + 1, y + (getIconHeight() - b.getIconHeight()) / 2);
		}

		public int getIconWidth() { return a.getIconWidth() + 1 + b.getIconWidth(); }
		public int getIconHeight() { return Math.max(a.getIconHeight(), b.getIconHeight()); }
	}

	// lists and tables

	private static Object[] rows(ObjectListModel list) {
		Object[] rows = new Object[list.getSize()];
		for (int i = 0; i < rows.length; i++) rows[i] = list.getObject(i);
		return rows;
	}

	/** Elements are the objects themselves; content is a content model or a function whose changes repaint. */
	public static ListModel createList(ObjectListModel list, ChangeSource content) {
		return new AbstractListModel<Object>() {
			private Object[] rows = rows(list);

			{
				list.addChangeListener(e -> {
					Object[] n = rows(list);
					if (Arrays.equals(n, rows)) return;
					int o = rows.length, common = Math.min(o, n.length);
					rows = n;
					fire(() -> {
						if (o > n.length) fireIntervalRemoved(this, n.length, o - 1);
						if (n.length > o) fireIntervalAdded(this, o, n.length - 1);
						if (common > 0) fireContentsChanged(this, 0, common - 1);
					});
				});
				if (content != null) content.addChangeListener(e -> {
					if (rows.length > 0) fire(() -> fireContentsChanged(this, 0, rows.length - 1));
				});
			}

			public int getSize() { return rows.length; }
			public Object getElementAt(int i) { return rows[i]; }
		};
	}

	/** Rows are the list's objects, columns the configured slots of the content (a value not loaded yet is null). */
	public static TableModel createSortableTable(ObjectListModel list, ObjectContentModel content, ColumnsConfiguration columns) {
		return new ObjectTableModel(list, content, columns);
	}

	public static class ObjectTableModel extends AbstractTableModel {
		private final ColumnsConfiguration columns;
		private final ObjectFunctionModel[] slots;
		private Object[] rows;

		ObjectTableModel(ObjectListModel list, ObjectContentModel content, ColumnsConfiguration columns) {
			this.columns = columns;
			this.slots = new ObjectFunctionModel[columns.getColumns().length];
			for (int i = 0; i < slots.length; i++) slots[i] = content.extractSlot(columns.getColumns()[i].slot);
			this.rows = rows(list);
			list.addChangeListener(e -> {
				Object[] n = rows(list);
				if (Arrays.equals(n, rows)) return;
				int o = rows.length, common = Math.min(o, n.length);
				rows = n;
				fire(() -> {
					if (o > n.length) fireTableRowsDeleted(n.length, o - 1);
					if (n.length > o) fireTableRowsInserted(o, n.length - 1);
					if (common > 0) fireTableRowsUpdated(0, common - 1);
				});
			});
			content.addChangeListener(e -> {
				if (rows.length > 0) fire(() -> fireTableRowsUpdated(0, rows.length - 1));
			});
		}

		public ColumnsConfiguration getColumns() { return columns; }
		public Object getObject(int row) { return rows[row]; }
		public int getRowCount() { return rows.length; }
		public int getColumnCount() { return slots.length; }
		public String getColumnName(int c) { return columns.getColumns()[c].title; }

		public Object getValueAt(int r, int c) {
			try {
				return slots[c].getResult(rows[r]);
			} catch (ResultUnavailableException e) {
				return null;
			}
		}
	}

	// trees

	/** The nodes are the objects themselves, under an invisible root; contents' changes repaint. */
	public static TreeModel createTree(ObjectTreeModel tree, ChangeSource... contents) { return new ObjectTreeAdapter(tree, contents); }

	private static class ObjectTreeAdapter implements TreeModel {
		private final Object root = new Object() {
			public String toString() { return ""; }
		};
		private final ObjectTreeModel tree;
		private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();
		private Map<Object, List<Object>> kids = new HashMap<>();
		private Map<Object, Object> parents = new HashMap<>();

		ObjectTreeAdapter(ObjectTreeModel tree, ChangeSource... contents) {
			this.tree = tree;
			build(null, root, kids, parents);
			tree.addChangeListener(e -> update());
			for (ChangeSource c : contents) if (c != null) c.addChangeListener(e -> repaint());
		}

		public Object getRoot() { return root; }
		public Object getChild(Object p, int i) { return kids(p).get(i); }
		public int getChildCount(Object p) { return kids(p).size(); }
		public boolean isLeaf(Object n) { return n != root && kids(n).isEmpty(); }
		public int getIndexOfChild(Object p, Object c) { return kids(p).indexOf(c); }
		public void valueForPathChanged(TreePath path, Object v) {}
		public void addTreeModelListener(TreeModelListener l) { listeners.add(l); }
		public void removeTreeModelListener(TreeModelListener l) { listeners.remove(l); }

		private List<Object> kids(Object p) { return kids.getOrDefault(p, List.of()); }

		private TreePath pathTo(Object o) {
			LinkedList<Object> l = new LinkedList<>();
			for (Object x = o; x != root; x = parents.get(x)) l.addFirst(x);
			l.addFirst(root);
			return new TreePath(l.toArray());
		}

		private void build(Object node, Object key, Map<Object, List<Object>> k, Map<Object, Object> p) {
			List<Object> c = new ArrayList<>(tree.getChildren(node));
			c.removeIf(x -> x == null || p.containsKey(x));
			k.put(key, c);
			for (Object x : c) p.put(x, key);
			for (Object x : c) build(x, x, k, p);
		}

		/** Tells the changes parent by parent (removed, inserted; a reordering or a move rebuilds). */
		private void update() {
			Map<Object, List<Object>> nk = new HashMap<>();
			Map<Object, Object> np = new HashMap<>();
			build(null, root, nk, np);
			if (nk.equals(kids)) return;
			Map<Object, List<Object>> old = kids;
			boolean moved = false;
			for (Map.Entry<Object, Object> e : np.entrySet()) {
				Object p = parents.get(e.getKey());
				moved |= p != null && p != e.getValue() && !p.equals(e.getValue());
			}
			parents = np;
			if (moved) {
				kids = nk;
				notify(3, new TreeModelEvent(this, new TreePath(root)));
				return;
			}
			kids = new HashMap<>(old);
			for (Object n : nk.keySet()) kids.putIfAbsent(n, nk.get(n));
			for (Object p : nk.keySet()) {
				List<Object> o = old.get(p), n = nk.get(p);
				if (o == null || o.equals(n)) continue;
				List<Object> kept = new ArrayList<>(o), order = new ArrayList<>(n);
				kept.retainAll(n);
				order.retainAll(o);
				TreePath path = pathTo(p);
				if (!kept.equals(order)) {
					kids.put(p, n);
					notify(3, new TreeModelEvent(this, path));
					continue;
				}
				if (kept.size() < o.size()) {
					kids.put(p, kept);
					notify(2, event(path, o, n, false));
				}
				if (n.size() > kept.size()) {
					kids.put(p, n);
					notify(1, event(path, n, o, false));
				}
			}
			kids = nk;
		}

		/** The nodes of list that are not in other, with their indices. */
		private TreeModelEvent event(TreePath path, List<Object> list, List<Object> other, boolean all) {
			List<Object> nodes = new ArrayList<>();
			List<Integer> idx = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				if (all || !other.contains(list.get(i))) {
					nodes.add(list.get(i));
					idx.add(i);
				}
			}
			return new TreeModelEvent(this, path, idx.stream().mapToInt(Integer::intValue).toArray(), nodes.toArray());
		}

		private void repaint() {
			for (Map.Entry<Object, List<Object>> e : kids.entrySet()) {
				if (!e.getValue().isEmpty()) notify(0, event(pathTo(e.getKey()), e.getValue(), null, true));
			}
		}

		private void notify(int type, TreeModelEvent e) {
			fire(() -> {
				for (TreeModelListener l : listeners) {
					if (type == 0) l.treeNodesChanged(e);
					else if (type == 1) l.treeNodesInserted(e);
					else if (type == 2) l.treeNodesRemoved(e);
					else l.treeStructureChanged(e);
				}
			});
		}
	}
}
