/*
 * Stand-in for the support library's ArrayMap, which is not served: it hands on to the
 * framework's android.util.ArrayMap. Only the members the app calls.
 */
package android.support.v4.util;

public class ArrayMap<K, V>
{
	private final android.util.ArrayMap<K, V> m_map = new android.util.ArrayMap<>();

	public V get(Object key)
	{
		return m_map.get(key);
	}

	public V put(K key, V value)
	{
		return m_map.put(key, value);
	}
}
