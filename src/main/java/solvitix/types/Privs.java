/*
 * Describes the privs pool for display with a fixed icon, the name as title and the description as
 * hint. This content model is built on first request and then reused.
 */
package solvitix.types;

import solvitix.project.PalioEnvironment;
import solvitix.util.OmeaType;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.models.ObjectContentModel;

public class Privs extends OmeaType {
    private final PalioEnvironment environment;
    public Privs(PalioEnvironment environment) {
        this.environment = environment;
    }

    public String type() { return "privs"; }
    public OmeaContext context() { return environment.context(); }
    public SimplePool pool() { return (SimplePool)environment.pool(type()); }

    /**
     * <name>
     */
    private ObjectContentModel<OmeaObjectId> createContent() {
        // Passing null for info leaves the content without an info slot, so only icon, title and
        // hint are set.
        return createAttributeContent("cool/key.gif", "name", null, "description");
    }

    private ObjectContentModel<OmeaObjectId> content = null;
    public ObjectContentModel<OmeaObjectId> getContent() {
        if (content==null) content = createContent();
        return content;
    }
}
