package com.sydetro.imagepicker;

import java.util.ArrayDeque;

/**
 * Load requests, newest first. When full, the oldest request is dropped: its view has most
 * likely been scrolled away.
 */
public class ImageQueue<T>
{
	private final ArrayDeque<T> m_items = new ArrayDeque<T>();
	private final int m_capacity;
	private int m_limit;

	public ImageQueue(int capacity)
	{
		// The limit starts at capacity and never goes below it.
		m_capacity = m_limit = capacity;
	}

	/**
	 * The queue holds at least one screen of thumbnails.
	 */
	public void setVisibleItemsCount(int count)
	{
		// For example, capacity 20 and 30 visible cells give a limit of 30. A lower limit takes
		// effect at the next push.
		m_limit = Math.max(m_capacity, count);
	}

	public void push(T item)
	{
		// New items go to the tail and pop takes from the tail, so the newest request is served
		// first.
		m_items.addLast(item);
		// Overflow drops from the head, where the oldest requests are.
		while (m_items.size() > m_limit)
			m_items.removeFirst();
	}

	public T pop()
	{
		return m_items.pollLast();
	}

	public boolean isEmpty()
	{
		return m_items.isEmpty();
	}

	public void clear()
	{
		m_items.clear();
	}
}
