// Stand-in for the maker's library class, written from its callers here.
package torn.dynamic;

import torn.util.Function;

// Reflective glue: by class and member names, arguments matched by count and assignability.
public class Dynamic{
	public static Object instantiate(String className, Class type){
		return instantiate(className, type, null);
	}

	// type documents the expected kind; it is not enforced
	public static Object instantiate(String className, Class type, Object[] args){
		return Reflection.instantiate(Reflection.load(className), args);
	}

	public static Object invoke(Object target, String method){
		return invoke(target, method, null);
	}

	public static Object invoke(Object target, String method, Object[] args){
		return Reflection.invoke(target.getClass(), target, method, args);
	}

	// a Function that prepends bound to its arguments
	public static Function curry(final Function f, final Object[] bound){
		return new Reflection.Reflective(){
			public Object call(Object[] args){
				Object[] all = new Object[bound.length + (args == null ? 0 : args.length)];
				System.arraycopy(bound, 0, all, 0, bound.length);
				if(args != null)
					System.arraycopy(args, 0, all, bound.length, args.length);
				return f.call(all);
			}
		};
	}

	public static Factory factory(Function f){
		return factory(f, null);
	}

	public static Factory factory(final Function f, final Object[] args){
		return () -> f.call(args == null ? new Object[0] : args);
	}

	public static Factory factory(final Class cls){
		return () -> Reflection.instantiate(cls, null);
	}

	public static Factory factory(final String className, final Class type, final Object[] args){
		return () -> instantiate(className, type, args);
	}
}
