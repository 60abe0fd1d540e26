/*
 * Describes the patches type: its pool and context, how each patch is shown, and the list and form
 * used to manage patches. The content and the action locale are built lazily and cached. Every
 * createSelector call builds a fresh list selector with create, delete, edit and refresh actions.
 * With editorIncluded it also builds an entity editor bound to that selector and places it beside
 * the list in a split pane.
 */
package solvitix.modules.projects;

import javax.swing.JSplitPane;

import solvitix.gui.GenericComponents;
import solvitix.gui.MenuFactory;
import solvitix.project.PalioEnvironment;
import solvitix.project.Session;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;
import solvitix.util.OmeaType;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.FormUtils;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter2;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.selectors.Selector;
import torn.util.ResourceManager;

/**
 * Latki (patches): nazwane zestawy zmian, do ktorych odwoluje sie historia projektu.
 */
public class Patches extends OmeaType {
	public static final String TYPE = "patches";

	private final Session session;

	public Patches(Session session) {
		this.session = session;
	}

	public String type() { return TYPE; }
	public OmeaContext context() { return environment().context(); }
	/**
	 * The pool registered under TYPE, cast to SimplePool.
	 */
	public SimplePool pool() { return (SimplePool)environment().pool(TYPE); }
	private PalioEnvironment environment() { return session.palio(); }

	//-------------------------------------------------------------------

	private ObjectContentModel<OmeaObjectId> createContent() {
		// Patches have a fixed icon, their name as title and their description as hint; no info
		// slot is added.
		DefaultContentModel<OmeaObjectId> content = new DefaultContentModel<OmeaObjectId>(space());
		OmeaToObjectFunctionConverter2 builder = Functions.converter(space(),context());
		content.add("icon",Functions.fixed(ResourceManager.getIcon("cool/pages.gif")));
		content.add("title",builder.attribute("name"));
		content.add("hint",builder.attribute("description"));
		return content;
	}

	private ObjectContentModel<OmeaObjectId> content = null;
	public ObjectContentModel<OmeaObjectId> getContent() {
		// Built once per Patches instance; later callers get the same content model.
		if (content==null) content = createContent();
		return content;
	}

	//-------------------------------------------------------------------

	private Selector createListSelector() {
		Selector selector = GenericComponents.createDefaultListSelector(
			environment(),environment().all(TYPE),false
		);
		// The create and edit actions get their forms from this factory, which invokes createForm
		// by name on this object, so it relies on createForm being reachable under that name.
		Factory formFactory = Dynamic.factory(new MethodInvocation(this,"createForm"));
		Object actions[] = {
			ActionBuilder.action_create_form(selector,TYPE,environment(),formFactory,actionLocale()),
			ActionBuilder.action_delete_selected(selector,environment(),actionLocale()),
			ActionBuilder.action_edit_form(selector,TYPE,environment(),formFactory,actionLocale()),
		};
		return MenuFactory.appendSmallTopMenu(selector,Language.getText("patches.title"),actions,
			new Object[] { ActionBuilder.defaultRefreshAction(environment().all(TYPE)) }
		);
	}

	public Selector createSelector(boolean editorIncluded) {
		Selector selector = createListSelector();
		// Without the editor, the bare list selector with its top menu is returned.
		if (!editorIncluded) return selector;
		Editor editor = Editors.createDefaultEntityEditor(
			environment().sharedLocalContext(),
			selector,
			Editors.createFormEditorModule(
				CommonsLanguage.getText("generics.properties"),
				environment().sharedLocalContext(),
				createForm()
			)
		);
		Editors.connectSelectorToEditor(editor,selector);
		// The split pane replaces the selector's pane, so a caller placing selector.getPane() gets
		// the list and the editor together.
		return ComponentFactory.replaceSelectorPane(selector,new JSplitPane(
			JSplitPane.HORIZONTAL_SPLIT,selector.getPane(),editor.getPane()
		));
	}

	public Form createForm() {
		StandardForm form = new StandardForm();
		FormUtils.addStringField(form,"name",CommonsLanguage.getText("generics.name"),true,100);
		FormUtils.addTextAreaField(form,"description",CommonsLanguage.getText("generics.description"),false,1000);
		form.getPane().setBorder(Borders.empty4Pixels);
		return form;
	}

	private ActionLocale actionLocale = null;
	private ActionLocale actionLocale() {
		// Created on first use and shared by the actions of every selector this instance builds.
		if (actionLocale==null) actionLocale = new DefaultActionLocale(TYPE);
		return actionLocale;
	}
}
