package com.sydetro.imagepicker;

import java.util.ArrayList;

/**
 * Keeps objects handed back for reuse; callers synchronize on the pool themselves.
 */
public abstract class ObjectPool<T>
{
	private final ArrayList<T> m_free = new ArrayList<T>();

	protected abstract T create();

	public T get()
	{
		int size = m_free.size();
		// The last item handed back is reused first; create runs only when nothing is free.
		return size == 0 ? create() : m_free.remove(size - 1);
	}

	public void add(T item)
	{
		m_free.add(item);
	}
}
