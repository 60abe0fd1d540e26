// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.functions;

import java.util.LinkedList;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.AccessionTracer;
import torn.omea.framework.functions.BaseFunction;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaIdFunction;

/** From source(id), follows step up to the root; the values along the way, root first, joined by "/". */
public class PathFunction extends BaseFunction {
	private final OmeaIdFunction source, step;
	private final OmeaFunctionModel value;

	public PathFunction(OmeaIdFunction source, OmeaIdFunction step, OmeaFunctionModel value) {
		super(source.getPool());
		this.source = source;
		this.step = step;
		this.value = value;
	}

	protected Object eval(OmeaContext c, OmeaObjectId id, AccessionTracer t, boolean cached) throws OmeaException {
		LinkedList<String> parts = new LinkedList<>();
		Object x = apply(source, c, id, t, cached);
		for (int n = 0; x != null && n < 64; n++) { // 64 guards against cycles
			Object v = apply(value, c, (OmeaObjectId) x, t, cached);
			parts.addFirst(v == null ? "" : v.toString());
			x = apply(step, c, (OmeaObjectId) x, t, cached);
		}
		return String.join("/", parts);
	}

	public Class getResultClass() { return String.class; }
	public String toString() { return "path(" + source + ", " + step + ", " + value + ")"; }
}
