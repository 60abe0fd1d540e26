/*
 * Builds the Swing views for the versions pool of a VersionerEnvironment: a content model that
 * maps display slots to pool attributes, a tree that nests versions by their parent reference, a
 * tree selector with header and toolbar, an entity editor and a popup selection window.
 * createSelectionPane drives the chain by calling createFullTreeSelector, which pulls the cached
 * fullTree and fullContent models; fullTree itself calls fullContent, so either may be requested
 * first. The tree model, content model and action locale are built once per instance and shared by
 * every selector, editor and action made from it, while each selector gets its own JTree.
 */
package solvitix.types;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.CommonTree;
import palio.application.gui.FormUtils;
import palio.application.gui.GenericSelectionFrame;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.Swing;
import palio.application.gui.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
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
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.SetBasedTreeModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

public class Versions {
    /**
     * Pool id used for lookups through the environment, the pool asserted in createContent, the
     * type passed to the create action and the text-key prefix of DefaultActionLocale, so its
     * texts come from keys such as versions.creation.
     */
    public static final String TYPE = "versions";

    private final VersionerEnvironment environment;

    public Versions(VersionerEnvironment environment) {
        this.environment = environment;
    }

    public OmeaContext context() { return environment.context(); }
    /**
     * Casts the environment's pool for this type to SimplePool; createContent builds every
     * attribute and reference function against it.
     */
    public SimplePool pool() { return (SimplePool)environment.pool(TYPE); }
    public OmeaObjectSetModel fullSet() { return environment.all(TYPE); }

    private ObjectTreeModel fullTree = null;

    /**
     * Built on first call: places each item of fullSet under the item in its parent slot and
     * orders siblings with Comparators.comparable on the sort-by slot, which holds the
     * create-date.
     */
    public ObjectTreeModel fullTree() {
        if (fullTree==null) {
            ObjectContentModel content = fullContent();
            fullTree = new SetBasedTreeModel(
                    fullSet(),
                    content.extractSlot("parent"),
                    content.extractSlot("sort-by"),
                    Comparators.comparable
            );
        }
        return fullTree;
    }

    /**
     * Cached content model for the whole set, shared by the tree model, the tree renderer and the
     * transfer model.
     */
    private ObjectContentModel fullContent = null;

    public ObjectContentModel fullContent() {
        if (fullContent==null)
            fullContent = createContent(fullSet());
        return fullContent;
    }

    /**
     * The assertion requires items from this pool, because every function below is built against
     * pool(); with assertions off a foreign set is not checked. Each pool function is converted
     * into an object function over the items in context(), and the create-date function is built
     * once so sort-by and info read the same value.
     */
    private ObjectContentModel createContent(OmeaObjectSetModel items) {
        assert items.getPool().getId().equals(TYPE);

        OmeaToObjectFunctionConverter converter = Functions.converter(items,context());
        DefaultContentModel content = new DefaultContentModel(Spaces.omeaPool(pool()));

        ObjectFunctionModel<OmeaObjectId, Object> createDate = converter.convert(
                OmeaFunctions.attribute(pool(),"create-date")
        );

        content.add("parent",converter.convert(OmeaFunctions.reference(pool(),"parent")));
        content.add("sort-by",createDate);
        // Fixed function: every item shows the same folder icon.
        content.add("icon",converter.convert(
                (OmeaFunctionModel)OmeaFunctions.fixed(ResourceManager.getIcon("small/folder.gif"))
        ));
        content.add("title",converter.convert(OmeaFunctions.attribute(pool(),"name")));
        // info shows the create-date in the short timestamp format, while sort-by keeps the raw
        // value for ordering.
        content.add("info",Functions.format(createDate,DataFormats.shortTimestampFormat));
        content.add("hint",converter.convert(OmeaFunctions.attribute(pool(),"description")));

        return content;
    }

    /**
     * Creates a fresh JTree on every call over the shared models; the root is hidden and root
     * handles are shown, so top-level versions appear as expandable entries.
     */
    private TreeSelector createFullTreeSelector() {
        CommonTree jTree = new CommonTree(fullTree(),fullContent());
        jTree.setShowsRootHandles(true);
        jTree.setRootVisible(false);
        jTree.setCellRenderer(SwingModels.createTreeRenderer(new ObjectContentModel [] {fullContent()}));

        // Combines tree and content transfers; the same model wraps the scroll pane in an
        // ObjectTransferBorder and has its errors reported on the selector pane.
        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(
                fullTree(),fullContent()
        );

        // Readonly environments get the source title, writable ones the local title.
        JLabel header = new JLabel(Language.getText(
                environment.isReadonly()?"versions.source.module-title":"versions.local.module-title"
        ));
        header.setHorizontalAlignment(JLabel.CENTER);
        JPanel top = Swing.borderHorizontal(2,null,header,Swing.toolBar(false,false,new Object[] {
                ActionBuilder.defaultRefreshAction(fullSet())
        }));
        // Sets a 26 by 26 pixel preferred size for the header strip.
        top.setPreferredSize(new Dimension(26,26));

        TreeSelector selector = new TreeSelector(
                jTree,
                Swing.borderVertical(2,top,new ObjectTransferBorder(Swing.scrollable(jTree,200,200),allTransfers),null),
                fullTree(),fullSet()
        );
        Messages.showTransferErrors(selector.getPane(),allTransfers);
        selector.setAutoSelectionEnabled(false);

        // Only a writable environment gets create and delete actions; they go into the WEST side
        // of the header strip, next to the refresh toolbar added above.
        if (!environment.isReadonly()) {
            // The factory calls createForm(true) by name through MethodInvocation, so renaming
            // createForm or changing its parameter list breaks the create action only at run time.
            Factory formFactory = Dynamic.factory(new MethodInvocation(this,"createForm"),new Object [] {Boolean.TRUE});

            Action deleteAction = ActionBuilder.action_delete_selected(
                    selector,environment,actionLocale()
            );
            Action createAction = ActionBuilder.action_create_form(
                    selector, TYPE, environment, formFactory, actionLocale()
            );

            top.add(Swing.toolBar(false,false,new Object [] { createAction,deleteAction }),BorderLayout.WEST);
        }
        return selector;
    }

    /**
     * Builds a default entity editor on the environment's shared local context with one form
     * module holding a non-creation form, then connects it to the selector.
     */
    private Editor createEditor(Selector selector) {
        Editor editor = Editors.createDefaultEntityEditor(
                environment.sharedLocalContext(), selector, Editors.createFormEditorModule(
                        CommonsLanguage.getText("generics.properties"),environment.sharedLocalContext(),createForm(false)
                )
        );
        Editors.connectSelectorToEditor(editor,selector);
        return editor;
    }

    /**
     * The creation form holds name, description and an invisible parent field; the edit form holds
     * name, create-date, description and a bevel separator. The field ids are the same attribute
     * and reference names read in createContent.
     */
    public Form createForm(boolean creation) {
        StandardForm form = new StandardForm();
        FormUtils.addStringField(form,"name",CommonsLanguage.getText("generics.name"),true,50);

        if (!creation)
            form.addSimpleDateField("create-date",CommonsLanguage.getText("generics.creation-date"), DataFormats.shortTimestampFormat,32);

        FormUtils.addTextAreaField(form,"description",CommonsLanguage.getText("generics.description"),false,500);

        if (creation)
            form.addInvisibleField("parent");

        if (!creation)
            form.addBevelSeparator();

        form.getPane().setBorder(Borders.empty4Pixels);

        return form;
    }

    /**
     * Without an editor returns the bare tree selector; with one, that selector's pane is replaced
     * by a horizontal split with the tree on the left and, on the right, its editor together with
     * the environment's file selection pane, both driven by the same selector.
     */
    public Selector createSelectionPane(boolean editorIncluded) {
        if (!editorIncluded)
            return createFullTreeSelector();
        else {
            Selector selector = createFullTreeSelector();
            return ComponentFactory.replaceSelectorPane(
                    selector,
                    new JSplitPane(
                            JSplitPane.HORIZONTAL_SPLIT,selector.getPane(),Swing.borderVertical(
                                    2,createEditor(selector).getPane(), environment.files().createSelectionPane(selector).getPane(), null
                            )
                    )
            );
        }
    }

    /**
     * The factory builds a GenericSelectionFrame titled by versions.select around a new tree-only
     * selector, so each frame it makes has its own selector without an editor.
     */
    public final WindowPopupProxy selectionPopupProxy = WindowPopupManager.reuseOneWindow(
            new Factory() {
                public Object createObject() {
                    return new GenericSelectionFrame(
                            createSelectionPane(false),Language.getText("versions.select")
                    );
                }
            }
    );

    /**
     * Created on first use and shared by the create and delete actions.
     */
    private ActionLocale actionLocale = null;
    public ActionLocale actionLocale() {
        if (actionLocale==null)
            actionLocale = new DefaultActionLocale(TYPE);
        return actionLocale;
    }
}
