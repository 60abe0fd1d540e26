// Stand-in for the maker's library class, written from its callers here.
package torn.dynamic;

// A static method call; class and method are resolved at the call.
public class StaticInvocation extends Reflection.Reflective{
	private Class cls;
	private final String className, methodName;

	public StaticInvocation(Class cls, String methodName){
		this.cls = cls;
		this.className = cls.getName();
		this.methodName = methodName;
	}

	public StaticInvocation(String className, String methodName){
		this.className = className;
		this.methodName = methodName;
	}

	public Object call(Object[] args){
		if(cls == null)
			cls = Reflection.load(className);
		return Reflection.invoke(cls, null, methodName, args);
	}
}
