/*
 * Builds the administrator module for designer users: a list of users beside an editor for the
 * selected one. The list offers creating a user through a modal form, deleting the selected user
 * and refreshing. A newly created user is selected at once. The editor follows that selection and
 * holds the property form, a pair editor of the user's roles and a selector of types, each driven
 * by the same user selector.
 */
package solvitix.modules;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import solvitix.gui.GenericComponents;
import solvitix.gui.MenuFactory;
import solvitix.gui.editor.DefaultPairEditor;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.types.DesignerUsers;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.CommonList;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.StandardFormFrame;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

/**
 * Modul administratora: uzytkownicy designera, ich role i przydzielone typy.
 */
public
class DesignerUsersManager extends Module
{
	/**
	 * Field initializers run after Module's constructor returns and in declaration order; the
	 * editor's initializer reads userSelector, so this field must stay declared first.
	 */
	private final Selector userSelector = createUserSelector();
	private final Editor userEditor = createUserEditor();

	public
	DesignerUsersManager( Session context )
	{
		super( context, "DS_USERS_MANAGER", Language.getText("users.module-title") );
	}

	public Container
	createContentPane()
	{
		return GenericComponents.createSelectorEditorPane( userSelector, userEditor, 0.3f );
	}

	public void
	requestFocus()
	{
		userSelector.getControl().requestFocus();
	}

	private Selector
	createUserSelector()
	{
		DesignerUsers users = session.palio().designerUsers();
		// The selector's set model is all designer users, and the refresh action reloads that same
		// set.
		ObjectSetModel items = session.palio().all( users.type() );
		CommonList jList = new CommonList( SwingModels.createList( users.getList(), users.getContent() ) );
		jList.setCellRenderer( SwingModels.createListRenderer( users.getContent() ) );

		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels( users.getList(), users.getContent() );
		ListSelector selector = new ListSelector( jList,
			new ObjectTransferBorder( new JScrollPane( jList ), allTransfers ), users.getList(), items );
		Messages.showTransferErrors( selector.getPane(), allTransfers );
		selector.setAutoSelectionEnabled( false );

		DefaultActionLocale locale = new DefaultActionLocale( users.type() );
		Action createAction = new AbstractAction( locale.creation(), ResourceManager.getIcon("cool/plus.gif") )
		{
			// Each click opens a new modal creation frame.
			public void actionPerformed( ActionEvent e ) { new CreateUserFrame().setVisible( true ); }
		};
		return MenuFactory.appendSmallTopMenu( selector, Language.getText("users.module-title"),
			new Object[]{ createAction, ActionBuilder.action_delete_selected( selector, session.palio(), locale ) },
			new Object[]{ ActionBuilder.defaultRefreshAction( items ) } );
	}

	private Editor
	createUserEditor()
	{
		JPanel pane = GUIUtils.createVerticalPanel();
		// Roles come from the pair pool named here: the list shows the role side of each pair
		// whose user side is the user currently selected.
		pane.add( new DefaultPairEditor
		(
			Language.getText("designer-users.roles"),
			session.palio(),
			"designer-users roles",
			"role", "user",
			userSelector
		).getPane() );
		// The types selector is driven by the same user selector.
		pane.add( session.palio().types().createSelector( userSelector ).getPane() );
		pane.setBorder( Borders.empty4Pixels );

		return Editors.createDefaultEntityEditor
		(
			session.palio().sharedLocalContext(),
			userSelector,
			Editors.createFormEditorModule( CommonsLanguage.getText("generics.properties"),
				session.palio().sharedLocalContext(), createUserForm( false ), pane
			)
		);
	}

	/**
	 * Login jest zmieniany tylko przy tworzeniu: serwer pilnuje jego unikalnosci.
	 */
	public Form
	createUserForm( boolean creation )
	{
		StandardForm form = new StandardForm();
		form.addStringField( "login", Language.getText("designer-users.login"), creation ? 2 : 32 );
		form.addStringField( "firstName", Language.getText("designer-users.firstName") );
		form.addStringField( "lastName", Language.getText("designer-users.lastName") );
		form.addStringField( "password", Language.getText("designer-users.password"), creation ? 3 : 1 );
		form.addTextAreaField( "description",
			CommonsLanguage.getText("generics.description"), 4, 1168 );
		form.addBevelSeparator();
		// The description is limited to 1000 characters.
		form.addFieldValidator( "description", FieldValidators.maxChars(1000) );
		return form;
	}

	/**
	 * Nowy uzytkownik powstaje na serwerze (palio.admin-users); po utworzeniu zostaje zaznaczony.
	 */
	private class CreateUserFrame extends StandardFormFrame
	{
		/**
		 * Modal and parented to the user list; pack runs after setupFrame so the packed size
		 * covers what setupFrame adds.
		 */
		CreateUserFrame()
		{
			super( Language.getText("designer-users.creation"), 3 );
			setModal( true );
			setParentFrameFromComponent( userSelector.getPane() );
			setupFrame();
			pack();
			GUIUtils.centerOnScreen( this );
		}

		/**
		 * Uses the creation variant of the user form.
		 */
		protected Form createForm() { return createUserForm( true ); }

		protected boolean performAction()
		{
			Form form = getForm();
			try
			{
				// The session creates the user from the form's five fields, all read as strings;
				// the returned key is turned into an id of the designer users pool.
				Long key = session.createDesignerUser( (String)form.getField("login"), (String)form.getField("firstName"),
					(String)form.getField("lastName"), (String)form.getField("password"), (String)form.getField("description") );
				userSelector.setSelectedItem( session.palio().designerUsers().pool().getObjectId( key ) );
				return true;
			}
			catch( OmeaException ex )
			{
				// On failure the error is shown over this frame and false is returned; true comes
				// only after the new user was created and selected.
				Messages.showErrorMessage( getContentPane(), ex );
				return false;
			}
		}
	}
}
