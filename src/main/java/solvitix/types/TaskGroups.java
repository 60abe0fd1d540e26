/*
 * Supplies the Swing pieces for choosing and editing task groups of type "tasks-groups". These are
 * cached set, list and content models, a list selector with refresh, create, delete and edit
 * actions, an optional editor beside it, a form, and a choice field backed by a popup selection
 * window. A null id stands for the default group. fullSet and fullList add null to the real
 * groups, and nullContent draws that entry with the localized default-group label. Models are
 * built lazily on first use and kept in fields, so all selectors and choice fields created by one
 * instance share them.
 */
package solvitix.types;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import solvitix.project.PalioEnvironment;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.CommonList;
import palio.application.gui.FormUtils;
import palio.application.gui.GenericSelectionFrame;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.Swing;
import palio.application.gui.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.models.CompoundSetModel;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.SingletonPresentation;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.StaticSetModel;
import torn.omea.gui.models.lists.Lists;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

public class TaskGroups {
	//-------------------------------------------------------------------

	/**
	 * Typ EO z zadaniami
	 */
	public static final String TYPE = "tasks-groups";
	
	/**
	 * Środowisko EO worklow
	 */
	private final PalioEnvironment environment;
	
	/**
	 * Konstruktor
	 */
	public TaskGroups(PalioEnvironment environment) {
		this.environment = environment;
	}
	
	/**
	 * Zwraca kontekst źródłowych EO
	 */
	public OmeaContext context() { return environment.context(); }
	
	/**
	 * Zwraca pool źródłowych EO
	 */
	public SimplePool pool() {
		// The environment's pool for TYPE must be a SimplePool, otherwise the cast throws.
		return (SimplePool)environment.pool(TYPE);
	}

	//-------------------------------------------------------------------
	
	private OmeaObjectSetModel groupSet() {
        // Not cached here: each call asks the environment again, and the other models are built
        // from whatever it returns on their first use.
        return environment.all(TYPE);
	}
	
    private ObjectSetModel<OmeaObjectId> fullSet = null;
    public ObjectSetModel<OmeaObjectId> fullSet() {
        if (fullSet==null) {
        	// A static set holding only null, so the compound set contains every group plus the
        	// default-group entry. Selectors built on it accept a null selection as a real choice.
        	StaticSetModel<OmeaObjectId> nullSet = new StaticSetModel<OmeaObjectId>(Spaces.onlyNull);
        	nullSet.addObject(null);
            fullSet = new CompoundSetModel<OmeaObjectId>(
            	groupSet(),
            	nullSet
            );
        }
        return fullSet;
    }

	//-------------------------------------------------------------------
	
	private ObjectContentModel<OmeaObjectId> groupContent = null;
	private ObjectContentModel<OmeaObjectId> groupContent() {
		// Content for real groups only; null entries are drawn by nullContent instead.
		if (groupContent==null) groupContent = createContent(groupSet());
		return groupContent;
	}
	
    private ObjectListModel<OmeaObjectId> groupList = null;
    private ObjectListModel<OmeaObjectId> groupList() {
        // Groups are sorted ascending by the "title" slot, which createContent fills from the
        // "name" attribute.
        if (groupList==null) groupList =	Lists.set(
			groupSet(),groupContent().<String>extractSlot("title"),
			Comparators.default_ascending
		);
        return groupList;
    }

	private ObjectListModel<OmeaObjectId> fullList = null;
    private ObjectListModel<OmeaObjectId> fullList() {
        // The null entry is placed before the sorted groups, so groups named "B" and "A" list as
        // null (default group), "A", "B".
        if (fullList==null) fullList =	Lists.compound(
        	Lists.singleton((OmeaObjectId)null),
        	groupList()
        );
        return fullList;
    }

    private ObjectContentModel<OmeaObjectId> nullContent = null;
	private ObjectContentModel<OmeaObjectId> nullContent() {
		if (nullContent==null) nullContent = createContentForNull();
		return nullContent;
	}

	//-------------------------------------------------------------------

	private ObjectContentModel<OmeaObjectId> createContent(OmeaObjectSetModel items) {
        // Checked only when assertions are enabled. The slots below read attributes through
        // pool(), so a set from another pool would give wrong values.
        assert (items.getPool().getId().equals(TYPE));
        DefaultContentModel<OmeaObjectId> content = new DefaultContentModel<OmeaObjectId>(items.getSpace());
        OmeaToObjectFunctionConverter builder = new OmeaToObjectFunctionConverter(items,context());
        content.add("icon",Functions.fixed(ResourceManager.getIcon("small/folder.gif")));
        content.add("title",builder.convert(OmeaFunctions.attribute(pool(),"name")));
        content.add("info",builder.convert(OmeaFunctions.attribute(pool(),"description")));
        return content;
	}
    
    private ObjectContentModel<OmeaObjectId> createContentForNull() {
        // Fixed presentation for the single null object: the same folder icon as real groups and a
        // localized title, with no "info" slot.
        final SingletonPresentation<OmeaObjectId> content = new SingletonPresentation<OmeaObjectId>(null);
        content.add("icon",ResourceManager.getIcon("small/folder.gif"));
        content.add("title",Language.getText("tasks-groups.default-group"));
        return content;
	}

    private ListSelector createFullListSelector() {
        // The Swing list shows fullList. The renderer gets both content models so that groups and
        // the null entry each get their own presentation.
        CommonList jList = new CommonList(
        	SwingModels.createList(fullList(),groupContent())
		);
		jList.setCellRenderer(
			SwingModels.createListRenderer(
				groupContent(),
				nullContent()
			)
        );
		// Transfers are built on groupList, not fullList, so the null entry is not part of them.
		ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(groupList(),groupContent());

		JLabel header = new JLabel(Language.getText("tasks-groups.title"));
		header.setHorizontalAlignment(JLabel.CENTER);
		// The top panel must exist before the selector, because the selector's pane contains it.
		// The create, delete and edit toolbar is added to it only later, once the selector exists.
		JPanel top = Swing.borderHorizontal(2,null,header,Swing.toolBar(false,false,
			ActionBuilder.defaultRefreshAction(groupSet())
        ));
        top.setPreferredSize(new Dimension(26,26));

		ListSelector selector = new ListSelector(
			jList,
			Swing.borderVertical(2,top,
				new ObjectTransferBorder(
					new JScrollPane(jList),
					allTransfers
				)
			,null),
			fullList(),fullSet()
		);
		// Transfer errors on this model are reported against the selector's pane, which is why the
		// selector is built first.
		Messages.showTransferErrors(selector.getPane(),allTransfers);
		selector.setAutoSelectionEnabled(false);
		
		// createForm is named by a string here, so renaming it or changing its signature must be
		// matched in this call.
		final Factory formFactory = Dynamic.factory(new MethodInvocation(this,"createForm"));
		Object actions[] = {
			ActionBuilder.action_create_form(selector,TYPE,environment,formFactory,actionLocale()),
			ActionBuilder.action_delete_selected(selector,environment,actionLocale()),
			ActionBuilder.action_edit_form(selector,TYPE,environment,formFactory,actionLocale()),
		};
		// The actions need the finished selector, so their toolbar is added to the already placed
		// top panel last.
		top.add(Swing.toolBar(false,false,actions),BorderLayout.WEST);
		return selector;
	}

	//-------------------------------------------------------------------

	private Editor createEditor(Selector selector) {
		// The editor works in the environment's shared local context and gets its own new form
		// from createForm for the properties module.
		Editor editor = Editors.createDefaultEntityEditor(
			environment.sharedLocalContext(),
			selector,
			Editors.createFormEditorModule(
				CommonsLanguage.getText("generics.properties"),
				environment.sharedLocalContext(),
				createForm()
			)
		);
		// Linking the editor to the selector makes the edited group follow the selection.
		Editors.connectSelectorToEditor(editor,selector);
		return editor;
	}

	//-------------------------------------------------------------------

    
	public Form createForm() {
    	StandardForm form = new StandardForm();
    	// The field ids "name" and "description" are the same attributes that createContent shows
    	// as title and info.
    	FormUtils.addStringField(form,"name",CommonsLanguage.getText("generics.name"),true,50);
    	FormUtils.addTextAreaField(form,"description",CommonsLanguage.getText("generics.description"),false,500);
    	form.getPane().setBorder(Borders.empty4Pixels);
    	return form;
    }

    public void addChoiceField(StandardForm form,String fieldId,String description,boolean notNull) {
    	// The choice list is fullList, so the default group (null) can be picked. The button opens
    	// the shared selectionPopupProxy window.
    	FormUtils.addChoiceField(
    		form,fieldId,description,notNull,
			SwingModels.createList(fullList(),groupContent()),
			FormUtils.createChoiceButton(form,fieldId,selectionPopupProxy)
        );
        // The same pair of content models as the selector list, so a chosen null value shows the
        // default-group label in the field.
        form.setRendererForField(fieldId,
			SwingModels.createListRenderer(
				groupContent(),
				nullContent()
			)
        );
	}
    
    public Selector createSelectionPane(boolean editorIncluded) {
		// Without an editor the plain list selector is returned. Otherwise its pane is placed
		// beside the editor in a horizontal split, and the selector is kept so the editor stays
		// linked to it.
		if (!editorIncluded) return createFullListSelector();
		else {
			Selector selector = createFullListSelector();
			return ComponentFactory.replaceSelectorPane(selector,new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT,
				selector.getPane(),
				createEditor(selector).getPane()
			));
		}
    }

	/**
	 * Set up when the object is constructed, so it exists before addChoiceField uses it. The
	 * factory builds a selection frame around an editor-less selector with the localized "select"
	 * title.
	 */
	public final WindowPopupProxy selectionPopupProxy = WindowPopupManager.reuseOneWindow(
		new Factory() {
			public Object createObject() {
				return new GenericSelectionFrame(createSelectionPane(false),Language.getText("tasks-groups.select"));		
			}
		}
	);

	//-------------------------------------------------------------------

    private ActionLocale actionLocale = null;
    public ActionLocale actionLocale() {
    	// One DefaultActionLocale for TYPE, created on first use and reused by the create, delete
    	// and edit actions.
    	if (actionLocale==null) actionLocale = new DefaultActionLocale(TYPE);
    	return actionLocale;
    }

	//-------------------------------------------------------------------

}
