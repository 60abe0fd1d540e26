/*
 * Builds the tasks screen: a group list above a task table on the left and a task editor on the
 * right. Choosing a group refilters the shared task set model, so the table lists only that
 * group's tasks, and the editor edits the task selected in the table. Forms come from
 * createTaskForm: with the ID field for the editor, and without it for new tasks, which start in
 * the group selected at the time.
 */
package solvitix.modules.tasks;

import java.awt.Container;

import solvitix.gui.GenericComponents;
import solvitix.main.Module;
import solvitix.project.Session;
import solvitix.types.TaskGroups;
import solvitix.util.Language;
import solvitix.util.Shared;
import solvitix.util.Utils;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.Query;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;

/**
 * Zadania: grupy zadan (z grupa domyslna) nad zadaniami wybranej grupy, z prawej edytor zadania.
 */
public
class TasksManager extends Module
{
	/**
	 * These initializers run after the Module constructor, so they can use session. Their order
	 * matters: createTaskSelector needs groupSelector and groupTasks, and createTaskEditor needs
	 * taskSelector, which would still be null if moved below.
	 */
	private final TaskGroups groups = session.palio().taskGroups();
	private final Selector groupSelector = groups.createSelectionPane( false );
	/**
	 * Starts on the tasks without a group, until the group selection changes.
	 */
	private final SimpleSetModel groupTasks = new SimpleSetModel( session.palio().context(), groupQuery( null ) );
	private final Selector taskSelector = createTaskSelector();
	private final Editor taskEditor = createTaskEditor();

	public
	TasksManager( Session context )
	{
		super( context, "TASKS_MANAGER", Language.getText("tasks.module-title") );
	}

	public Container
	createContentPane()
	{
		// The editor gets half the width, and the left half splits groups above tasks.
		return Utils.createHorizontalSplit(
			Swing.splitVertical( groupSelector.getPane(), taskSelector.getPane() ), taskEditor.getPane(), 0.5f );
	}

	public void
	requestFocus()
	{
		taskSelector.getControl().requestFocus();
	}

	/**
	 * Zadania grupy; null = grupa domyslna (zadania bez grupy).
	 */
	private Query
	groupQuery( OmeaObjectId group )
	{
		return Queries.refAccess( session.palio().tasks().pool(), "group", group );
	}

	private Selector
	createTaskSelector()
	{
		groupSelector.addObjectSelectionListener( new SelectedObjectListener()
		{
			public void selectedObjectChanged( Object previous, Object next )
			{
				// A null selection maps to the ungrouped tasks, since groupQuery builds its query
				// for null.
				groupTasks.setFilter( groupQuery( (OmeaObjectId)next ) );
			}
		});
		// The factory builds forms by calling createTaskForm(false) on this object, so they omit
		// the ID field and preset the group selected when each is built.
		return GenericComponents.createPalioTableSelectionPane(
			session.palio(),
			Language.getText("tasks.title"),
			groupTasks,
			Dynamic.factory
			(
				new MethodInvocation( this, "createTaskForm" ),
				new Object[]{ Boolean.FALSE }
			),
			null, null, null
		);
	}

	private Editor
	createTaskEditor()
	{
		// The editor follows taskSelector and uses one form built with the ID field shown and no
		// group preset.
		return Editors.createDefaultEntityEditor
		(
			session.palio().sharedLocalContext(),
			taskSelector,
			Editors.createFormEditorModule( CommonsLanguage.getText("generics.properties"),
				session.palio().sharedLocalContext(), createTaskForm(true)
			)
		);
	}

	/**
	 * Formularz zadania; nowe zadanie trafia do wybranej grupy.
	 */
	public Form
	createTaskForm( boolean addIdField )
	{
		StandardForm form = new StandardForm();
		if( addIdField )
			form.addStringField( "ID", "ID", 32 );

		form.addStringField( "code", CommonsLanguage.getText("generics.code"), 2 );
		form.addStringField( "name", CommonsLanguage.getText("generics.name") );
		form.addTextAreaField( "description",
			CommonsLanguage.getText("generics.description"), 6, 1168 );
		form.addBevelSeparator();
		Shared.addChoiceField( session.palio(), form, "object", Language.getText("tasks.object"), "objects", true );
		groups.addChoiceField( form, "group", Language.getText("tasks.group"), false );
		form.addStringField( "schedule", Language.getText("tasks.schedule") );
		form.addYesNoField( "enabled", Language.getText("tasks.enabled") );
		form.addBevelSeparator();
		form.getPane().setBorder( Borders.empty4Pixels );
		if( !addIdField )
			form.setField( "group", groupSelector.getSelectedItem() );

		// Each limit is checked per field: a 101-character name fails maxChars(100), and a missing
		// code fails notNull.
		form.addFieldValidator( "code", FieldValidators.notNull() );
		form.addFieldValidator( "code", FieldValidators.maxChars(256) );
		form.addFieldValidator( "name", FieldValidators.maxChars(100) );
		form.addFieldValidator( "description", FieldValidators.maxChars(1000) );
		form.addFieldValidator( "schedule", FieldValidators.maxChars(100) );
		return form;
	}
}
