package com.sydetro.imagepicker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Items in order of use: push makes an item the most recent, pop takes the least recent.
 * Iteration walks a copy, so items may be removed meanwhile.
 */
public class UsageAwareList<T> implements Iterable<T> {
    private final LinkedHashSet<T> m_items;

    public UsageAwareList(int capacity) {
        // capacity only sizes the hash set at the start; it does not bound the list.
        m_items = new LinkedHashSet<>(capacity);
    }

    public void push(T item) {
        // Removing first and adding again moves an existing item to the end of the insertion
        // order.
        m_items.remove(item);
        m_items.add(item);
    }

    public T pop() {
        Iterator<T> it = m_items.iterator();
        // On an empty list this throws NoSuchElementException, so check isEmpty first.
        T item = it.next();
        it.remove();
        return item;
    }

    public boolean remove(T item) {
        return m_items.remove(item);
    }

    public boolean isEmpty() {
        return m_items.isEmpty();
    }

    public void clear() {
        m_items.clear();
    }

    @Override
    public Iterator<T> iterator() {
        // Removing through this iterator changes the copy, not the list.
        return new ArrayList<>(m_items).iterator();
    }
}
