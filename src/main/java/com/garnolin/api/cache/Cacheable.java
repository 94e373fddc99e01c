/*
 * Contract for items held in a cache: a key and a byte size.
 */
package com.garnolin.api.cache;

public interface Cacheable
{

    public String cacheKey();
    public long sizeInBytes();
}
