package com.cysanix.launcher;

import java.lang.ref.SoftReference;

/**
 * Hands each thread its own object, made by create() on the first get() and kept while memory
 * allows, so scratch objects of drawing code are not made again for every call.
 */
abstract class ObjectCreator {
	private final ThreadLocal<SoftReference<Object>> threadLocal = new ThreadLocal<SoftReference<Object>>();

	protected abstract Object create();

	public Object get() {
		SoftReference<Object> reference = threadLocal.get();
		Object obj = reference != null ? reference.get() : null;
		if (obj == null) {
			obj = create();
			threadLocal.set(new SoftReference<Object>(obj));
		}
		return obj;
	}

	public void set(Object t) {
		threadLocal.set(new SoftReference<Object>(t));
	}
}
