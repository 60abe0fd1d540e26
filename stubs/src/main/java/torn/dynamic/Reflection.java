// Stand-in for the maker's library class, written from its callers here.
package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import torn.util.Function;

// Finds members by name, argument count and assignability (with boxing): public ones first, then declared ones up the hierarchy.
final class Reflection{
	private Reflection(){
	}

	// a Function whose invoke(...) overloads go through call(Object[])
	abstract static class Reflective extends Function{
		Reflective(){
			super(-1);
		}

		public abstract Object call(Object[] args);

		public Object invoke(){
			return call(new Object[0]);
		}

		public Object invoke(Object a){
			return call(new Object[]{ a });
		}

		public Object invoke(Object a, Object b){
			return call(new Object[]{ a, b });
		}
	}

	static Class load(String className){
		try{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			return Class.forName(className, true, loader != null ? loader : Reflection.class.getClassLoader());
		}catch(ClassNotFoundException ex){
			throw new RuntimeException("Class not found: " + className, ex);
		}
	}

	static Object invoke(Class cls, Object target, String name, Object[] args){
		args = args == null ? new Object[0] : args;
		ArrayList<Method> candidates = new ArrayList<>();
		for(Method m : cls.getMethods())
			candidates.add(m);
		for(Class c = cls; c != null; c = c.getSuperclass())
			for(Method m : c.getDeclaredMethods())
				candidates.add(m);
		for(Method m : candidates)
			if(m.getName().equals(name) && (target != null || Modifier.isStatic(m.getModifiers())) && fits(m, args)){
				accessible(m);
				try{
					return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, args);
				}catch(InvocationTargetException ex){
					throw unwrap(ex);
				}catch(IllegalAccessException ex){
					throw new RuntimeException(ex);
				}
			}
		throw new RuntimeException("No method " + name + " for " + args.length + " arguments in " + cls.getName());
	}

	static Object instantiate(Class cls, Object[] args){
		args = args == null ? new Object[0] : args;
		ArrayList<Constructor> candidates = new ArrayList<>();
		for(Constructor c : cls.getConstructors())
			candidates.add(c);
		for(Constructor c : cls.getDeclaredConstructors())
			candidates.add(c);
		for(Constructor c : candidates)
			if(fits(c, args)){
				accessible(c);
				try{
					return c.newInstance(args);
				}catch(InvocationTargetException ex){
					throw unwrap(ex);
				}catch(ReflectiveOperationException ex){
					throw new RuntimeException(ex);
				}
			}
		throw new RuntimeException("No constructor for " + args.length + " arguments in " + cls.getName());
	}

	private static boolean fits(Executable e, Object[] args){
		Class[] types = e.getParameterTypes();
		if(types.length != args.length)
			return false;
		for(int i = 0; i < types.length; i++){
			Class t = types[i];
			if(args[i] == null){
				if(t.isPrimitive())
					return false;
			}else if(!box(t).isInstance(args[i]))
				return false;
		}
		return true;
	}

	private static Class box(Class t){
		if(!t.isPrimitive())
			return t;
		if(t == int.class) return Integer.class;
		if(t == boolean.class) return Boolean.class;
		if(t == long.class) return Long.class;
		if(t == double.class) return Double.class;
		if(t == float.class) return Float.class;
		if(t == char.class) return Character.class;
		if(t == short.class) return Short.class;
		if(t == byte.class) return Byte.class;
		return Void.class;
	}

	private static void accessible(Executable e){
		try{
			e.trySetAccessible();
		}catch(RuntimeException ex){
			// keep the member as it is
		}
	}

	private static RuntimeException unwrap(InvocationTargetException ex){
		Throwable cause = ex.getCause();
		if(cause instanceof RuntimeException)
			return (RuntimeException)cause;
		if(cause instanceof Error)
			throw (Error)cause;
		return new RuntimeException(cause);
	}
}
