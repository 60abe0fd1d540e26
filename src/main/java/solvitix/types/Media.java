/*
 * Describes the media pool for display: each medium shows a fixed icon, its code as title, its
 * name as info and its description as hint. This content model is built on first request and then
 * reused.
 */
package solvitix.types;

import solvitix.project.PalioEnvironment;
import solvitix.util.OmeaType;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.models.ObjectContentModel;

public class Media extends OmeaType {
    private final PalioEnvironment environment;
    public Media(PalioEnvironment environment) {
        this.environment = environment;
    }

    public String type() { return "media"; }
    public OmeaContext context() { return environment.context(); }
    /**
     * The cast holds only if the environment's media pool is a SimplePool.
     */
    public SimplePool pool() { return (SimplePool)environment.pool(type()); }

    /**
     * <code, name>
     */
    private ObjectContentModel<OmeaObjectId> createContent() {
        return createAttributeContent("cool/picture.gif", "code", "name", "description");
    }

    private ObjectContentModel<OmeaObjectId> content = null;
    public ObjectContentModel<OmeaObjectId> getContent() {
        if (content==null) content = createContent();
        return content;
    }
}
