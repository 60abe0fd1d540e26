/*
 * Shows a list of object ids from the "objects" pool in its own frame. The caller fills the list
 * through setContent, which replaces the contents of the backing set model. The list model is
 * built over that set with a key-function bridge and the comparable comparator. A left
 * double-click on an entry that is an OmeaObjectId is passed to the selection delegate, if one has
 * been set.
 */
package solvitix.tools.relgraph;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.gui.CommonList;

import torn.delegate.SelectionDelegate;
import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.OmeaToFunctionBridge;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.StaticOmeaSetModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.swing.SwingModels;

public class ObjectsListFrame extends CommonFrame {

	/**
	 * Backing set for the list. The list model reads from it, so setContent is the only way
	 * entries change.
	 */
	private final StaticOmeaSetModel objects;
	private final JList objectsList;

	/**
	 * Uses the localized default title, then ties this frame to the given parent frame after
	 * construction.
	 */
	public ObjectsListFrame(Session context, Frame frame) {
		this(context, Language.getText("objects.list-frame-title"));
		setParentFrameFromComponent(frame);
	}

	public ObjectsListFrame(Session context, String title) {
		super(title);
		objects = new StaticOmeaSetModel(context.palio().context(), "objects");
		// The bridge applies the "objects" pool's key function to members of the set. The same
		// bridge instance is passed both to the list model and to the Swing list factory, so both
		// use the same key.
		OmeaToFunctionBridge keyFunction = new OmeaToFunctionBridge((ObjectSetModel) objects, context.palio().context(), OmeaFunctions.key(context.palio().context().getMetaData().getPool("objects")));
		objectsList = new CommonList(SwingModels.createList((ObjectListModel) new SetBasedListModel((ObjectSetModel) objects, (ObjectFunctionModel) keyFunction, Comparators.comparable), keyFunction));
		// Must run after objectsList is assigned, because createListPane attaches its mouse
		// listener to that field.
		setupFrame();
	}

	/**
	 * Replaces the whole set rather than adding to it. The list follows through its model built
	 * over this set.
	 */
	public void setContent(Collection items) {
		objects.setContent(items);
	}

	private void setupFrame() {
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(createListPane(), BorderLayout.CENTER);
		setContentPane(pane);
	}

	private Component createListPane() {
		// getSelectedValue gives null when nothing is selected, so the instanceof test makes such
		// double-clicks do nothing.
		objectsList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
					Object selected = objectsList.getSelectedValue();
					if (selected instanceof OmeaObjectId) {
						select(selected);
					}
				}
			}
		});
		JScrollPane scroll = new JScrollPane(objectsList);
		return GUIUtils.borderComponent(scroll, 2, 0, 2, 0);
	}

	/**
	 * Does nothing until a delegate has been set.
	 */
	private void select(Object obj) {
		if (selectionDelegate != null) {
			selectionDelegate.objectSelected(obj);
		}
	}

	/**
	 * Null by default. Setting it to null again turns off forwarding of double-clicks.
	 */
	private SelectionDelegate selectionDelegate;
	public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
		this.selectionDelegate = selectionDelegate;
	}
}
