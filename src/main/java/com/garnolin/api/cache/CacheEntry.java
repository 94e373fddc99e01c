/*
 * Wraps a non-null Cacheable with the wall-clock time it was added, taken at construction, and the
 * time of its latest access, set by mark().
 */
package com.garnolin.api.cache;

public class CacheEntry
{

    private long mAddedMillis = 0;
    /**
     * Stays 0 until mark() is first called.
     */
    private long mAccessedMillis = 0;
    private long mApproxSizeInBytes = 0; 
    private Cacheable mCacheEntity = null;

    public CacheEntry(Cacheable cacheEntity)
    {
        if (cacheEntity == null)
        {
            throw new IllegalArgumentException("Error: CacheEntry requires non-null cacheable item.");
        }
    
        mAddedMillis = System.currentTimeMillis();
        mCacheEntity = cacheEntity;
    }

    public void mark()
    {
        mAccessedMillis = System.currentTimeMillis();
    }

    public long getAddedMillis()
    {
        return mAddedMillis;
    }

    public long getAccessedMillis()
    {
        return mAccessedMillis;
    }
}
