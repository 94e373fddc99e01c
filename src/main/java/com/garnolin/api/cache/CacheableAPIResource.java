/*
 * Cacheable API resource; inherits GenericCacheable's null key and zero size.
 */
package com.garnolin.api.cache;

public class CacheableAPIResource extends GenericCacheable
{


}
