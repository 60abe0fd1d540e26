// Stand-in for the maker's library class, written from its callers here.
package palio.services.modules;

import java.io.Serializable;

public class PalioFunctionEntry implements Serializable {
	public final String methodName;
	public final Class resultType;
	public final Class[] argumentTypes;

	public PalioFunctionEntry(String methodName, Class resultType, Class[] argumentTypes) {
		this.methodName = methodName;
		this.resultType = resultType;
		this.argumentTypes = argumentTypes;
	}
}
