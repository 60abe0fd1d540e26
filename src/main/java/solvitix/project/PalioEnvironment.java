/*
 * Gathers, for one session over the Palio metadata, the shared models the designer GUI draws on:
 * converters from pools to object functions, a tree of types, derived object sets, cell renderers,
 * a type selector with its form, and per-type modules. Every accessor builds its value on first
 * call and returns that same instance afterwards, so all callers share it. The renderers combine
 * the modules' content models with a default "objects" content from createDefaultContent, which
 * picks columns and labels by pool id through putTableColumns. The selector's create and edit
 * actions obtain forms by invoking createTypeForm by name.
 */
package solvitix.project;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import solvitix.gui.GenericComponents;
import solvitix.gui.MenuFactory;
import solvitix.modules.projects.DesignerHistory;
import solvitix.modules.projects.Patches;
import solvitix.modules.tasks.Tasks;
import solvitix.types.DesignerUserRoles;
import solvitix.types.DesignerUsers;
import solvitix.types.Globals;
import solvitix.types.Media;
import solvitix.types.Pages;
import solvitix.types.Privs;
import solvitix.types.Roles;
import solvitix.types.TaskGroups;
import solvitix.types.Types;
import solvitix.util.DefaultActionLocale;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.session.OmeaEnvironment;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.services.designer.PalioMetaData;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.OmeaIdFunction;
import torn.omea.framework.models.OmeaContentModel;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.models.OmeaToFunctionBridge;
import torn.omea.gui.Comparators;
import torn.omea.gui.OmeaPoolSpace;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.functions.PathFunction;
import torn.omea.gui.models.AccessedSetModel;
import torn.omea.gui.models.AccessedSetModel2;
import torn.omea.gui.models.AffinityFeature;
import torn.omea.gui.models.ChoiceFunction;
import torn.omea.gui.models.FixedFunction;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.ObjectTreeModel;
import torn.omea.gui.models.SetBasedTreeModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.UniqueIndex;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

/**
 * The all, pool and context calls used throughout are inherited from the superclass.
 */
public class PalioEnvironment extends OmeaEnvironment
{
    /**
     * Binds the environment to the PalioMetaData singleton, so pool ids such as "pages", "types"
     * and "objects" resolve against that metadata.
     */
    public PalioEnvironment(String service, Session session)
    {
        super(PalioMetaData.getInstance(), service, session);
    }

    ////////////////////////////////////////////////////////////////////////////
    // converters

    private OmeaToObjectFunctionConverter allPagesConverter = null;

    /**
     * Caches a converter over all pages; pageBodies uses it to follow each page's "body"
     * reference.
     */
    private OmeaToObjectFunctionConverter allPagesConverter()
    {
        if (allPagesConverter==null)
            allPagesConverter = Functions.converter(all("pages"), context());
        return allPagesConverter;
    }

    private OmeaToObjectFunctionConverter allObjectsConverter = null;

    /**
     * Public counterpart over all objects; codeToObject reads the "code" attribute through it.
     */
    public OmeaToObjectFunctionConverter allObjectsConverter()
    {
        if (allObjectsConverter==null)
            allObjectsConverter = Functions.converter(all("objects"), context());
        return allObjectsConverter;
    }

    ////////////////////////////////////////////////////////////////////////////
    // global models

    private ObjectTreeModel typeTree = null;

    /**
     * Builds a tree of every type: a node's parent comes from its "parent" path and its label from
     * its "name" attribute, with Comparators.comparable ordering the items. Later calls return the
     * cached tree, so createTypeSelector reuses this one instance.
     */
    public ObjectTreeModel typeTree()
    {
        if (typeTree==null)
        {
            OmeaObjectSetModel items = all("types");
            typeTree = new SetBasedTreeModel((ObjectSetModel)items,
                                             (ObjectFunctionModel)new OmeaToFunctionBridge((ObjectSetModel)items,context(),OmeaFunctions.path(pool("types"),"parent"),false),
                                             (ObjectFunctionModel)new OmeaToFunctionBridge((ObjectSetModel)items,context(),OmeaFunctions.attribute(pool("types"),"name"),false),
                                             Comparators.comparable);
        }
        return typeTree;
    }

    private ObjectSetModel<OmeaObjectId> pageBodies = null;

    /**
     * Holds every object that some page reaches through its "body" reference; putTableColumns
     * tests membership in it to give such objects the page icon.
     */
    public ObjectSetModel pageBodies()
    {
        if (pageBodies==null)
            pageBodies = new AccessedSetModel((ObjectSetModel)all("pages"), allPagesConverter().reference("body"));
        return pageBodies;
    }

    private UniqueIndex<OmeaObjectId, Object> codeToObject = null;

    /**
     * Looks objects up by their "code" attribute, built once over the whole "objects" set.
     */
    public UniqueIndex<OmeaObjectId, Object> codeToObject()
    {
        if (codeToObject==null)
            codeToObject = new UniqueIndex((ObjectSetModel)all("objects"),
                                           allObjectsConverter().attribute("code"));
        return codeToObject;
    }

    private OmeaObjectSetModel taskObjects = null;

    /**
     * Holds the objects referenced by the "object" slot of the tasks; putTableColumns uses it to
     * choose the task icon.
     */
    public OmeaObjectSetModel taskObjects()
    {
        if (taskObjects==null)
            taskObjects = new AccessedSetModel2(all("tasks"),"object");
        return taskObjects;
    }

    ////////////////////////////////////////////////////////////////////////////
    // cell contents

    private ObjectContentModel[] getContentsForTree()
    {
        // Differs from getContentsForList only in its first entry, the tree variant of the types
        // content; the last entry is the default "objects" content built with useForTree false.
        return (new ObjectContentModel[]{ types().getContentForTree(), pages().getContent(), roles().getContent(), media().getContent(),
                                          privs().getContent(), tasks().getContent(), patches().getContent(),
                                          designerUsers().getContent(), designerRoles().getContent(),
                                          (ObjectContentModel) createDefaultContent((ObjectSetModel) all("objects"), false)});
    }

    /**
     * Shared by both the list and the table renderer, so a change here shows in both.
     */
    private ObjectContentModel[] getContentsForList()
    {
        return (new ObjectContentModel[]{ types().getContentForList(), pages().getContent(), roles().getContent(), media().getContent(),
                                          privs().getContent(), tasks().getContent(), patches().getContent(),
                                          designerUsers().getContent(), designerRoles().getContent(),
                                          (ObjectContentModel) createDefaultContent((ObjectSetModel) all("objects"), false)});
    }

    private TreeCellRenderer treeCellRenderer = null;

    /**
     * Built once; the first call runs getContentsForTree, which also creates each module it reads.
     */
    public TreeCellRenderer treeCellRenderer()
    {
        if (treeCellRenderer == null)
            treeCellRenderer = SwingModels.createTreeRenderer(getContentsForTree());
        return treeCellRenderer;
    }

    private ListCellRenderer listCellRenderer = null;

    public ListCellRenderer listCellRenderer()
    {
        if (listCellRenderer == null)
            listCellRenderer = SwingModels.createListRenderer(getContentsForList());
        return listCellRenderer;
    }

    private TableCellRenderer tableCellRenderer = null;

    /**
     * Uses the same list contents as listCellRenderer, so table cells show the list form of types.
     */
    public TableCellRenderer tableCellRenderer()
    {
        if (tableCellRenderer == null)
            tableCellRenderer = SwingModels.createTableRenderer(getContentsForList());
        return tableCellRenderer;
    }

    ////////////////////////////////////////////////////////////////////////////
    // cell slots

    public static final ObjectFunctionModel<Object, Icon> icon_objects = Functions.fixed(ResourceManager.getIcon("cool/objects.gif"));
    /**
     * Fixed functions return the same icon for every object they are applied to.
     */
    public static final ObjectFunctionModel<Object, Icon> icon_folder  = Functions.fixed(ResourceManager.getIcon("small/folder.gif"));
    public static final ObjectFunctionModel<Object, Icon> icon_folder_teal = Functions.fixed(ResourceManager.getIcon("small/folder-teal.gif"));
    public static final ObjectFunctionModel<Object, Icon> icon_task = Functions.fixed(ResourceManager.getIcon("cool/tasks.gif"));
    public static final ObjectFunctionModel<Object, Icon> icon_key  = Functions.fixed(ResourceManager.getIcon("cool/key.gif"));

    private static final ObjectFunctionModel<Object, Icon> icon_page  = Functions.fixed(ResourceManager.getIcon("cool/page.gif"));
    /**
     * A fixed null typed as Icon gives the choice functions below a blank branch whose value space
     * still matches the icon slots.
     */
    private static final ObjectFunctionModel<Object, Icon> icon_empty = new FixedFunction(null, Spaces.javaClass(Icon.class));

    /**
     * Adds display columns for the pool named by type; the checks are independent, so after any
     * per-pool icons every pool with a "code" attribute also gets a "code" column. An unlisted
     * pool without "code" gets no columns here.
     */
    public void putTableColumns(OmeaContentModel content, String type)
    {
        if (type.equals("types"))
        {
            content.add("icon", icon_folder);
        }
        if (type.equals("objects"))
        {
            content.add("icon", icon_objects);
            // The flag picks one icon in order: an object that is some page's body shows the page
            // icon, otherwise one referenced by a task shows the task icon, otherwise none. An
            // object in both sets, for example, shows only the page icon.
            content.add("flag", new ChoiceFunction(
                new AffinityFeature(pageBodies()), icon_page,
                new ChoiceFunction(
                    new AffinityFeature((ObjectSetModel)taskObjects()), icon_task, icon_empty)));
        }
        if (type.equals("pages"))
        {
            content.add("isProtected",
                        OmeaFunctions.attribute(context().getMetaData().getPool("pages"), "protected"));
            // The "isProtected" slot must be added first, since extractSlot reads it back to
            // choose between the key icon and the blank one.
            content.add("icon", new ChoiceFunction(
                content.extractSlot("isProtected"), icon_key, icon_empty));
        }
        if (type.equals("privs"))
        {
            content.add("icon", icon_key);
        }
        if (pool(type).isAttribute("code"))
        {
            content.add("code", OmeaFunctions.attribute(pool(type), "code"));
        }
    }

    /**
     * Adds the pool's columns, then title and info by the first matching rule: the "types" pool,
     * any pool with a "code" attribute, the "mime types" pool, else a title alone. So a "mime
     * types" pool shows name and value only if it has no "code" attribute, and a pool with "code"
     * shows code as title and name as info.
     */
    public OmeaContentModel createDefaultContent(ObjectSetModel<OmeaObjectId> items, boolean useForTree)
    {
        OmeaContentModel content = new OmeaContentModel(items, context());
        OmeaPool pool = ((OmeaPoolSpace)items.getSpace()).getPool();
        String type = pool.getId();
        putTableColumns(content, type);

        if (pool.getId().equals("types"))
        {
            // In a tree the nesting already shows the parents, so only the type's own name and
            // code appear; flat lists use a path function over the parent chain instead.
            content.add("title", useForTree
                        ? OmeaFunctions.attribute(pool, "name")
                        : PalioEnvironment.createTypePath(OmeaFunctions.self(pool), "name"));
            content.add("info",  useForTree
                        ? OmeaFunctions.attribute(pool, "code")
                        : PalioEnvironment.createTypePath(OmeaFunctions.self(pool), "code"));
        }
        else if (pool.isAttribute("code"))
        {
            content.add("title", OmeaFunctions.attribute(pool, "code"));
            content.add("info",  OmeaFunctions.attribute(pool, "name"));
        }
        else
        if (pool.getId().equals("mime types"))
        {
            content.add("title", OmeaFunctions.attribute(pool, "name"));
            content.add("info" , OmeaFunctions.attribute(pool, "value"));
        }
        else
        {
            content.add("title", OmeaFunctions.attribute(pool, "name"));
        }

        // A hint is added only for pools with a "description" attribute, whichever branch set the
        // title.
        if (pool.isAttribute("description"))
        {
            content.add("hint",  OmeaFunctions.attribute(pool, "description"));
        }
        return content;
    }

    ////////////////////////////////////////////////////////////////////////////
    // type path

    public static OmeaFunctionModel createTypePath(OmeaIdFunction source, String slotName)
    {
        // The path function gets the source, a step over the "parent" reference of the source's
        // result pool, and the slotName attribute to read; createDefaultContent passes the types
        // pool's self function, so the path starts at the type itself.
        OmeaIdFunction typeSelf = OmeaFunctions.self(source.getResultPool());
        OmeaIdFunction typeReference = OmeaFunctions.reference("parent", typeSelf);
        OmeaFunctionModel typeAttribute = OmeaFunctions.attribute(slotName, typeSelf);
        return new PathFunction(source, typeReference, typeAttribute);
    }

    ////////////////////////////////////////////////////////////////////////////
    // type selector

    public Selector createTypeSelector()
    {
        OmeaObjectSetModel selectableObjects = all("types");
        final TreeSelector baseSelector = GenericComponents.createDefaultTreeSelector(this, selectableObjects, typeTree(), null, false);
        // The popup is built on first request and then reused for every object; it offers only the
        // element-history item for this selector.
        baseSelector.getControl().addMouseListener(new MenuFactory.TreeMenuHandler(baseSelector)
        {
            private JPopupMenu genericElementMenu = null;

            protected JPopupMenu createMenuForObject(Object object)
            {
                if (genericElementMenu == null)
                {
                    genericElementMenu = new JPopupMenu();
                    genericElementMenu.add(GenericComponents.createShowElementHistoryMenuItem((Session)PalioEnvironment.this.getSession(), baseSelector));
                }
                return genericElementMenu;
            }
        });
        DefaultActionLocale locale = new DefaultActionLocale("types");

        // The factory calls createTypeForm on this environment by name each time, so create and
        // edit each get a new form; renaming that method breaks both actions at run time.
        Factory formFactory = Dynamic.factory(new MethodInvocation(this, "createTypeForm"));

        Action deleteAction = ActionBuilder.action_delete_selected(baseSelector, this, locale);
        Action createAction = ActionBuilder.action_create_form(baseSelector, "types", this, formFactory, locale);
        Action editAction   = ActionBuilder.action_edit_form(baseSelector, "types", this, formFactory, locale);

        // Create, delete and edit form the first group and a refresh of all types the second,
        // under the localized types title.
        return MenuFactory.appendSmallTopMenu(baseSelector, Language.getText("types.title"),
                                              new Object[]{ createAction, deleteAction, editAction },
                                              new Object[]{ ActionBuilder.defaultRefreshAction((ObjectSetModel) selectableObjects) });
    }

    ////////////////////////////////////////////////////////////////////////////
    // type form

    public Form createTypeForm()
    {
        StandardForm form = new StandardForm();
        form.addBevelSeparator();
        form.addStringField ("name", CommonsLanguage.getText("generics.name"), 2);
        form.addStringField ("code", CommonsLanguage.getText("generics.code"), 2);
        form.addTextAreaField ("description", CommonsLanguage.getText("generics.description"),6, 1152);
        form.addBevelSeparator();
        // The parent is chosen among types, the same pool whose "parent" path typeTree uses to
        // build its hierarchy.
        Shared.addChoiceField(this, form, "parent", Language.getText("types.parentType"), "types", false);
        form.addBevelSeparator();
        form.getPane().setBorder(new EmptyBorder(0, 4, 0, 4));
        // Code and name are required; name is capped at 100 characters, code at 256 and
        // description at 1000.
        form.addFieldValidator ("code", FieldValidators.notNull());
        form.addFieldValidator ("name", FieldValidators.notNull());
        form.addFieldValidator ("name", FieldValidators.maxChars(100));
        form.addFieldValidator ("code", FieldValidators.maxChars(256));
        form.addFieldValidator ("description", FieldValidators.maxChars(1000));
        return form;
    }

    ////////////////////////////////////////////////////////////////////////////
    // lazily created type modules

    private Pages pages = null;

    /**
     * Each module below is created on first request and kept for the environment's lifetime; most
     * receive this environment, while Types, Patches and DesignerHistory receive the session cast
     * to Session.
     */
    public Pages    pages()
    {
        if (pages == null)
            pages = new Pages(this);
        return pages;
    }

    private Media media = null;

    public Media    media()
    {
        if (media == null)
            media = new Media(this);
        return media;
    }

    private Types types = null;

    public Types    types()
    {
        // The cast relies on the session given to the constructor, which that constructor's
        // parameter types as Session.
        if (types == null)
            types = new Types((Session)session);
        return types;
    }

    private TaskGroups taskGroups = null;

    public TaskGroups    taskGroups()
    {
        if (taskGroups == null)
            taskGroups = new TaskGroups(this);
        return taskGroups;
    }

    private Tasks tasks = null;

    public Tasks tasks()
    {
        if (tasks == null)
            tasks = new Tasks(this);
        return tasks;
    }

    private Privs privs = null;

    public Privs privs()
    {
        if (privs == null)
            privs = new Privs(this);
        return privs;
    }

    private Roles roles = null;

    public Roles roles()
    {
        if (roles == null)
            roles = new Roles(this);
        return roles;
    }

    private Globals globals = null;

    public Globals globals()
    {
        if (globals == null)
            globals = new Globals(this);
        return globals;
    }

    private Patches patches = null;

    public Patches patches()
    {
        if (patches==null)
            patches = new Patches((Session) session);
        return patches;
    }

    private DesignerUsers designerUsers = null;

    public DesignerUsers designerUsers()
    {
        if (designerUsers==null)
            designerUsers = new DesignerUsers(this);
        return designerUsers;
    }

    private DesignerUserRoles designerRoles = null;

    public DesignerUserRoles designerRoles()
    {
        if (designerRoles==null)
            designerRoles = new DesignerUserRoles(this);
        return designerRoles;
    }

    private DesignerHistory history = null;

    public DesignerHistory history()
    {
        if (history==null)
            history = new DesignerHistory((Session)session);
        return history;
    }
}
