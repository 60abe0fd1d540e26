/*
 * Searches object content for a substring entered by the user and lists the matching object ids.
 * search() clears the found set, then checks locally modified items in memory. It then starts an
 * asynchronous query on the "content" attribute reached through each object's "tag" reference. The
 * query monitor adds database hits, skipping modified items that have local content, and then
 * completes or fails the transfer. A list-data listener keeps the status bar in step with the list
 * size. A left double-click on an id goes to the selection delegate.
 */
package solvitix.tools.search;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import solvitix.gui.GenericComponents;
import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.ModificationInfo;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;
import palio.application.util.Messages;

import torn.delegate.SelectionDelegate;
import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryMonitor;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.EventDispatcherQueryMonitor;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.StaticOmeaSetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.util.GenericActionListener;
import torn.util.ResourceManager;

public class ObjectsFinder extends CommonFrame {

	/**
	 * Shared by the in-memory pass and the query callbacks, which both add to it during one
	 * search.
	 */
	private final StaticOmeaSetModel foundObjects;
	private final ListSelector selector;
	private final JList foundObjectsList;
	private final ModificationInfo modificationInfo;
	private final Session context;

	public ObjectsFinder(Session context, ModificationInfo modificationInfo) {
		super(Language.getText("objects.find-frame.title"));
		this.modificationInfo = modificationInfo;
		this.context = context;
		this.foundObjects = new StaticOmeaSetModel(context.palio().context(), "objects");
		this.selector = GenericComponents.createDefaultListSelector(context.palio(), (ObjectSetModel) foundObjects, false);
		// The selector's control is the list itself. The mouse and model listeners below are
		// attached to it.
		this.foundObjectsList = (JList)selector.getControl();
		setupFrame();
		// Runs after setupFrame so that pack sizes the frame from the panels it has already added.
		pack();
		GUIUtils.centerOnScreen(this);
	}

	private void setupFrame() {
		JPanel pane = new JPanel(new BorderLayout());
		pane.add(createSearchPane(), BorderLayout.NORTH);
		pane.add(createListPane(), BorderLayout.CENTER);
		pane.add(createStatusPane(), BorderLayout.SOUTH);
		pane.setBorder(Borders.empty4Pixels);
		setContentPane(pane);
	}

	private JTextField searchInput = new JTextField();
	private JCheckBox caseSensitive = new JCheckBox(Language.getText("objects.find-frame.case-sensitive"));
	private Component createSearchPane() {
		// WHEN_IN_FOCUSED_WINDOW makes Enter start a search wherever focus is in this frame. The
		// same target is also used for the search button.
		searchInput.registerKeyboardAction(new GenericActionListener(this, "search"),
													 KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
													 JComponent.WHEN_IN_FOCUSED_WINDOW);
		JPanel searchPane = GUIUtils.createHorizontalPanel();
		searchPane.add(new JLabel(ResourceManager.getIcon("small/search-in-database.gif")));
		searchPane.add(Utils.createRigidHorizontalStrut(2));
		searchPane.add(searchInput);
		searchPane.add(Utils.createRigidHorizontalStrut(2));
		JButton searchButton = new JButton(Language.getText("objects.find-frame.search"));
		searchPane.add(searchButton);
		searchButton.addActionListener(new GenericActionListener(this, "search"));
		JPanel verticalPane = GUIUtils.createVerticalPanel();
		verticalPane.add(searchPane);
		verticalPane.add(GUIUtils.align(caseSensitive, SwingConstants.WEST));
		return verticalPane;
	}

	private Component createListPane() {
		foundObjectsList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
					Object selected = foundObjectsList.getSelectedValue();
					if (selected instanceof OmeaObjectId) {
						select(selected);
					}
				}
			}
		});
		return selector.getPane();
	}

	private JLabel statusBar = new JLabel();

	private static String formatObjectsFound(int number) {
		return Language.getText("objects.find-frame.objects-found", Integer.toString(number));
	}

	private Component createStatusPane() {
		statusBar.setBorder(new CompoundBorder(new EtchedBorder(), Borders.empty2Pixels));
		// Starts at zero. The listener below replaces this text on every change to the model.
		statusBar.setText(formatObjectsFound(0));
		// Every event type leads to one update that reads the current model size. The text
		// therefore shows the list's actual count whatever kind of change occurred.
		foundObjectsList.getModel().addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				update();
			}

			public void intervalRemoved(ListDataEvent e) {
				update();
			}

			public void contentsChanged(ListDataEvent e) {
				update();
			}

			public void update() {
				statusBar.setText(formatObjectsFound(foundObjectsList.getModel().getSize()));
			}
		});
		return statusBar;
	}

	private void select(Object obj) {
		if (selectionDelegate != null) {
			selectionDelegate.objectSelected(obj);
		}
	}

	private SelectionDelegate selectionDelegate;
	public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
		this.selectionDelegate = selectionDelegate;
	}

	/**
	 * In the case-sensitive check, "Hello" contains "ell" but not "ELL". The other branch
	 * upper-cases both, comparing "HELLO" with "ELL", so it matches.
	 */
	private static boolean checkContent(String content, String filterString, boolean caseSensitive) {
		if (caseSensitive) {
			return content.indexOf(filterString) != -1;
		} else {
			return content.toUpperCase().indexOf(filterString.toUpperCase()) != -1;
		}
	}

	public void search() {
		String filterString = searchInput.getText();
		boolean caseSensitive = this.caseSensitive.isSelected();
		// An empty input is rejected before the found set is touched, so earlier results stay
		// shown.
		if (filterString.length() == 0) {
			Messages.showInfoMessage(this, Language.getText("objects.find-frame.input-anything"));
			searchInput.requestFocus();
			return;
		}

		foundObjects.transferStarted();
		foundObjects.setEmptyContent();

		// Modified items are matched against their local content. Items whose local content is
		// null are skipped here and left to the query.
		final Collection modifiedItems = modificationInfo.getModifiedItems();
		Iterator elements = modifiedItems.iterator();
		while (elements.hasNext()) {
			OmeaObjectId modifiedObjectKey = (OmeaObjectId)elements.next();
			String content = (String)modificationInfo.getItemContent(modifiedObjectKey);
			if (content != null && checkContent(content, filterString, caseSensitive)) {
				foundObjects.addObject(modifiedObjectKey);
			}
		}

		context.palio().context().selectLater(
			Queries.isLike(
				OmeaFunctions.attribute("content", OmeaFunctions.reference(context.palio().pool("objects"), "tag")),
				'%' + filterString + '%',
				caseSensitive
			),
			new EventDispatcherQueryMonitor(
				new QueryMonitor() {
					public void performObject(OmeaObject object) {
						// only the properties changed: the saved text counts
						if (!modifiedItems.contains(object.getId()) || modificationInfo.getItemContent(object.getId()) == null) {
							foundObjects.addObject(object.getId());
						}
					}
					public void queryError(OmeaException error) {
						// The failure and the error itself are passed to the set model, one after
						// the other.
						foundObjects.transferFailed();
						foundObjects.transferError(error);
					}
					public void queryCompleted() {
						foundObjects.transferCompleted();
					}
				}
			)
		);
	}

	/**
	 * Clears the found objects.
	 */
	protected void clear() {
		foundObjects.setEmptyContent();
	}

	/**
	 * Resets case sensitivity only when the frame is shown. The search text and earlier results
	 * are kept.
	 */
	public void setVisible(boolean b) {
		if (b) {
			caseSensitive.setSelected(false);
		}
		super.setVisible(b);
	}
}
