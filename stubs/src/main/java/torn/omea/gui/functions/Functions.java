// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.functions;

import java.text.Format;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.gui.OmeaPoolSpace;
import torn.omea.gui.models.AbstractModel;
import torn.omea.gui.models.FixedFunction;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectSpace;
import torn.omea.gui.models.ResultUnavailableException;

public class Functions {
	public static OmeaToObjectFunctionConverter converter(OmeaObjectSetModel set, OmeaContext context) {
		return new OmeaToObjectFunctionConverter(set, context);
	}

	/** The space must be an OmeaPoolSpace. */
	public static OmeaToObjectFunctionConverter2 converter(ObjectSpace<OmeaObjectId> space, OmeaContext context) {
		return new OmeaToObjectFunctionConverter2((OmeaPoolSpace) space, context);
	}

	public static <T> ObjectFunctionModel<Object, T> fixed(T value) { return new FixedFunction<>(value, null); }

	public static ObjectFunctionModel toString(ObjectFunctionModel f) { return new Mapped(f, null); }

	public static ObjectFunctionModel format(ObjectFunctionModel f, Format format) { return new Mapped(f, format); }

	/** f's value as text (through the format if any); null stays null. */
	private static class Mapped extends AbstractModel implements ObjectFunctionModel {
		private final ObjectFunctionModel f;
		private final Format format;

		Mapped(ObjectFunctionModel f, Format format) {
			this.f = f;
			this.format = format;
			dependOn(f);
		}

		public Object getResult(Object o) throws ResultUnavailableException {
			Object v = f.getResult(o);
			return v == null ? null : format != null ? format.format(v) : v.toString();
		}
	}
}
