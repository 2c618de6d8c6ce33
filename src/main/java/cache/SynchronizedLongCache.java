/*
 * Caches values under primitive long keys in a LongHashMap of weak references, so a value can be
 * garbage-collected and later reads for its key then return null. Locked operations hold the
 * single ReentrantLock around each map access. The unlocked variants touch the map directly and
 * expect the caller to wrap them in lock() and unlock(). The boxed-key interface methods delegate
 * to the long-keyed getSynchronized, peekUnlocked, putSynchronized and putRaw, so a null Long key
 * fails on unboxing.
 */
package cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.greendao.internal.LongHashMap;

/**
 * Implementation of the {@link Cache} for long keys using simple synchronization
 * on a separate cache access lock. Values are held through weak references.
 *
 * @param <T> Element type
 */
public class SynchronizedLongCache<T> implements Cache<Long, T>
{

	/**
	 * Each value is wrapped in a WeakReference, so being stored here does not keep it alive.
	 */
	final private LongHashMap< Reference< T > > cache = new LongHashMap< Reference< T > >();
	private final ReentrantLock lock = new ReentrantLock();

	@Override
	public void lock()
	{
		lock.lock();
	}

	@Override
	public void unlock()
	{
		lock.unlock();
	}
	@Override
	public void putUnlocked( final Long key, final T entry )
	{

		putRaw( key, entry );
	}
	public void putRaw( final long key, final T entry )
	{

		cache.put( key, new WeakReference< T >( entry ) );
	}
	@Override
	public  void trim( final int maxSize )
	{
		// Only forwards the hint to reserveRoom on the map; nothing here evicts entries.
		cache.reserveRoom( maxSize );
	}

	@Override
	public  T get( final Long key )
	{
		return getSynchronized( key );
	}
	@Override
	public  T getUnlocked( final Long key )
	{
		return peekUnlocked( key );
	}
	@Override
	public void put( final Long key, final T object )
	{
		putSynchronized( key, object );
	}
	@Override
	public void remove( final Long key )
	{
		lock.lock();
		try
		{
			cache.remove( key );
		}
		finally
		{
			lock.unlock();
		}
	}
	@Override
	public void removeAll( final Iterable< Long > keys )
	{
		lock.lock();
		try
		{
			for ( final Long key : keys )
				cache.remove( key );
		}
		finally
		{
			lock.unlock();
		}
	}
	@Override
	public void clear()
	{
		lock.lock();
		try
		{
			cache.clear();
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public boolean removeIfSame( final Long key, final T object )
	{
		lock.lock();
		try
		{
			// get() locks again, which ReentrantLock allows for the holding thread, so the check
			// and the remove act as one step. A collected value reads as null and, like a null
			// object argument, gives false.
			if ( get( key ) == object && object != null )
			{
				remove( key );
				return true;
			}
			else
			{
				return false;
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	public T getSynchronized( final long key )
	{
		lock.lock(  );

		final Reference< T > ref;
		try
		{
			ref = cache.get( key );
		}
		finally
		{
			lock.unlock(  );
		}
		// The reference is dereferenced after unlocking; a referent already collected yields null,
		// the same as a missing key.
		return ref != null ? ref.get() : null;
	}

	/**
	 * Reads without the lock, so callers sharing the cache across threads should hold lock()
	 * around it.
	 */
	public T peekUnlocked( final long key )
	{
		final Reference< T > ref = cache.get( key );
		return ref != null ? ref.get() : null;
	}

	public void putSynchronized( final long key, final T object )
	{
		lock.lock(  );

		try
		{
			cache.put( key, new WeakReference< T >( object ) );
		}
		finally
		{
			lock.unlock();
		}
	}


}
