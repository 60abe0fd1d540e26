/*
 * Manages global parameters: a table of all globals with create, delete, edit and refresh actions,
 * beside a form editor for the selected global. The same form builder serves both sides; only the
 * side editor's form has the ID field.
 */
package solvitix.modules;

import java.awt.Container;

import solvitix.gui.GenericComponents;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.util.CommonsLanguage;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;

/**
 * Parametry globalne: nazwa, wartosc i opis.
 */
public
class GlobalsManager extends Module
{
	/**
	 * Initializers run in declaration order, so globalSelector exists when createGlobalEditor
	 * passes it to the editor.
	 */
	private final Selector globalSelector = createGlobalSelector();
	private final Editor globalEditor = createGlobalEditor();

	public
	GlobalsManager( Session context )
	{
		super( context, "GlOBALS_MANAGER", Language.getText("globals.module-title") );
	}

	public Container
	createContentPane()
	{
		return GenericComponents.createSelectorEditorPane( globalSelector, globalEditor, 0.5f );
	}

	public void
	requestFocus()
	{
		globalSelector.getControl().requestFocus();
	}

	private Selector
	createGlobalSelector()
	{
		// The create form comes from createGlobalForm(false), called by name through
		// MethodInvocation. With no edit factory given, the table's edit action uses that same
		// form.
		return GenericComponents.createPalioTableSelectionPane(
			session.palio(),
			Language.getText("globals.module-title"),
			session.palio().all( session.palio().globals().type() ),
			Dynamic.factory
			(
				new MethodInvocation( this, "createGlobalForm" ),
				new Object[]{ Boolean.FALSE }
			),
			null, null, null
		);
	}

	private Editor
	createGlobalEditor()
	{
		// The side editor's form includes the ID field, which the create form leaves out.
		Form form = createGlobalForm( true );
		form.getPane().setBorder( Borders.empty4Pixels );
		return Editors.createDefaultEntityEditor
		(
			session.palio().sharedLocalContext(),
			globalSelector,
			Editors.createFormEditorModule( CommonsLanguage.getText("generics.properties"),
				session.palio().sharedLocalContext(), form
			)
		);
	}

	public Form
	createGlobalForm( boolean addIdField )
	{
		StandardForm form = new StandardForm();
		if( addIdField )
			form.addStringField( "ID", "ID", 32 );

		form.addStringField( "name", CommonsLanguage.getText("generics.name"), 2 );
		form.addTextAreaField( "value", Language.getText("generics.value"), 4, 1168 );
		form.addTextAreaField( "description",
			CommonsLanguage.getText("generics.description"), 6, 1168 );

		form.addBevelSeparator();

		// name is required and may be at most 100 characters; value may hold up to 4000 and
		// description up to 1000.
		form.addFieldValidator( "name", FieldValidators.notNull() );
		form.addFieldValidator( "name", FieldValidators.maxChars(100) );
		form.addFieldValidator( "value", FieldValidators.maxChars(4000) );
		form.addFieldValidator( "description", FieldValidators.maxChars(1000) );
		return form;
	}
}
