// Stand-in for the maker's library class, written from its callers here.
package torn.dynamic;

// target.methodName(args), resolved at each call.
public class MethodInvocation extends Reflection.Reflective{
	private final Object target;
	private final String methodName;

	public MethodInvocation(Object target, String methodName){
		this.target = target;
		this.methodName = methodName;
	}

	public Object call(Object[] args){
		return Reflection.invoke(target.getClass(), target, methodName, args);
	}
}
