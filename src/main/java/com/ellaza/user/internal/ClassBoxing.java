package com.ellaza.user.internal;

import java.lang.invoke.MethodType;

final class ClassBoxing {

	/** The wrapper class of a primitive type (int gives Integer); other classes as they are. */
	@SuppressWarnings("unchecked")
	static <T> Class<T> wrap(Class<T> type) {
		return (Class<T>) MethodType.methodType(type).wrap().returnType();
	}
}
