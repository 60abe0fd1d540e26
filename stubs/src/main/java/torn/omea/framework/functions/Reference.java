// Stand-in for the maker's library class, written from its callers here.
package torn.omea.framework.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;

/** The id stored in the named reference of the source's object. */
public class Reference extends BaseFunction implements OmeaIdFunction {
	private final String name;
	private final OmeaIdFunction source;

	public Reference(String name, OmeaIdFunction source) {
		super(source.getPool());
		this.name = name;
		this.source = source;
	}

	protected Object eval(OmeaContext c, OmeaObjectId id, AccessionTracer t, boolean cached) throws OmeaException {
		OmeaObjectId target = (OmeaObjectId) apply(source, c, id, t, cached);
		return target == null ? null : object(c, target, t, cached).getReference(name);
	}

	public OmeaPool getResultPool() { return source.getResultPool().getReferencePool(name); }
	public Class getResultClass() { return OmeaObjectId.class; }
	public String toString() { return source + "." + name; }
}
