/*
 * Pages module: a table selector over all page objects beside an entity editor whose properties
 * form carries a page-privileges pair editor tied to the same selection.
 */
package solvitix.modules;

import java.awt.Container;

import javax.swing.JPanel;

import solvitix.gui.GenericComponents;
import solvitix.gui.editor.DefaultPairEditor;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.Shared;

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
class PageManager extends Module
{
	/**
	 * Declaration order matters because createPageEditor reads pageSelector, so the selector must
	 * be initialized first.
	 */
	private final Selector pageSelector = createPageSelector();
	private final Editor pageEditor = createPageEditor();

	public
	PageManager( Session context )
	{
		super( context, "PAGE_MANAGER", Language.getText("pages.module-title") );
	}

	public Container
	createContentPane()
	{
		return GenericComponents.createSelectorEditorPane( pageSelector, pageEditor, 0.4f );
	}

	public void
	requestFocus()
	{
		pageSelector.getControl().requestFocus();
	}

	private Selector
	createPageSelector()
	{
		// The selector's form factory calls createPageForm by name with FALSE, so forms built for
		// the table have no ID field.
		return GenericComponents.createPalioTableSelectionPane(
			session.palio(),
			Language.getText("pages.module-title"),
			session.palio().all( session.palio().pages().type() ),
			Dynamic.factory
			(
				new MethodInvocation( this, "createPageForm" ),
				new Object[]{ Boolean.FALSE }
			),
			null, null, null
		);
	}

	private Editor
	createPageEditor()
	{
		JPanel pane = GUIUtils.createVerticalPanel();
		// Pair editor over "pages privs" with the "priv" and "page" columns, following the row
		// selected in pageSelector.
		pane.add( new DefaultPairEditor
		(
			Language.getText("pages.privs"),
			session.palio(),
			"pages privs",
			"priv", "page",
			pageSelector
		).getPane() );

		pane.setBorder( Borders.empty4Pixels );

		// The entity editor works in the shared local context, and its properties form includes
		// the ID field, unlike the selector's form.
		return Editors.createDefaultEntityEditor
		(
			session.palio().sharedLocalContext(),
			pageSelector,
			Editors.createFormEditorModule( CommonsLanguage.getText("generics.properties"),
				session.palio().sharedLocalContext(), createPageForm(true), pane
			)
		);
	}

	public Form
	createPageForm( boolean addIdField )
	{
		StandardForm form = new StandardForm();
		// The ID field is added only on request and carries no validator.
		if( addIdField )
			form.addStringField( "ID", "ID", 32 );

		form.addStringField( "code", CommonsLanguage.getText("generics.code"), 2 );
		form.addStringField( "name", CommonsLanguage.getText("generics.name") );
		form.addTextAreaField( "description",
			CommonsLanguage.getText("generics.description"), 6, 1168 );
		Shared.addChoiceField( session.palio(), form, "body", Language.getText("pages.body"), "objects", false );
		form.addYesNoField( "protected", Language.getText("pages.protected") );

		form.addBevelSeparator();

		// Code is required and limited to 256 characters; name and description are limited to 100
		// and 1000 characters.
		form.addFieldValidator( "code", FieldValidators.notNull() );
		form.addFieldValidator( "code", FieldValidators.maxChars(256) );
		form.addFieldValidator( "name", FieldValidators.maxChars(100) );
		form.addFieldValidator( "description", FieldValidators.maxChars(1000) );
		return form;
	}
}
