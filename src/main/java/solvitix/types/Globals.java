/*
 * Describes the globals pool for display: each global shows a fixed icon, its name as title, its
 * value as info and its description as hint. This content model is built on first request and then
 * reused.
 */
package solvitix.types;

import solvitix.project.PalioEnvironment;
import solvitix.util.OmeaType;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.models.ObjectContentModel;

public class Globals extends OmeaType {
    private final PalioEnvironment environment;
    public Globals(PalioEnvironment environment) {
        this.environment = environment;
    }

    public String type() { return "globals"; }
    public OmeaContext context() { return environment.context(); }
    /**
     * The cast holds only if the environment's globals pool is a SimplePool.
     */
    public SimplePool pool() { return (SimplePool)environment.pool(type()); }

    /**
     * <name, value>
     */
    private ObjectContentModel<OmeaObjectId> createContent() {
        return createAttributeContent("cool/parameters.gif", "name", "value", "description");
    }

    private ObjectContentModel<OmeaObjectId> content = null;
    public ObjectContentModel<OmeaObjectId> getContent() {
        if (content==null) content = createContent();
        return content;
    }
}
