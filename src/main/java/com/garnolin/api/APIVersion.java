/*
 * Maps each API version to its text name and its path prefix; Config.getVersion always returns V2,
 * and APIUri.Builder puts that prefix before every path it builds.
 */
package com.garnolin.api;

/**
 * The versions of the API, each with the path prefix its endpoints live under.
 */
public enum APIVersion
{
    V2("v2", "/api/v2");

    private final String mName;
    private final String mPathPrefix;

    APIVersion(String name, String pathPrefix)
    {
        mName = name;
        mPathPrefix = pathPrefix;
    }

    /**
     * @return the path every endpoint of this version starts with, e.g. "/api/v2"
     */
    public String apiPathPrefix()
    {
        return mPathPrefix;
    }

    /**
     * @return the version name the API expects in version headers, e.g. "v2"
     */
    @Override
    public String toString()
    {
        return mName;
    }
}
