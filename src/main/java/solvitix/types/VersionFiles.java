/*
 * Builds a Swing pane listing the version files of whichever version another selector has
 * selected, with toolbar actions to create, delete, download and execute them. createSelectionPane
 * passes the version selector to createFilteredListSelector. That method wires a filtered set
 * model (createFilteredModel), a content model with a computed version label (createContent), a
 * sorted list and a table into a TableSelector. Create and delete are added only when the
 * environment is not read-only. Execution opens a modal VersionFileExecutionFrame whose chosen
 * options are sent to the Session on a background thread.
 */
package solvitix.types;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import solvitix.main.MainFrame;
import solvitix.project.Session;
import solvitix.util.DefaultActionLocale;
import solvitix.util.DesignerLogger;
import solvitix.util.DownloadFileAction;
import solvitix.util.Language;

import palio.application.gui.CommonTable;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.SelectionFrame;
import palio.application.gui.StandardFormFrame;
import palio.application.gui.Swing;
import palio.application.gui.WindowPopupManager;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.delegate.SelectionDelegate;
import torn.dynamic.Dynamic;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.Form;
import torn.gui.form.FormEvent;
import torn.gui.form.FormListener;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupHandler;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.ColumnsConfiguration;
import torn.omea.utils.Threads;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;

public class VersionFiles
{
    /**
     * Pool id that createContent asserts on; pool() looks up the same "files" literal.
     */
    public static final String TYPE = "files";

    /**
     * Shared environment that supplies the context, the "files" pool, the session and the
     * read-only flag to every action below.
     */
    final VersionerEnvironment environment;

    public VersionFiles(VersionerEnvironment environment) {
        this.environment = environment;
    }

    public OmeaContext context() {
        return environment.context();
    }

    public SimplePool pool() {
        // The cast matters because ids from this pool are later cast to SimplePool.Id and their
        // keys are read as Long.
        return (SimplePool) environment.pool("files");
    }



    /* MODELE POLOZEK */

    private DefaultContentModel createContent(OmeaObjectSetModel items) {
        // Precondition: the set must come from the files pool, because the attribute functions
        // below are defined on pool().
        assert items.getPool().getId().equals(TYPE);

        OmeaToObjectFunctionConverter converter = Functions.converter(items, context());
        // Slots are looked up by name: the table columns and the list ordering both refer to
        // "create-date" and "diff-version".
        DefaultContentModel<OmeaObjectId> content = new DefaultContentModel(Spaces.omeaPool(pool()));
        content.add("create-date", converter.convert(OmeaFunctions.attribute(pool(), "create-date")));

        // Both paths follow references from the file; the diff-version path yields null when the
        // file has no diff version.
        final ObjectFunctionModel<OmeaObjectId, Object> _diffVersionName = converter.convert(OmeaFunctions.pathToAttribute(pool(), "diff-version.name"));
        final ObjectFunctionModel<OmeaObjectId, Object> _versionName = converter.convert(OmeaFunctions.pathToAttribute(pool(), "version.name"));
        content.add("diff-version", new StaticFunction<OmeaObjectId, String>(Spaces.omeaPool(pool()), Spaces.javaClass(String.class)) {
            public String getResult(OmeaObjectId object) throws ResultUnavailableException {
                String diffVersionName = (String) _diffVersionName.getResult(object);
                String versionName = (String) _versionName.getResult(object);
                // Example: version "B" with no diff version gives the full-version text for "B";
                // diff version "A" gives the update text for "A" and "B".
                if (diffVersionName == null)
                    return  Language.getText("files.full-version", versionName);
                else
                    return Language.getText("files.update-version", diffVersionName, versionName);
            }
        });
        return content;
    }



    /* MODEL */
    private OmeaObjectSetModel createFilteredModel(Selector versionSelector) {
        // Starts from Queries.none, so the list stays empty until a version is selected.
        final SimpleSetModel model = new SimpleSetModel(context(), Queries.none(pool()));
        versionSelector.addObjectSelectionListener(new SelectedObjectListener() {
            public void selectedObjectChanged(Object previous, Object next) {
                // A null selection calls setEmptyFilter; any other selection is cast to
                // OmeaObjectId and narrows the set to files whose "version" reference is that id.
                if (next == null) model.setEmptyFilter();
                else model.setFilter(Queries.refAccess(pool(), "version", (OmeaObjectId) next));
            }
        });
        return model;
    }


    /* SELECTION PANE */
    private Selector createFilteredListSelector(Selector versionSelector) {
        OmeaObjectSetModel set = createFilteredModel(versionSelector);
        ObjectContentModel content = createContent(set);

        // Rows are sorted ascending by the localized diff-version label text, not by creation
        // date.
        ObjectListModel list = (ObjectListModel)
            new SetBasedListModel(set, content.extractSlot("diff-version"), Comparators.default_ascending);

        ColumnsConfiguration columns = new ColumnsConfiguration(new ColumnsConfiguration.Column[] {
            new ColumnsConfiguration.Column("create-date", CommonsLanguage.getText("generics.creation-date"), -1, 160, -1),
            new ColumnsConfiguration.Column("diff-version", Language.getText("files.version-title")),
        });
        CommonTable jTable = new CommonTable(list, content, columns);

        // Combined transfer model for list and content; it feeds both the scroll-pane border and
        // showTransferErrors, so loading errors surface on this pane.
        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(list, content);
        JLabel header = new JLabel(Language.getText("files.title"));
        header.setHorizontalAlignment(JLabel.CENTER);

        // Refresh reloads the filtered set, not the version list.
        Object[] refreshActions = { ActionBuilder.defaultRefreshAction(set) };
        JPanel top = Swing.borderHorizontal(2, null, header, Swing.toolBar(false, false, refreshActions));
        // Fixed-height header strip; the action toolbar is later added to its WEST side.
        top.setPreferredSize(new Dimension(26, 26));

        TableSelector selector = new TableSelector(jTable,
            Swing.borderVertical(2, top, new ObjectTransferBorder(new JScrollPane(jTable), allTransfers), null), list, set);

        Messages.showTransferErrors(selector.getPane(), allTransfers);
        selector.setAutoSelectionEnabled(false);

/* TWORZENIE AKCJI */
        Action action_execute = new GenericAction(Language.getText("files.execute-title"),
            new Property("ShortDescription", Language.getText("files.execute-description")),
            new Property("MenuItemIcon", ResourceManager.getIcon("cool/pages.gif")),
            new Property("SmallIcon", ResourceManager.getIcon("cool/pages.gif")),
            createVersionFileExecutionFunction(selector, environment));
        // Execute is tied to a selected file row, matching the null check inside the execution
        // function.
        ActionBuilder.enableWhenItemSelected(selector, action_execute);

        Action action_save = new DownloadFileAction(selector, "files", 
            (Session) environment.getSession(), "palio.versioner-files") {
            protected String getDefaultName(OmeaObjectId object) throws OmeaException {
                OmeaObject file = context().get(object);
                OmeaObjectId diff = file.getReference("diff-version");
                // Example: diff version "A" and version "B" give "A-B.zip"; a full version "B"
                // gives "B.zip".
                String name = (diff == null ? "" : context().get(diff).getAttribute("name") + "-")
                    + context().get(file.getReference("version")).getAttribute("name");
                return name + ".zip";
            }
            protected Object createDownloadRequest(OmeaObjectId object) {
                // The request pairs a command with the file key; read-only environments ask for
                // DOWNLOAD_SOURCE instead of DOWNLOAD.
                return new Object[] {
                    environment.isReadonly() ? "DOWNLOAD_SOURCE" : "DOWNLOAD",
                    ((SimplePool.Id) object).getKey()
                };
            }
        };

/* AKCJE MODYFIKUJACE */
        if (!environment.isReadonly()) {
            /* USUWANIE */
            Action deleteAction = ActionBuilder.action_delete(selector,
                new Function(1) {
                    // Accepts either a single id or a collection of ids; from a collection, only
                    // the first element is dropped.
                    public Object invoke(Object arg0) {
                        try {
                            OmeaObjectId id = null;
                            if (arg0 instanceof OmeaObjectId) {
                                id = (OmeaObjectId) arg0;
                            } else if (arg0 instanceof Collection) {
                                // The loop breaks after its first step, so it only reads the first
                                // element.
                                for (Iterator iterator = ((Collection) arg0).iterator(); iterator.hasNext();) {
                                    id = (OmeaObjectId) iterator.next();
                                    break;
                                }
                            }
                            // An empty collection or an argument of another type leaves id null,
                            // and nothing is dropped.
                            if (id != null) {
                                ((Session) environment.getSession()).dropVersionFile((Long) ((SimplePool.Id) id).getKey());
                            }
                        } catch (OmeaException ex) {
                            // Errors are shown without a parent component; the function returns
                            // null in every case.
                            Messages.showErrorMessage(null, ex);
                        }
                        return null;
                    }

                }, actionLocale());

            /* tworzenie wersji pelnych lub zaktualizowanych*/
            Action createAction = new ExtendedAction(Language.getText("generics.add"),
                new Property("ShortDescription", Language.getText("files.create.title")),
                new Property("MenuItemIcon", ResourceManager.getIcon("cool/plus.gif")),
                new Property("SmallIcon", ResourceManager.getIcon("cool/plus.gif"))) {
                // The menu items are created lazily on the first toolbar click; actionPerformed
                // compares the event source to them to tell its three entry points apart.
                JMenuItem fullVersion, actualization;
                private JPopupMenu menu = null;

                // A null diffVersion requests a full version file; otherwise diffVersion is the
                // key of the base version and the file is an update from it to the selected
                // version.
                final void createFile(final Long diffVersion) {
                    final OmeaObjectId object = (OmeaObjectId) versionSelector.getSelectedItem();
                    // The target version comes from the version selector, not from the file list.
                    if (object == null) return;
                    final Long key = (Long) ((SimplePool.Id) object).getKey();
                    // Example: if the selected version has key 7 and the chosen base is also 7, a
                    // warning is shown and no file is requested.
                    if (diffVersion != null && diffVersion.equals(key)) {
                        Messages.showWarningMessage(null, Language.getText("files.select-the-same"));
                        return;
                    }
                    // The server call runs off the event thread; its outcome is only logged, and
                    // the list is not refreshed here.
                    Threads.startAsynchronous("Creating version file", false, new Runnable() {
                        public void run() {
                            String name;
                            try {
                                name = (String) context().get(object).getAttribute("name");
                            } catch (OmeaException e1) {
                                // If the name cannot be read, the numeric key is used as the
                                // display name in the log messages.
                                name = key.toString();
                            }
                            // Picks the message key suffix, e.g. "files.creation.started-update"
                            // or "files.creation.rejected-full-version".
                            String _case = diffVersion != null ? "update" : "full-version";
                            try {
                                ((Session) environment.getSession()).startVersionFileCreation(key, diffVersion, name);
                                DesignerLogger.getLogger("solvitix.services.versions").log(
                                    Level.INFO, Language.getText("files.creation.started-" + _case, name));
                            } catch (OmeaException ex) {
                                DesignerLogger.getLogger("solvitix.services.versions").log(
                                    Level.SEVERE, Language.getText("files.creation.rejected-" + _case, name), ex);
                            }
                        }
                    });
                }


                // Three sources: the full-version item, the update item, and otherwise the toolbar
                // button itself.
                public void actionPerformed(ActionEvent e) {
                    Object source = e.getSource();
                    if (source == fullVersion)
                        createFile(null);
                    else if (source == actualization) {
                        // For an update, the user picks the base version in a selection window;
                        // the key of the picked version becomes diffVersion.
                        SelectionDelegate selection = new SelectionDelegate() {
                            public void objectSelected(Object object) {
                                if (object == null) return;
                                createFile((Long) ((SimplePool.Id) object).getKey());
                            }
                        };
                        // Reuses the versions selection popup and decorates it so that each time
                        // it opens it receives this delegate, a parent frame and screen centring.
                        WindowPopupProxy proxy = WindowPopupManager.decorateProxy(environment.versions().selectionPopupProxy,
                            new WindowPopupHandler() {
                                public void prepareWindow(Window window) {
                                    SelectionFrame frame = (SelectionFrame) window;
                                    frame.setSelectionDelegate(selection);
                                    frame.setParentFrameFromComponent(MainFrame.getFrame(environment.getSession()));
                                    GUIUtils.centerOnScreen(frame);
                                }
                            });
                        proxy.popupWindow();
                    } else {
                        // Built once. Because it registers this as the listener, menu clicks come
                        // back into actionPerformed through the first two branches.
                        if (menu == null) {
                            fullVersion = new JMenuItem(Language.getText("files.create.full-version"));
                            actualization = new JMenuItem(Language.getText("files.create.update"));
                            fullVersion.addActionListener(this);
                            actualization.addActionListener(this);
                            menu = new JPopupMenu();
                            menu.add(fullVersion);
                            menu.add(actualization);
                        }
                        // Shows the menu just below the clicked component; this assumes the event
                        // source is a Component.
                        menu.show((Component)e.getSource(), 0, ((Component)e.getSource()).getHeight());
                    }
                }
            };
            // Create depends on a selected version in versionSelector, not on a selected file.
            ActionBuilder.enableWhenItemSelected(versionSelector, createAction);

            // The "-" entries act as toolbar separators between groups of actions.
            Object[] actions = { createAction, deleteAction, "-", action_execute, "-", action_save };
            top.add(Swing.toolBar(false, false, actions), BorderLayout.WEST);
    } else {
        Object[] actions = { action_execute, "-", action_save };
        top.add(Swing.toolBar(false, false, actions), BorderLayout.WEST);
    }
    return selector;
}

/**
 * The argument's selection must hold version ids, because it drives both the filter and
 * createFile.
 */
public Selector createSelectionPane(Selector groupSelector) {
    return createFilteredListSelector(groupSelector);
}


/**
 * Created on first use, when the delete action is built.
 */
private ActionLocale actionLocale = null;
private ActionLocale actionLocale() {
    if (actionLocale == null)
        actionLocale = new DefaultActionLocale("files");
    return actionLocale;
}


/**
 * The frame class is instantiated reflectively by its binary name with the pane, environment and
 * selector as constructor arguments, so the string must match the nested class; reuseOneWindow
 * keeps a single frame.
 */
public static Function createVersionFileExecutionFunction(final Selector selector, VersionerEnvironment context) {
    final WindowPopupProxy popupProxy = WindowPopupManager.reuseOneWindow(Dynamic.factory(
        "solvitix.types.VersionFiles$VersionFileExecutionFrame",
        Frame.class, new Object[] { selector.getPane(), context, selector }));
    return new Function(0) {
        public Object invoke() {
            // Does nothing unless a file row is selected.
            if (selector.getSelectedItem() != null)
                popupProxy.popupWindow();
            return null;
        }
    };
}


/**
 * Modal yes/no options form. canShowFrame captures the selected file and resets the fields;
 * performAction sends the ids of the ticked fields.
 */
public static class VersionFileExecutionFrame extends StandardFormFrame {
    final VersionerEnvironment environment;
    final Selector selector;
    /**
     * Set in canShowFrame and read later by performAction's background task.
     */
    OmeaObjectId selected = null;

    public VersionFileExecutionFrame(Component parent, VersionerEnvironment environment, Selector selector) {
        super(Language.getText("files.execution-frame.title"), 75);
        this.environment = environment;
        this.selector = selector;

        setModal(true);
        setParentFrameFromComponent(parent);
        setupFrame();
        pack();
        // Inside a scroll pane, the frame centres on the viewport rather than on the whole table.
        if (parent.getParent() instanceof JViewport) {
            parent = parent.getParent();
        }

        GUIUtils.centerOn(this, parent);
    }


    protected Form createForm() {
        StandardForm form = new StandardForm();
        form.addYesNoField("delete-all", Language.getText("files.execution-frame.delete-all"));
        form.setFieldToolTipText("delete-all", Language.getText("files.execution-frame.delete-all-tooltip"));
        form.addBevelSeparator();
        form.addYesNoField("ignore-media", Language.getText("files.execution-frame.ignore-media"));
        form.addYesNoField("ignore-privs", Language.getText("files.execution-frame.ignore-privs"));
        form.addYesNoField("ignore-roles", Language.getText("files.execution-frame.ignore-roles"));
        form.addYesNoField("ignore-tasks", Language.getText("files.execution-frame.ignore-tasks"));
        form.addYesNoField("ignore-params", Language.getText("files.execution-frame.ignore-params"));
        form.addBevelSeparator();

        form.addFormListener(new FormListener() {
            public void fieldAdded(FormEvent e) { }
            public void dataChanged(FormEvent e) {
                // ignore-roles is editable only while ignore-privs is exactly FALSE; this runs on
                // every data change, including the resets in canShowFrame.
                form.setFieldEditable("ignore-roles", Boolean.FALSE.equals(form.getField("ignore-privs")));
                if (!e.isUserAction()) return;
                // Only user edits force ignore-roles to TRUE, so ticking ignore-privs also ticks
                // ignore-roles and then locks it.
                if (Boolean.TRUE.equals(form.getField("ignore-privs")))
                    form.setField("ignore-roles", Boolean.TRUE);
            }
        });
        return form;
    }

    protected boolean performAction() {
        // Collects the ids of TRUE fields; e.g. ticking delete-all and ignore-media sends
        // "delete-all" and "ignore-media".
        final ArrayList<String> options = new ArrayList<String>(5);
        for (Object fieldId : getForm().getFields()) {
            if (Boolean.TRUE.equals(getForm().getField(fieldId))) {
                options.add((String) fieldId);
            }
        }

        // Returns true at once so the frame can close; execution failures are only logged.
        Threads.startAsynchronous(false, new Runnable() {
            public void run() {
                String[] _options = options.toArray(new String[options.size()]);
                Long versionFile = (Long) ((SimplePool.Id) selected).getKey();
                try {
                    // Read-only environments run the source variant of the execution.
                    if (environment.isReadonly()) 
                        ((Session) environment.getSession()).executeSourceVersionFile(versionFile, _options);
                    else
                        ((Session) environment.getSession()).executeVersionFile(versionFile, _options);
                } catch (OmeaException e) {
                    DesignerLogger.getLogger("solvitix.services.versioner").log(
                        Level.SEVERE, "cannot-execute-version", e);
                }
            }
        });
        return true;
    }
    protected boolean canShowFrame() {
        if (!super.canShowFrame()) return false;
        // The file is captured when the frame opens, so later table selection changes do not
        // affect the run.
        selected = (OmeaObjectId) selector.getSelectedItem();
        if (selected == null) return false;
        try {
            // The fetch checks that the file can still be loaded; on failure, an error is shown
            // and the frame stays hidden.
            environment.context().get(selected);
            // Every option is reset to FALSE each time the frame opens.
            getForm().setField("delete-all", Boolean.FALSE);
            getForm().setField("ignore-media", Boolean.FALSE);
            getForm().setField("ignore-privs", Boolean.FALSE);
            getForm().setField("ignore-roles", Boolean.FALSE);
            getForm().setField("ignore-tasks", Boolean.FALSE);
            getForm().setField("ignore-params", Boolean.FALSE);
            return true;
        } catch (OmeaException e) {
            Messages.showErrorMessage(null, e);
            return false;
        }
    }
}


}
