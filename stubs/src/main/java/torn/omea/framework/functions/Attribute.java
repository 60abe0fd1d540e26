// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/** The named attribute of the source's object. */
public class Attribute extends BaseFunction {
	private final String name;
	private final OmeaIdFunction source;

	public Attribute(String name, OmeaIdFunction source) {
		super(source.getPool());
		this.name = name;
		this.source = source;
	}

	protected Object eval(OmeaContext c, OmeaObjectId id, AccessionTracer t, boolean cached) throws OmeaException {
		OmeaObjectId target = (OmeaObjectId) apply(source, c, id, t, cached);
		return target == null ? null : object(c, target, t, cached).getAttribute(name);
	}

	public String toString() { return source + "." + name; }
}
