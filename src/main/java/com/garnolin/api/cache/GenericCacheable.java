/*
 * Base Cacheable that reports a null cache key and a size of zero bytes.
 */
package com.garnolin.api.cache;

public class GenericCacheable implements Cacheable
{

    public String cacheKey()
    {
        return null;
    }

    public long sizeInBytes()
    {
        return 0;
    }

}
