/*
 * Describes the designer-users pool for display: each user shows a fixed icon, the login as title,
 * the full name as info and the description as hint. The content model and the login-sorted list
 * of all users are built on first request and then reused. getList builds the content first if
 * needed, since it sorts by the content's title slot.
 */
package solvitix.types;

import solvitix.project.PalioEnvironment;
import solvitix.util.OmeaType;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.gui.Comparators;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter2;
import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.Lists;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.util.ResourceManager;

public class DesignerUsers extends OmeaType {
    private final PalioEnvironment environment;
    public DesignerUsers(PalioEnvironment environment) {
        this.environment = environment;
    }

    public String type() { return "designer-users"; }
    public OmeaContext context() { return environment.context(); }
    /**
     * The pool of this type is cast to SimplePool, the type OmeaType's pool() declares.
     */
    public SimplePool pool() { return (SimplePool)environment.pool(type()); }

    /**
     * <login, imie i nazwisko>
     */
    private ObjectContentModel<OmeaObjectId> createContent() {
        DefaultContentModel<OmeaObjectId> content = new DefaultContentModel<OmeaObjectId>(space());
        OmeaToObjectFunctionConverter2 builder = Functions.converter(space(),context());
        final ObjectFunctionModel firstName = builder.attribute("firstName");
        final ObjectFunctionModel lastName = builder.attribute("lastName");
        content.add("icon",Functions.fixed(ResourceManager.getIcon("cool/roles.gif")));
        content.add("title",builder.attribute("login"));
        // Joins whichever name parts exist: first X and last Y give "X Y", only one of them gives
        // that one alone, and neither gives null.
        content.add("info",new StaticFunction<OmeaObjectId,String>(space(),Spaces.string()) {
            public String getResult(OmeaObjectId id) throws ResultUnavailableException {
                Object first = firstName.getResult(id);
                Object last = lastName.getResult(id);
                if (first==null) return last==null ? null : last.toString();
                return last==null ? first.toString() : first+" "+last;
            }
        });
        content.add("hint",builder.attribute("description"));
        return content;
    }

    private ObjectContentModel<OmeaObjectId> content = null;
    /**
     * Built once on first call, and later calls return the same model.
     */
    public ObjectContentModel<OmeaObjectId> getContent() {
        if (content==null) content = createContent();
        return content;
    }

    /**
     * Wszyscy uzytkownicy, wedlug loginu.
     */
    private ObjectListModel<OmeaObjectId> list = null;
    public ObjectListModel<OmeaObjectId> getList() {
        // Sorts all users in ascending order by the title slot, which holds the login.
        if (list==null) list = Lists.set(
            environment.all(type()),getContent().<String>extractSlot("title"),Comparators.default_ascending
        );
        return list;
    }
}
