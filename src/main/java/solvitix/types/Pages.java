/*
 * Describes the pages type: its pool, read from the environment under "pages", and how a page is
 * shown in lists. The content model is built on first use and reused by every later getContent
 * call.
 */
package solvitix.types;

import solvitix.project.PalioEnvironment;
import solvitix.util.OmeaType;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter2;
import torn.omea.gui.models.ChoiceFunction;
import torn.omea.gui.models.ObjectContentModel;
import torn.util.ResourceManager;

public class Pages extends OmeaType {
    private final PalioEnvironment environment;
    public Pages(PalioEnvironment environment) {
        this.environment = environment;
    }

    public String type() { return "pages"; }
    public OmeaContext context() { return environment.context(); }
    public SimplePool pool() { return (SimplePool)environment.pool(type()); }

    /**
     * <code, name>; strony chronione maja ikone klucza
     */
    private ObjectContentModel<OmeaObjectId> createContent() {
        DefaultContentModel<OmeaObjectId> content = new DefaultContentModel<OmeaObjectId>(space());
        OmeaToObjectFunctionConverter2 builder = Functions.converter(space(),context());
        // Built by hand instead of with createAttributeContent because the icon depends on an
        // attribute: the protected flag picks between the shared key icon and the plain page icon.
        content.add("icon",new ChoiceFunction<OmeaObjectId>(
            builder.attribute("protected"),
            PalioEnvironment.icon_key,
            Functions.fixed(ResourceManager.getIcon("cool/page.gif"))
        ));
        // The code is the title, the name the info line and the description the hint.
        content.add("title",builder.attribute("code"));
        content.add("info",builder.attribute("name"));
        content.add("hint",builder.attribute("description"));
        return content;
    }

    private ObjectContentModel<OmeaObjectId> content = null;
    public ObjectContentModel<OmeaObjectId> getContent() {
        if (content==null) content = createContent();
        return content;
    }
}
