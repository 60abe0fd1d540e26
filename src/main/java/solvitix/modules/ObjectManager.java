/*
 * Builds the objects module. A type selector filters the table of objects, and the selected object
 * opens in a source editor and a properties editor that share one edit context holding the unsaved
 * changes of each object. A new type selection, a type-tree change or a change of the subtypes
 * preference all refilter the table through showObjectsOfSelectedType. Selection changes and
 * edit-context modification changes both rerun updateActions, so the save and revoke actions
 * follow the selected item and the list of modified items. Saving validates each item's edited
 * properties with a fresh attributes form before the edit context stores it, and the finder and
 * the static relationship tools reopen picked objects through the shared opener delegate.
 */
package solvitix.modules;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.editor.ObjectContentEditor;
import solvitix.editor.features.BrowseObjectByCode;
import solvitix.gui.GenericComponents;
import solvitix.main.Module;
import solvitix.modules.functions.FunctionInfo;
import solvitix.modules.functions.FunctionManager;
import solvitix.modules.object.EditorHistoryFeature;
import solvitix.modules.object.FavoriteObjectsFastAccess;
import solvitix.modules.object.ModifiedObjectsFastAccess;
import solvitix.modules.object.ObjectEditContext;
import solvitix.modules.object.ObjectModificationRendering;
import solvitix.modules.object.ObjectPropertiesEditor;
import solvitix.parts.FunctionParts;
import solvitix.parts.MediaParts;
import solvitix.parts.ObjectParts;
import solvitix.parts.PageParts;
import solvitix.project.Session;
import solvitix.tools.relgraph.ObjectRelationshipTools;
import solvitix.tools.search.ObjectsFinder;
import solvitix.util.Data;
import solvitix.util.DescriptionResolver;
import solvitix.util.Disposal;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.editors.Editors;
import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.application.util.Navigable;

import torn.delegate.SelectionDelegate;
import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.editor.context.StorageErrorHandler;
import torn.editor.context.StorageException;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.FieldValidationException;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

/**
 * Objects: the types tree, the objects of the selected type, and the
 * properties and source of the selected object, edited in one edit context.
 */
public
class ObjectManager extends Module implements Navigable, BrowseRequestHandler, DescriptionResolver
{
	/**
	 * Global preference node shared by all instances; the type filter reads and listens to its
	 * "selecting-type-selects-subtypes" key, and the toolbar features receive it as well.
	 */
	private static final Preferences facilities = Preferences.getGlobalInstance().node("/gui/facilities");

	/**
	 * Keeps the unsaved edits of every object opened in either editor; storage errors reported to
	 * it are shown in an error message.
	 */
	private final ObjectEditContext editContext = new ObjectEditContext( session, new StorageErrorHandler()
	{
		public void handleStorageError( Object itemID, StorageException e ) { Messages.showErrorMessage( e ); }
	});
	private final Selector typeSelector = session.palio().createTypeSelector();
	/**
	 * Model behind the object table; it starts with a query that matches nothing in the "objects"
	 * pool, and showObjectsOfSelectedType later replaces its filter.
	 */
	private final SimpleSetModel objects = new SimpleSetModel( session.palio().context(), Queries.none( session.palio().pool("objects") ) );
	private final TableSelector objectTable = GenericComponents.createPalioTableSelector( session.palio(), objects, null );
	/**
	 * Both form factories call createObjectForm by name, with TRUE for the creating form and FALSE
	 * for the other, so renaming that method or changing its parameter breaks the table actions.
	 */
	private final Selector objectSelector = GenericComponents.appendPalioTableActions( objectTable, session.palio(),
		Language.getText("objects.module-title"), objects,
		Dynamic.factory( new MethodInvocation( this, "createObjectForm" ), new Object[]{ Boolean.TRUE } ),
		Dynamic.factory( new MethodInvocation( this, "createObjectForm" ), new Object[]{ Boolean.FALSE } ), null );
	private final ObjectPropertiesEditor propertiesEditor = new ObjectPropertiesEditor( session.palio(), editContext );
	private final ObjectContentEditor contentEditor = new ObjectContentEditor( session, editContext, objectSelector, this, this, disposables );
	private final BrowseObjectByCode objectByCode = new BrowseObjectByCode( this );

	/**
	 * Each action calls the public method with the given name on this module through action();
	 * save and revoke work on the selected object, and the "all" variants work on every modified
	 * one.
	 */
	private final Action saveAction = action( "objects.save", "small/save.gif", "save" );
	private final Action saveAllAction = action( "objects.save-all", "small/save.gif", "saveAll" );
	private final Action revokeAction = action( "objects.revoke", "small/remove.gif", "revoke" );
	private final Action revokeAllAction = action( "objects.revoke-all", "small/remove.gif", "revokeAll" );

	// the Insert and Tools menus: parts inserted into the source, the finder and the relationship tools
	private final FunctionParts functionParts = new FunctionParts( session, contentEditor );
	/**
	 * Items of the Insert menu; functionParts also has its own field because browse forwards
	 * function requests to it.
	 */
	private final Object[] parts = { new PageParts( session, contentEditor ), new ObjectParts( session, contentEditor ),
		functionParts, new MediaParts( session, contentEditor ) };
	private final Action findAction = action( "objects.find", "small/search-in-database.gif", "find" );
	private final Action referencedAction = action( "objects.relationship.referenced", "small/objects.gif", "showReferencedObjects" );
	private final Action refereeAction = action( "objects.relationship.referees", "small/objects.gif", "showRefereeObjects" );
	private final Action graphAction = action( "objects.relationship.graph", "small/objects.gif", "showReferenceGraph" );
	/**
	 * Created on first use by find and reused afterwards, so the finder window keeps its state
	 * between openings.
	 */
	private ObjectsFinder finder;
	/**
	 * Brings this module forward with open and then selects the picked item; handed to the finder
	 * and to the relationship tools.
	 */
	private final SelectionDelegate opener = new SelectionDelegate()
	{
		public void objectSelected( Object item ) { open(); showItem( item ); }
	};

	public
	ObjectManager( Session context )
	{
		// Field initializers run after this super call returns; the edit context and both editors
		// are then registered in disposables, so they are released together with the module.
		super( context, "OBJECT_MANAGER", Language.getText("objects.module-title") );
		disposables.add( editContext );
		disposables.add( propertiesEditor );
		disposables.add( contentEditor );

		// One listener for three sources, because a new type selection, a change in the type tree
		// and a change of the subtypes preference all call for the same refilter.
		class TypeFilter implements SelectedObjectListener, ChangeListener, PreferenceChangeListener
		{
			public void selectedObjectChanged( Object previous, Object next ) { showObjectsOfSelectedType(); }
			public void stateChanged( ChangeEvent e ) { showObjectsOfSelectedType(); }
			public void preferenceChange( PreferenceChangeEvent e ) { showObjectsOfSelectedType(); }
		}
		TypeFilter typeFilter = new TypeFilter();
		typeSelector.addObjectSelectionListener( typeFilter );
		session.palio().typeTree().addChangeListener( typeFilter );
		facilities.addPreferenceChangeListener( "selecting-type-selects-subtypes", typeFilter );
		// The type tree belongs to the session and facilities is static, so these two listeners
		// are registered for removal when the module is disposed.
		disposables.add( Disposal.changetListenerDisposal( session.palio().typeTree(), typeFilter ) );
		disposables.add( Disposal.preferenceChangeListenerDisposal( facilities, "selecting-type-selects-subtypes", typeFilter ) );
		// Installs rendering in the object table that reflects each row's modification state in
		// the edit context.
		ObjectModificationRendering.install( objectTable, editContext, new int[]{ 0, 1 } );
		// Both editors follow the object selection, so selecting a row loads the same object into
		// the source and properties tabs.
		Editors.connectSelectorToEditor( propertiesEditor, objectSelector );
		Editors.connectSelectorToEditor( contentEditor, objectSelector );

		objectSelector.addObjectSelectionListener( new SelectedObjectListener()
		{
			public void selectedObjectChanged( Object previous, Object next ) { updateActions(); }
		});
		editContext.addModificationStateListener( new ChangeListener()
		{
			public void stateChanged( ChangeEvent e ) { updateActions(); }
		});
		// Sets the initial enabled state before any selection or modification event has arrived.
		updateActions();
	}

	public Container
	createContentPane()
	{
		JTabbedPane editors = new JTabbedPane();
		editors.add( Language.getText("objects.source"), contentEditor.getPane() );
		editors.add( CommonsLanguage.getText("generics.properties"), propertiesEditor.getPane() );
		// Types sit above objects on the left, and the tabbed editors are on the right; 0.3f is
		// passed to the horizontal split.
		return Utils.createHorizontalSplit( Swing.splitVertical( typeSelector.getPane(), objectSelector.getPane() ), editors, 0.3f );
	}

	public Component
	createToolBar()
	{
		JToolBar toolBar = Swing.toolBar( false, false, saveAction, saveAllAction, revokeAction, revokeAllAction );
		EditorHistoryFeature.install( session, toolBar, objectSelector, this, facilities, disposables );
		FavoriteObjectsFastAccess.install( session, toolBar, objectSelector, this, facilities, disposables );
		ModifiedObjectsFastAccess.install( session, toolBar, editContext, this, facilities, disposables );
		return toolBar;
	}

	protected Component[]
	createMenuBar()
	{
		Component[] editorMenus = contentEditor.getMenus();
		// Keeps the content editor's menus first and adds two slots after them: Insert at index
		// editorMenus.length and Tools after it. With 3 editor menus the result has 5 entries,
		// with Insert at 3 and Tools at 4.
		Component[] menus = Arrays.copyOf( editorMenus, editorMenus.length + 2 );
		menus[editorMenus.length] = GUIUtils.createMenu( Language.getText("objects.insert-menu"), parts );
		menus[editorMenus.length + 1] = GUIUtils.createMenu( Language.getText("objects.tools-menu"),
			new Object[]{ findAction, "-", referencedAction, refereeAction, graphAction } );
		return menus;
	}

	public void
	find()
	{
		if( finder == null )
		{
			finder = new ObjectsFinder( session, editContext );
			finder.setSelectionDelegate( opener );
		}
		finder.setVisible( true );
		finder.toFront();
	}

	public void
	showReferencedObjects()
	{
		prepareRelationshipTools();
		// The cast relies on the selection being an object id; updateActions enables these actions
		// only when something is selected.
		ObjectRelationshipTools.showReferencedObjects( getFrame(), session, (OmeaObjectId)objectSelector.getSelectedItem() );
	}

	public void
	showRefereeObjects()
	{
		prepareRelationshipTools();
		ObjectRelationshipTools.showRefereeObjects( getFrame(), session, (OmeaObjectId)objectSelector.getSelectedItem() );
	}

	public void
	showReferenceGraph()
	{
		prepareRelationshipTools();
		ObjectRelationshipTools.showPartialReferenceGraph( getFrame(), session, (OmeaObjectId)objectSelector.getSelectedItem() );
	}

	// the tools are static: they serve the session that used them last
	private void
	prepareRelationshipTools()
	{
		// Runs before every tool call, so the tools use this module's edit context for
		// modification info and reopen picked objects through this module.
		ObjectRelationshipTools.setModificationInfo( editContext );
		ObjectRelationshipTools.setSelectionDelegate( opener );
	}

	public void
	requestFocus()
	{
		objectSelector.getControl().requestFocus();
	}

	/**
	 * The form of an object; when creating, its type is the selected type.
	 */
	public Form
	createObjectForm( boolean createUsage )
	{
		Form form = ObjectPropertiesEditor.createAttributesForm( session.palio(), createUsage );
		if( createUsage )
		{
			// Only the creating form prefills the type from the type selector and requires it, so
			// with no type selected, validation of that form fails.
			form.setField( "type", typeSelector.getSelectedItem() );
			((StandardForm)form).addFieldValidator( "type", FieldValidators.notNull() );
		}
		return form;
	}

	/**
	 * Shows the objects of the selected type, and of its subtypes when the preference says so.
	 */
	private void
	showObjectsOfSelectedType()
	{
		// With no type selected the table is emptied instead of showing every object.
		Object type = typeSelector.getSelectedItem();
		if( type == null )
			objects.setEmptyFilter();
		else
			objects.setFilter( typeQuery( type ) );
	}

	private Query
	typeQuery( Object type )
	{
		// Builds an OR of the type's reference query and, when the preference is on (true by
		// default), of the queries of all descendants in the type tree, built recursively. For
		// example, type A with children B and C, where C has child D, gives (A or B) or (C or D).
		Query query = Queries.refAccess( session.palio().pool("objects"), "type", (OmeaObjectId)type );
		if( facilities.getBoolean( "selecting-type-selects-subtypes", true ) )
			for( Object subtype : session.palio().typeTree().getChildren( type ) )
				query = Queries.or( query, typeQuery( subtype ) );
		return query;
	}

	/**
	 * Selects the object, and first its type when the object is not among those shown.
	 */
	public void
	showItem( Object item )
	{
		// Items that are not object ids are ignored without a message.
		if( !( item instanceof OmeaObjectId ) )
			return;
		try
		{
			// When the object is outside the current filter, its type is selected first, so the
			// type listener refilters the table before the object is selected; a veto from either
			// selector ends the call silently.
			if( !objects.containsObject( item ) )
				typeSelector.setSelectedItem( session.palio().context().get( (OmeaObjectId)item ).getReference( "type" ) );
			objectSelector.setSelectedItem( item );
		}
		catch( OmeaException e ) { Messages.showErrorMessage( e ); }
		catch( VetoException e ) { }
	}

	/**
	 * "object": an OmeaObjectId or a code; "function": "module.function", shown in the function catalogue.
	 */
	public void
	browse( String name, Object item )
	{
		// A function request is forwarded, and the call then returns at the next check because
		// "function" is not "object".
		if( "function".equals( name ) )
			functionParts.browseFunction( (String)item );
		if( !"object".equals( name ) )
			return;
		// A string is taken as an object code and resolved by objectByCode; anything else goes to
		// showItem.
		if( item instanceof String )
			objectByCode.browse( (String)item );
		else
			showItem( item );
	}

	/**
	 * "object": code and name of the object with the key; "function": declaration of "module.function".
	 */
	public String
	describe( String group, Object key )
	{
		try
		{
			if( "object".equals( group ) )
			{
				// The key is turned into an id through the objects pool; a null object yields the
				// does-not-exist text. Lookup errors and unknown groups end in null.
				OmeaObject object = session.palio().context().get( ((SimplePool)session.palio().pool("objects")).getObjectId( key ), false );
				return object == null ? Language.getText("objects.does-not-exist") : object.getAttribute("code") + " : " + object.getAttribute("name");
			}
			if( "function".equals( group ) )
			{
				FunctionInfo function = FunctionManager.getFunctionManager( session ).getFunctionInfo( (String)key );
				return function == null ? null : function.toolTipText();
			}
		}
		catch( OmeaException e ) { }
		return null;
	}

	public Component
	getContentEditor()
	{
		return contentEditor.getPane();
	}

	public void
	save()
	{
		// Validation runs before saving, so an invalid field stops the save; validation and
		// storage failures both end in an error message.
		Object item = objectSelector.getSelectedItem();
		try
		{
			validate( item );
			editContext.saveChanges( item );
		}
		catch( Exception e ) { Messages.showErrorMessage( e ); }
	}

	public void
	saveAll()
	{
		try
		{
			// Every modified item is validated before anything is written, so one invalid item
			// cancels the whole save.
			for( Object item : editContext.getModifiedItemList() )
				validate( item );
			editContext.saveAllChanges();
		}
		catch( Exception e ) { Messages.showErrorMessage( e ); }
	}

	public void
	revoke()
	{
		editContext.revokeChanges( objectSelector.getSelectedItem() );
	}

	public void
	revokeAll()
	{
		editContext.revokeAllChanges();
	}

	/**
	 * Checks the edited properties of the item with the validators of the properties form.
	 */
	private void
	validate( Object item ) throws FieldValidationException
	{
		// Only the "PROPERTIES" content is checked, and an item without edited properties passes.
		// A non-creating form is filled with the data, and its validators throw
		// FieldValidationException on a failing field.
		Data properties = (Data)editContext.getEditedContent( item, "PROPERTIES" );
		if( properties == null )
			return;
		Form form = ObjectPropertiesEditor.createAttributesForm( session.palio(), false );
		form.importData( properties );
		form.validateFields();
	}

	private Action
	action( String key, String icon, String method )
	{
		// Texts come from the key and from key + "-description", and the method is invoked by name
		// on this module, so every method named in the action fields must exist with that name.
		return new GenericAction( Language.getText(key),
			new Property( "ShortDescription", Language.getText(key + "-description") ),
			new Property( "SmallIcon", ResourceManager.getIcon(icon) ),
			new MethodInvocation( this, method ) );
	}

	private void
	updateActions()
	{
		// Save and revoke follow the selected object, the "all" actions follow whether any item is
		// modified, and the relationship actions need a selection because they cast the selected
		// item to an id.
		boolean modified = editContext.isItemModified( objectSelector.getSelectedItem() );
		saveAction.setEnabled( modified );
		revokeAction.setEnabled( modified );
		saveAllAction.setEnabled( editContext.getModifiedItemList().length > 0 );
		revokeAllAction.setEnabled( editContext.getModifiedItemList().length > 0 );
		boolean selected = objectSelector.getSelectedItem() != null;
		referencedAction.setEnabled( selected );
		refereeAction.setEnabled( selected );
		graphAction.setEnabled( selected );
	}
}
