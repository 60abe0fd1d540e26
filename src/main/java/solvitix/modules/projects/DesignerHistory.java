/*
 * Builds the browser for the designer history pool: a table of history entries shown with a pane
 * of filters, plus a hook that narrows the table to one object. createSelector assembles
 * everything. Filter queries reach a set model through a change listener. A content model maps
 * each entry to its date, translated operation type, resolved object, patch and user, and a table
 * selector displays the set. The filter pane and the object filter are kept in fields so
 * showObjectHistory can drive them later; before createSelector has run, showObjectHistory does
 * nothing.
 */
package solvitix.modules.projects;

import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.gui.MenuFactory;
import solvitix.project.Session;
import solvitix.types.DesignerUsers;
import solvitix.util.Language;

import palio.application.filters.Filter;
import palio.application.filters.FilterPane;
import palio.application.filters.ReferenceFilter;
import palio.application.filters.TimestampFilter;
import palio.application.gui.CommonList;
import palio.application.gui.CommonTable;
import palio.application.gui.ObjectTransferBorder;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.Query;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaObjectDoesNotExistException;
import torn.omea.framework.errors.OmeaObjectUnavailableException;
import torn.omea.framework.functions.AccessionTracer;
import torn.omea.framework.functions.Attribute;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.functions.OmeaIdFunction;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.ComponentFactory;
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
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.ColumnsConfiguration;
import torn.omea.gui.swing.SwingModels;

public class DesignerHistory
{
    /**
     * Pool name passed to session.palio().pool(); the cast in pool() requires the pool registered
     * under this name to be a SimplePool.
     */
    public static final String TYPE = "designer-history";

    private final Session session;


    public DesignerHistory(Session session)
    {
        this.session  = session;
    }


    /**
     * Read through the session on every call, like pool(), so nothing is cached here.
     */
    public OmeaContext context()
    {
        return session.palio().context();
    }


    public SimplePool pool()
    {
        return (SimplePool) session.palio().pool(TYPE);
    }


    /**
     * Builds the user filter: a multi-selection list of designer users, rendered through the
     * users' content model and wrapped in a transfer border whose errors are reported. The
     * ReferenceFilter limits entries to those whose "user" attribute refers to one of the chosen
     * users.
     */
    private Filter createUserFilter()
    {
        DesignerUsers users = session.palio().designerUsers();

        CommonList jList = new CommonList(SwingModels.createList (users.getList(), users.getContent ()));
        jList.setCellRenderer(SwingModels.createListRenderer(new ObjectContentModel[] { users.getContent() }));

        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(users.getList(), users.getContent());
        ListSelector selector = new ListSelector(jList, new ObjectTransferBorder(new JScrollPane(jList), allTransfers), users.getList(),
                session.palio().all("designer-users"));
        Messages.showTransferErrors(selector.getPane(), allTransfers);

        selector.setAutoSelectionEnabled(false);
        selector.setMultipleSelectionEnabled(true);

        return new ReferenceFilter(pool(), "user",
                Language.getText("designer-history.user"), Language.getText("designer-history.only-users"), selector);
    }


    /**
     * Each call creates a new filter pane and object filter and overwrites the two fields, so
     * showObjectHistory acts on the selector built by the latest call.
     */
    public Selector createSelector()
    {
        Attribute objectPoolFunction = OmeaFunctions.attribute(pool(), "objectPool");

        // Stored in a field, together with allFilters, so showObjectHistory can later set an
        // object on it and make it the active filter.
        objectSelectionFilter = new ObjectHistoryFilter(session.palio(), Language.getText("designer-history.object"));

        allFilters = new FilterPane(new Filter[] {
            new TimestampFilter (pool(), "operationDate", null, Language.getText("designer-history.operationDate")),
            createUserFilter(),
            new ReferenceFilter (pool(), "patch", Language.getText("designer-history.patch"), Language.getText("designer-history.only-patches"),
                                 session.palio().patches().createSelector(false)),
            objectSelectionFilter
        });
        allFilters.getLeftPane().setBorder(new TitledBorder(CommonsLanguage.getText("filters")));

        // Entries whose objectPool is "object tags" or "media contents" are left out of every
        // result, whatever the user's filters say.
        Query staticPartOfQuery = Queries.and(
            Queries.not(Queries.isEqual(objectPoolFunction, OmeaFunctions.fixed("object tags"))),
            Queries.not(Queries.isEqual(objectPoolFunction, OmeaFunctions.fixed("media contents")))
        );

        SimpleSetModel items = new SimpleSetModel(context(), staticPartOfQuery, 500, true, 10);

        // On every filter change the set model's filter is rebuilt from the fixed exclusion query.
        // When the pane yields no query (null), only the exclusion applies; otherwise the two are
        // and-ed.
        allFilters.addChangeListener(
            new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    Query query = allFilters.getQuery();
                    items.setFilter(query != null ? Queries.and(staticPartOfQuery, query) : staticPartOfQuery);
                }
            }
        );


        // Content model over the history pool. Each key added below names a value that a table
        // column reads for one entry.
        DefaultContentModel<OmeaObjectId> content = new DefaultContentModel<>(Spaces.omeaPool(pool()));
        OmeaToObjectFunctionConverter converter = Functions.converter(items, context());
        OmeaFunctionModel objectIdFunction = OmeaFunctions.attribute(pool(), "objectID");

        content.add("operationDate", converter.attribute ("operationDate"));

        // Translate operation type names into messages from the language files
        final ObjectFunctionModel operationType = converter.attribute("operationType");

        // The raw operation type is used as part of a language key. For example, a stored value
        // "delete" is shown as the text for "designer-history.operationType-delete".
        content.add("operationType", new StaticFunction(Spaces.omeaPool(pool()), Spaces.string()) {
            /**
             * @throws torn.omea.gui.models.ResultUnavailableException On the result unavailability
             */
            @Override
            public Object getResult(Object object) throws ResultUnavailableException
            {
                return Language.getText("designer-history.operationType-" + operationType.getResult(object));
            }
        });

        // Resolves the history entry's pool name and ID text into the id of the referenced object
        class RedirectedObject implements OmeaIdFunction
        {
            /**
             * Only the three-argument getCachedResult is implemented. Every other result or update
             * method throws UnsupportedOperationException, as does toString, so this function
             * works only where it is read through that method.
             */
            @Override
            public void updateResult(OmeaContext context, OmeaObjectId id, Object value) throws OmeaException
            {
                throw new UnsupportedOperationException();
            }


            @Override
            public OmeaPool getPool() {
                return PalioMetaData.designerHistory();
            }


            @Override
            public Class getResultClass() { return OmeaObjectId.class; }


            @Override
            public OmeaPool getResultPool() { throw new UnsupportedOperationException(); }


            /**
             * Builds the key reflectively: the pool's key class needs a public constructor taking
             * one String, which receives the stored ID text. Any failure reaches the caller as a
             * Throwable.
             */
            private OmeaObjectId idForPool(SimplePool pool, String id) throws Throwable
            {
                return pool.getObjectId(pool.getKeyClass().getConstructor(String.class).newInstance(id));
            }


            @Override
            public Object getCachedResult(OmeaContext context, OmeaObjectId id, AccessionTracer tracer)
                   throws OmeaObjectUnavailableException, OmeaObjectDoesNotExistException
            {
                // Both values are attributes of the history entry itself. The pool name selects
                // the PalioMetaData pool that the ID text belongs to.
                String poolName = (String) objectPoolFunction.getCachedResult(context, id, tracer);
                String objectIdText = (String) objectIdFunction.getCachedResult(context, id, tracer);
                OmeaPool pool = PalioMetaData.getInstance().getPool(poolName);

                // For a simple pool the whole ID text is one key. On any failure the error is
                // shown in a message, and null is returned instead of an id.
                if (pool instanceof SimplePool)
                {
                    try
                    {
                        return idForPool((SimplePool) pool, objectIdText);
                    }
                    catch (Throwable e)
                    {
                        Messages.showErrorMessage(e);
                        return null;
                    }
                }

                // Pair pools store both keys separated by a colon
                String[] idParts = objectIdText.split(":");
                // Example: ID text "12:34" gives key "12" in the left pool and "34" in the right
                // pool, combined into one pair id. A pool that is not a PairPool, or text without
                // a colon, throws inside this try and also ends in an error message and null.
                try
                {
                    return ((PairPool) pool).getObjectId(
                        idForPool((SimplePool) ((PairPool) pool).getLeftPool(), idParts[0]),
                        idForPool((SimplePool) ((PairPool) pool).getRightPool(), idParts[1]));
                }
                catch (Throwable throwable)
                {
                    Messages.showErrorMessage(throwable);
                    return null;
                }
            }


            @Override
            public Object getResult(OmeaContext context, OmeaObjectId id, AccessionTracer tracer)
            throws OmeaException
            {
                throw new UnsupportedOperationException();
            }


            @Override
            public boolean canBeUpdated() { return false; }


            @Override
            public Object getCachedResult(OmeaContext context, OmeaObjectId id)
                   throws OmeaObjectUnavailableException
            {
                throw new UnsupportedOperationException();
            }


            @Override
            public Object getResult(OmeaContext context, OmeaObjectId id)
                   throws OmeaException
            {
                throw new UnsupportedOperationException();
            }


            @Override
            public String toString()
            {
                throw new UnsupportedOperationException();
            }
        }

        // This resolved object feeds two columns below, "object" and "view".
        content.add("object",    converter.convert((OmeaFunctionModel) new RedirectedObject()));

        content.add("patch",     converter.reference    ("patch"));
        content.add("user",      converter.reference    ("user"));

        // The column order fixes the indexes used by the table's renderer override: 0 date, 1
        // operation type, 2 object, 3 view, 4 patch, 5 user.
        ColumnsConfiguration columns = new ColumnsConfiguration(
            new ColumnsConfiguration.Column[] {
                new ColumnsConfiguration.Column("operationDate", Language.getText("designer-history.operationDate")),
                new ColumnsConfiguration.Column("operationType", Language.getText("designer-history.operationType")),
                new ColumnsConfiguration.Column("object",        Language.getText("designer-history.object")),
                new ColumnsConfiguration.Column("object",        Language.getText("designer-history.view")),
                new ColumnsConfiguration.Column("patch",         Language.getText("designer-history.patch")),
                new ColumnsConfiguration.Column("user",          Language.getText("designer-history.user"))
            }
        );
        // Rows are the keys of the entries in items, sorted descending by the default comparator.
        SetBasedListModel list = new SetBasedListModel (items, converter.key(), Comparators.default_descending);
        CommonTable table = new CommonTable(SwingModels.createSortableTable (list, content, columns), false)
        {
            @Override
            public void createDefaultColumnsFromModel()
            {
                super.createDefaultColumnsFromModel();
                // Until the model reports all six columns, the session renderer is not assigned;
                // indexing columns 3 to 5 earlier would fail.
                if (getColumnCount() < 6) return;

                // Indexes 3, 4 and 5 are the view, patch and user columns, which get the session's
                // table renderer. The first three columns keep the renderers created by the
                // superclass.
                getColumnModel().getColumn(3).setCellRenderer(session.palio().tableCellRenderer());
                getColumnModel().getColumn(4).setCellRenderer(session.palio().tableCellRenderer());
                getColumnModel().getColumn(5).setCellRenderer(session.palio().tableCellRenderer());
            }
        };

        // The transfer models of the content and the row list are combined, so one border and one
        // error reporter cover both.
        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(content, list);
        ObjectTransferBorder pane        = new ObjectTransferBorder(new JScrollPane(table), allTransfers);
        TableSelector selector = new TableSelector(table, pane, (ObjectListModel) list, items);
        Messages.showTransferErrors(selector.getPane(), allTransfers);

        // Adds a titled top menu whose only action is the default refresh action for the items set
        // model.
        Selector decoratedSelector = MenuFactory.appendSmallTopMenu(selector,
            Language.getText("designer-history.title"),
            null,
            new Object[] { ActionBuilder.defaultRefreshAction(items)   }
        );
        // The returned selector keeps the decorated selection behaviour but shows a vertical split
        // of the filter pane and the table pane.
        return ComponentFactory.replaceSelectorPane(decoratedSelector,
                Swing.splitVertical(allFilters.getPane(), decoratedSelector.getPane()));
    }

    /**
     * Both fields stay null until createSelector runs, and they are assigned together there.
     */
    private FilterPane allFilters = null;
    private ObjectHistoryFilter objectSelectionFilter = null;

    /**
     * Clearing comes first, so the object chosen by setObject is applied after the reset and is
     * not undone by it. The object filter is then made active, and flush applies the filters so
     * the table shows only this object's history.
     */
    public void showObjectHistory(OmeaObjectId id)
    {
        if (allFilters != null) allFilters.clear();
        if (objectSelectionFilter != null) objectSelectionFilter.setObject(id);
        if (allFilters != null)
        {
            allFilters.setActiveFilter(objectSelectionFilter);
            allFilters.flush();
        }
    }
}
