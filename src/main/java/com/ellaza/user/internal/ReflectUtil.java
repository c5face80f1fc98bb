package com.ellaza.user.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Finds and calls methods by name, whatever their access.
 */
public class ReflectUtil {

	/** The method declared by c or a superclass, or null if there is none. */
	public static Method getMethod(Class<?> c, String name, Class<?>... params) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Method m = k.getDeclaredMethod(name, params);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}

	public static Object invoke(Object target, Method m, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	/** Calls the no-argument method name on target; null if it is missing or fails. */
	public static Object callMethod(Object target, String name) {
		Method m = getMethod(target.getClass(), name);
		if (m == null) {
			return null;
		}
		try {
			return m.invoke(target);
		} catch (Exception e) {
			return null;
		}
	}
}
