/*
 * Builds the privileges screen: a table selector over all "privs" records beside an editor for the
 * selected privilege. The editor holds a property form and two pair editors that edit the
 * privilege's links to pages and to roles. Both pair editors follow the selector's current
 * selection. One form builder serves both sides: the selector calls it reflectively without an ID
 * field, and the editor calls it directly with one.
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
class PriviledgesManager extends Module
{
	/**
	 * Field initializers run after super(...) returns and read session. privEditor also reads
	 * privSelector, so these two declarations must keep this order.
	 */
	private final Selector privSelector = createPriviledgeSelector();
	private final Editor privEditor = createPriviledgeEditor();

	public
	PriviledgesManager( Session context )
	{
		super( context, "PRIVILEDGES_MANAGER", Language.getText("privs.module-title") );
	}

	public Container
	createContentPane()
	{
		return GenericComponents.createSelectorEditorPane( privSelector, privEditor, 0.4f );
	}

	public void
	requestFocus()
	{
		privSelector.getControl().requestFocus();
	}

	private Selector
	createPriviledgeSelector()
	{
		// The factory calls createPriviledgeForm by name through reflection, passing false, so
		// that method must stay public and keep its name and its single boolean parameter.
		return GenericComponents.createPalioTableSelectionPane(
			session.palio(),
			Language.getText("privs.module-title"),
			session.palio().all("privs"),
			Dynamic.factory
			(
				new MethodInvocation( this, "createPriviledgeForm" ),
				new Object[]{ Boolean.FALSE }
			),
			null, null, null
		);
	}

	private Editor
	createPriviledgeEditor()
	{
		JPanel pane = GUIUtils.createVerticalPanel();
		// Each DefaultPairEditor edits one named link relation, here "pages privs" with sides
		// "page" and "priv", for whichever privilege privSelector has selected.
		pane.add( new DefaultPairEditor
		(
			Language.getText("privs.accessible-pages"),
			session.palio(),
			"pages privs",
			"page", "priv",
			privSelector
		).getPane() );

		pane.add( new DefaultPairEditor
		(
			Language.getText("privs.supported-roles"),
			session.palio(),
			"privs roles",
			"role", "priv",
			privSelector
		).getPane() );

		pane.setBorder( Borders.empty4Pixels );

		return Editors.createDefaultEntityEditor
		(
			session.palio().sharedLocalContext(),
			privSelector,
			Editors.createFormEditorModule( CommonsLanguage.getText("generics.properties"),
				session.palio().sharedLocalContext(), createPriviledgeForm(true), pane
			)
		);
	}

	public Form
	createPriviledgeForm( boolean addIdField )
	{
		StandardForm form = new StandardForm();
		if( addIdField )
			form.addStringField( "ID", "ID", 32 );

		form.addStringField( "name", CommonsLanguage.getText("generics.name") );

		form.addTextAreaField( "description",
			CommonsLanguage.getText("generics.description"), 6, 1168 );

		form.addBevelSeparator();

		// Length limits are enforced only through validators: at most 100 characters for name and
		// 1000 for description.
		form.addFieldValidator( "name", FieldValidators.maxChars(100) );
		form.addFieldValidator( "description", FieldValidators.maxChars(1000) );
		return form;
	}
}
