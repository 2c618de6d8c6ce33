package cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Cache backed by a {@link HashMap} of weak references.
 *
 * The locked operations use the internal lock; the unlocked ones
 * expect the caller to hold it through {@link #lock()} and {@link #unlock()}.
 *
 *
 * @param <K> Key type
 * @param <T> Element type
 */
public class WeakHashCache<K, T> implements Cache<K, T> {

    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Values are held weakly, so an entry can outlive its value. Such an entry stays in the map
     * until it is removed or overwritten.
     */
    final private HashMap<K, Reference<T>> map = new HashMap<>();

    public WeakHashCache() {

    }

    /**
     * Locks the internal lock.
     */
    public void lock() {
        lock.lock();
    }

    @Override
    public void unlock() {
        lock.unlock();
    }

    /**
     * Takes no lock, and HashMap is not synchronized. Hold lock() while calling this or
     * getUnlocked.
     */
    @Override
    public void putUnlocked(K key, T data) {
        map.put(key, new WeakReference<T>(data));
    }

    @Override
    public void trim(int maxSize) {
        // Nothing to trim for this map.
    }

    @Override
    public void remove(K key) {
        lock.lock();
        try {
            map.remove(key);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void removeAll(Iterable<K> keys) {
        lock.lock();
        try {
            for (final K key : keys)
                map.remove(key);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        lock.lock();
        try {
            map.clear();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T get(K key) {
        lock.lock();
        final Reference<T> ref;
        try {
            ref = map.get(key);
        } finally {
            lock.unlock();
        }
        // Null means either that no entry exists or that its value has been collected.
        return ref != null ? ref.get() : null;
    }

    @Override
    public T getUnlocked(K key) {
        final Reference<T> ref = map.get(key);
        return ref != null ? ref.get() : null;
    }

    @Override
    public void put(K key, T data) {
        lock.lock();
        try {
            map.put(key, new WeakReference<T>(data));
        } finally {
            lock.unlock();
        }
    }

    /**
     * get and remove reacquire the lock, which ReentrantLock permits for the holding thread. A
     * null object never matches, so the result is false.
     */
    @Override
    public boolean removeIfSame(K key, T object) {
        lock.lock();
        try {
            if (get(key) == object && object != null) {
                remove(key);
                return true;
            } else {
                return false;
            }
        } finally {
            lock.unlock();
        }
    }

}
