/*
 * Describes the "types" object type for a session and builds a tree selector that links types to
 * designer users. Two content models label types: the list model derives title and info from the
 * parent chain, and the tree model adds a "parent" slot that the tree uses for nesting.
 * createSelector watches a user selector and keeps a set of user–type pairs filtered to the
 * selected user. Types found in that set are drawn with a teal folder. Its two menu actions add or
 * remove the pair for the selected user and type in a background transaction. Both do nothing
 * unless a user and a type are selected.
 */
package solvitix.types;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JScrollPane;

import solvitix.gui.MenuFactory;
import solvitix.project.PalioEnvironment;
import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.OmeaType;

import palio.application.gui.CommonTree;
import palio.application.gui.ObjectTransferBorder;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;
import palio.services.designer.PalioMetaData;

import torn.gui.ExtendedAction;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.EditableContextListener;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.OmeaIdFunction;
import torn.omea.framework.functions.Reference;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter2;
import torn.omea.gui.functions.PathFunction;
import torn.omea.gui.models.AccessedSetModel2;
import torn.omea.gui.models.AffinityFeature;
import torn.omea.gui.models.ChoiceFunction;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.SetBasedTreeModel;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.util.Property;
import torn.util.ResourceManager;

public class Types extends OmeaType {
    private final Session session;
	public String type() { return "types"; }
	public Types(Session session) {
        this.session = session;
    }
	public OmeaContext context() { return session.palio().context(); }
	/**
	 * The session's pool for "types" must be a SimplePool, or this cast throws.
	 */
	public SimplePool pool() { return (SimplePool)session.palio().pool(type()); }

	/**
	 * <name ,code>
     */
    private ObjectContentModel<OmeaObjectId> createContentForList() {
        DefaultContentModel<OmeaObjectId> content = new DefaultContentModel<OmeaObjectId>(space());
        OmeaToObjectFunctionConverter2 builder = Functions.converter(space(),context());
        // The title and info are PathFunctions over the "parent" reference, so they depend on the
        // type's ancestors and not only on its own name and code.
        OmeaIdFunction source = OmeaFunctions.self(pool());
        Reference parent = OmeaFunctions.reference("parent",source);
        content.add("icon",PalioEnvironment.icon_folder);
        content.add("title",builder.convert(new PathFunction(source,parent,OmeaFunctions.attribute("name",source))));
        content.add("info",builder.convert(new PathFunction(source,parent,OmeaFunctions.attribute("code",source))));
        content.add("hint",builder.attribute("description"));
        return content;
    }

	private ObjectContentModel<OmeaObjectId> contentForList = null;
	public ObjectContentModel<OmeaObjectId> getContentForList() {
		if (contentForList==null) contentForList = createContentForList();
		return contentForList;
	}

	//-------------------------------------------------------------------
    

	/**
	 * <name,code>
     */
    private DefaultContentModel<OmeaObjectId> createContentForTree() {
        DefaultContentModel<OmeaObjectId> content = new DefaultContentModel<OmeaObjectId>(space());
        OmeaToObjectFunctionConverter2 builder = Functions.converter(space(),context());
        // The "parent" slot is what SetBasedTreeModel reads below to place each type under its
        // parent.
        content.add("parent",builder.convert(OmeaFunctions.reference(pool(),"parent")));
        content.add("icon",PalioEnvironment.icon_folder);
        content.add("title",builder.attribute("name"));
        content.add("info",builder.attribute("code"));
        content.add("hint",builder.attribute("description"));
        return content;
    }

	private ObjectContentModel<OmeaObjectId> contentForTree = null;
	public ObjectContentModel<OmeaObjectId> getContentForTree() {
		if (contentForTree==null) contentForTree = createContentForTree();
		return contentForTree;
	}

	public Selector createSelector(final Selector userSelector) {
		OmeaObjectSetModel items = session.palio().all(type());
        
		//przygotuj treść:
		DefaultContentModel<OmeaObjectId> content = createContentForTree();
        
		//przechowuje zbiór typów dostępnych dla bieżącego użytkownika.
		final SimpleSetModel pairs = new SimpleSetModel(
			context(),
			Queries.none(PalioMetaData.designerUsersTypes())
		);
		// Projects the filtered pairs through their "type" reference, giving the set of types
		// assigned to the current user.
		OmeaObjectSetModel accessedTypes = new AccessedSetModel2(pairs,"type");
    	userSelector.addObjectSelectionListener(new SelectedObjectListener() {
    		public void selectedObjectChanged(Object previous,Object next) {
				OmeaObjectId id = (OmeaObjectId)next;
				// Narrows the pairs to those whose "user" reference is the selected id. Clearing
				// the user selection empties the set again, so every icon returns to the plain
				// folder.
				if (id!=null) pairs.setFilter(Queries.refAccess(pairs.getPool(),"user",id));
				else pairs.setEmptyFilter();
    		}
    	});

		// ikona zależna od tego, czy dany typ znajduje się na liście przydzielonych do wybranego albo przyciągniętego użytkownika
		content.add("icon",
			new ChoiceFunction<OmeaObjectId>(
				new AffinityFeature(accessedTypes),
				PalioEnvironment.icon_folder_teal,
				PalioEnvironment.icon_folder
			)
		);

        //tworzenie widoku
		ObjectTreeModel tree = new SetBasedTreeModel(
			items, 
			content.extractSlot("parent"),
			content.extractSlot("title"),
			Comparators.comparable
		);
		CommonTree jTree = new CommonTree(tree,content);
        // The root is hidden and root handles are shown, so top-level types appear as expandable
        // first-level nodes.
        jTree.setShowsRootHandles(true);
        jTree.setRootVisible(false);
        jTree.setCellRenderer(
			SwingModels.createTreeRenderer(
				content
			)
        );
        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(
			content,
			tree
		);
		final TreeSelector typeSelector = new TreeSelector(
			jTree,
			new ObjectTransferBorder(
				new JScrollPane(jTree),
				allTransfers
			),
			tree,items
		);
		Messages.showTransferErrors(typeSelector.getPane(),allTransfers);
		
		//generuj akcje do menu
		Action action_create = new ExtendedAction(
			Language.getText("designer-users-types.add"), 
			new Property("ShortDescription",Language.getText("designer-users-types.add-description")),
			new Property("MenuItemIcon",ResourceManager.getIcon("small/folder-teal.gif")),
			new Property("SmallIcon",ResourceManager.getIcon("small/folder-teal.gif"))
		) {
			public void actionPerformed(ActionEvent e) {
				// Both a user and a type must be selected; otherwise the action returns without
				// any message.
				final OmeaObjectId user = (OmeaObjectId)userSelector.getSelectedItem();
				if (user==null) return;
				final OmeaObjectId type = (OmeaObjectId)typeSelector.getSelectedItem();
				if (type==null) return;
				// The change runs off the event thread in a monitored process, and errors are
				// shown through executeGUI_anyway.
				new MonitoredBackgroundProcess(
					"Item creation process",false,typeSelector.getPane(),
					Language.getText("designer-users-types.add-please-wait")
				) {
					public void performProcess() {
						// Each run uses its own transaction over the shared context. The error
						// listener is removed in finally so that repeated runs do not pile up
						// listeners.
						TransactionContext context = new TransactionContext(Types.this.context());
						EditableContextListener listener = new EditableContextListener() {
							public void stateChanged(EditableContext context) {}
							public void changesCanceled(EditableContext context) {}
							public void changesCommited(EditableContext context) {}
							public void errorOccured(EditableContext context,OmeaException ex) { Messages.showErrorMessage(ex); }
							public void objectChanged(EditableContext context,OmeaObjectId id) {}
						};
						context.addEditableContextListener(listener);
						try {
							// The pair object's id is derived from the selected user and type ids.
							PairPool.Id id = PalioMetaData.designerUsersTypes().getObjectId(user,type);
							// Cancellation is checked before any change is made, and a cancelled
							// run rolls back with nothing written.
							if (isCanceled()) { context.rollback(); return; }
							// Creates the pair object for this id and makes it permanent, then
							// commits so the assignment is stored.
							context.newTransitoryObject(Queries.is(id)).makePermanent();
							context.commit();
						}
						catch (OmeaException e) {
							// On failure the process is cancelled, the error is shown on the GUI
							// thread, and the transaction is rolled back.
							cancel();
							executeGUI_anyway(
								new Runnable() { public void run() { Messages.showErrorMessage(e); } }
							);
							context.rollback();
							return;
						}
						finally {
							context.removeEditableContextListener(listener);
						}
					}
				}.start();
			}
		};
		Action action_delete = new ExtendedAction(
			Language.getText("designer-users-types.delete"), 
			new Property("ShortDescription",Language.getText("designer-users-types.delete-description")),
			new Property("MenuItemIcon",ResourceManager.getIcon("small/folder.gif")),
			new Property("SmallIcon",ResourceManager.getIcon("small/folder.gif"))
		) {
			// Mirrors the add action's flow. Only the step inside the transaction differs.
			public void actionPerformed(ActionEvent e) {
				final OmeaObjectId user = (OmeaObjectId)userSelector.getSelectedItem();
				if (user==null) return;
				final OmeaObjectId type = (OmeaObjectId)typeSelector.getSelectedItem();
				if (type==null) return;
				new MonitoredBackgroundProcess(
					"Item creation process",false,typeSelector.getPane(),
					Language.getText("designer-users-types.delete-please-wait")
				) {
					public void performProcess() {
						TransactionContext context = new TransactionContext(Types.this.context());
						EditableContextListener listener = new EditableContextListener() {
							public void stateChanged(EditableContext context) {}
							public void changesCanceled(EditableContext context) {}
							public void changesCommited(EditableContext context) {}
							public void errorOccured(EditableContext context,OmeaException ex) { Messages.showErrorMessage(ex); }
							public void objectChanged(EditableContext context,OmeaObjectId id) {}
						};
						context.addEditableContextListener(listener);
						try {
							PairPool.Id id = PalioMetaData.designerUsersTypes().getObjectId(user,type);
							if (isCanceled()) { context.rollback(); return; }
							// Turning the existing pair object transitory removes the assignment
							// when the transaction commits.
							context.getEditable(id).makeTransitory();
							context.commit();
						}
						catch (OmeaException e) {
							cancel();
							executeGUI_anyway(
								new Runnable() { public void run() { Messages.showErrorMessage(e); } }
							);
							context.rollback();
							return;
						}
						finally {
							context.removeEditableContextListener(listener);
						}
					}
				}.start();
			}
		};
		
		//ponadmenuj
		return MenuFactory.appendSmallTopMenu(
			typeSelector,
			Language.getText("designer-users-types.title"),
			new Object[] {
				action_create,
				action_delete
			},
			new Object[] {
				ActionBuilder.defaultRefreshAction(items)
			}
		);
	}
}
