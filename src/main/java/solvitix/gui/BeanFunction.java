/*
 * Wraps a public no-argument method, found by name, as a StaticFunction typed by its declaring
 * class and return type. getResult then invokes it reflectively on the owner.
 */
package solvitix.gui;

import java.lang.reflect.Method;

import torn.omea.gui.functions.StaticFunction;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;

/**
 * BeanFunction used to get a field's value using standard bean accessors.
 */
public class BeanFunction<O,V> extends StaticFunction<O,V> {
	
	private final Method method;
	
	private BeanFunction(Method method) throws RuntimeException {
		super(
			Spaces.javaClass(method.getDeclaringClass()), 
			Spaces.javaClass(method.getReturnType())
		);
		this.method = method;
	}
	
	@SuppressWarnings("unchecked")
	public V getResult(O owner) throws ResultUnavailableException {
		try {
			return (V)method.invoke(owner);
		} catch (Exception e) {
			// Any failure, including one thrown by the getter, is printed and yields null.
			e.printStackTrace();
			return null;
		}
	}
	
	public BeanFunction(Class<O> clazz, String methodName) {
		this(getMethod(clazz, methodName));
	}
	
	private static <O> Method getMethod(Class<O> clazz, String name) {
		try {
			return clazz.getMethod(name);
		} catch (java.lang.NoSuchMethodException e) {
			// A missing method fails construction with an unchecked exception.
			throw new RuntimeException(e);
		}
	}
	
}
