/*
 * Builds the roles screen: a table selector over all "roles" records next to an editor for the
 * selected role. The editor holds a property form and one pair editor for the role's privileges.
 * That pair editor works on the same "privs roles" relation that the privileges screen edits, but
 * with the sides given as "priv", "role", so it lists the privileges of the selected role.
 */
package solvitix.modules;

import java.awt.Container;

import javax.swing.JPanel;

import solvitix.gui.GenericComponents;
import solvitix.gui.editor.DefaultPairEditor;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.util.CommonsLanguage;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;

public
class RolesManager extends Module
{
	/**
	 * Initializers run after super(...) has returned and read session. roleEditor also reads
	 * roleSelector, so the order of these two fields matters.
	 */
	private final Selector roleSelector = createRoleSelector();
	private final Editor roleEditor = createRoleEditor();

	public
	RolesManager( Session context )
	{
		super( context, "ROLES_MANAGER", Language.getText("roles.module-title") );
	}

	public Container
	createContentPane()
	{
		return GenericComponents.createSelectorEditorPane( roleSelector, roleEditor, 0.4f );
	}

	public void
	requestFocus()
	{
		roleSelector.getControl().requestFocus();
	}

	private Selector
	createRoleSelector()
	{
		// The factory invokes createRoleForm reflectively by name with false, so renaming that
		// method or changing its signature breaks the selector's form.
		return GenericComponents.createPalioTableSelectionPane(
			session.palio(),
			Language.getText("roles.module-title"),
			session.palio().all("roles"),
			Dynamic.factory
			(
				new MethodInvocation( this, "createRoleForm" ),
				new Object[]{ Boolean.FALSE }
			),
			null, null, null
		);
	}

	private Editor
	createRoleEditor()
	{
		JPanel pane = GUIUtils.createVerticalPanel();

		pane.add( new DefaultPairEditor
		(
			Language.getText("roles.has-privs"),
			session.palio(),
			"privs roles",
			"priv", "role",
			roleSelector
		).getPane() );

		pane.setBorder( Borders.empty4Pixels );

		return Editors.createDefaultEntityEditor
		(
			session.palio().sharedLocalContext(),
			roleSelector,
			Editors.createFormEditorModule( CommonsLanguage.getText("generics.properties"),
				session.palio().sharedLocalContext(), createRoleForm(true), pane
			)
		);
	}

	public Form
	createRoleForm( boolean addIdField )
	{
		StandardForm form = new StandardForm();
		if( addIdField )
			form.addStringField( "ID", "ID", 32 );

		form.addStringField( "name", CommonsLanguage.getText("generics.name") );
		// displayName exists only in the role form, and unlike name and description it gets no
		// length validator.
		form.addStringField( "displayName", Language.getText("roles.displayName") );

		form.addTextAreaField( "description",
			CommonsLanguage.getText("generics.description"), 6, 1168 );

		form.addBevelSeparator();

		form.addFieldValidator( "name", FieldValidators.maxChars(100) );
		form.addFieldValidator( "description", FieldValidators.maxChars(1000) );
		return form;
	}
}
