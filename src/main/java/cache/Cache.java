package cache;

/**
 * Cache of elements by key, with optional manual locking.
 *
 * @param <K> Key type
 * @param <T> Element type
 */
public interface Cache<K, T>
{

	/**
	 * Locks the cache manually when its operations
	 * are performed outside the object.
	 */
	void lock();

	/**
	 * Manually unlocks the cache when it has been
	 * locked outside the object.
	 */
	void unlock();

	/**
	 * Get the entry at key without acquiring a lock.
	 * Use when locking and unlocking manually with lock() and unlock().
	 */
	T getUnlocked( K key );
	/**
	 * Get the entry.
	 */
	T get( K key );

	/**
	 * Put the entry.
	 */
	void put(K key, T data );

	/**
	 * Put the entry without acquiring a lock.
	 */
	void putUnlocked(K key, T data );
	/**
	 * Remove the entry.
	 */
	void remove(K key );

	/**
	 * Remove if it is the same object
	 */
	boolean removeIfSame(K key, T object);

	/**
	 * Remove objects from the cache with the specified keys
	 * @param keys Keys to remove
	 */
	void removeAll(Iterable<K> keys );

	/**
	 * Removes all values from the cache
	 */
	void clear();

	/**
	 * Passes a size hint to the cache; implementations may ignore it.
	 */
	void trim(int maxSize);

}
