// Stand-in for the maker's library class, written from its callers here.
package palio;

public class ClassMapping {
	// PALIO type name of a Java class, for display
	public static String javaClassToPalio(Class c) {
		if (c == null || c == void.class || c == Void.class) return "void";
		if (c.isArray()) return javaClassToPalio(c.getComponentType()) + "[]";
		return c.getSimpleName();
	}
}
