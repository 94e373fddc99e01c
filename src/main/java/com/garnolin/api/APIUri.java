/*
 * Wraps one absolute endpoint URL as an immutable string. Both fromString and Builder.build
 * resolve a relative path against a service address, so an APIUri never holds a bare path. The
 * Builder puts a path together from the version prefix and type, key and '!action' parts, or takes
 * an existing path or APIUri and puts an action in before its query. Two APIUris are equal only
 * when their strings are exactly equal.
 */
package com.garnolin.api;

import java.io.Serializable;

import org.scribe.builder.api.SmugMugApi;

/**
 * The address of an API endpoint, kept as an absolute URL with its query, e.g.
 * "https://api.garnolin.com/api/v2/album/abc?_expand=Node". Resources name each other by paths
 * relative to the service ("/api/v2/album/abc"); those are resolved against a config's service
 * address. Actions follow a '!': "/api/v2/user/nick!albums".
 */
public class APIUri implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String mUri;

    private APIUri(String uri)
    {
        mUri = uri;
    }

    /**
     * @param config the config whose service address resolves a relative path
     * @param uri    an absolute URL, or a path on the service such as "/api/v2/album/abc"
     */
    public static APIUri fromString(Config config, String uri)
    {
        return new APIUri(resolve(config.getBaseUrl(), uri));
    }

    /**
     * Same as {@link #fromString(Config, String)}, with the service address of the setting.
     */
    public static APIUri fromString(String uri)
    {
        // Uses the address from the system property, not a config's, so a config with https turned
        // off has no effect here.
        return new APIUri(resolve(Config.defaultBaseUrl(), uri));
    }

    /**
     * @return the absolute URL, with its query
     */
    public String uriString()
    {
        return mUri;
    }

    /**
     * @return the absolute URL, with its query
     */
    @Override
    public String toString()
    {
        return mUri;
    }

    @Override
    public boolean equals(Object other)
    {
        // Compares the exact text, so a different query order or a trailing slash makes two
        // addresses unequal.
        return other instanceof APIUri && mUri.equals(((APIUri) other).mUri);
    }

    @Override
    public int hashCode()
    {
        return mUri.hashCode();
    }

    private static String resolve(String baseUrl, String uri)
    {
        // Absolute http(s) URLs pass through untouched; anything else is joined to the base with
        // one leading slash added when missing, so "album/abc" gives the base plus "/album/abc".
        if (uri.startsWith("http://") || uri.startsWith("https://"))
        {
            return uri;
        }
        return baseUrl + (uri.startsWith("/") ? uri : "/" + uri);
    }

    private static String withAction(String uri, String action)
    {
        int query = uri.indexOf('?');
        // The action goes before the query, so ".../user/ann?count=5" with "albums" gives
        // ".../user/ann!albums?count=5"; without a '?' it is simply appended.
        return query < 0 ? uri + "!" + action : uri.substring(0, query) + "!" + action + uri.substring(query);
    }

    /**
     * Builds an APIUri under the API's path prefix ("/api/v2"). With nothing set, it names the
     * API root.
     */
    public static class Builder
    {
        private final String mBaseUrl;
        private final String mPrefix;
        private String mPath;

        public Builder(Config config)
        {
            this(config, null);
        }

        /**
         * @param api the Api whose service address to use, or null for the config's
         */
        public Builder(Config config, SmugMugApi api)
        {
            // The address and prefix are fixed here; each setter then replaces mPath as a whole,
            // so only the last one called counts.
            mBaseUrl = api == null ? config.getBaseUrl() : api.getBaseUriForConfig(config);
            mPrefix = config.getVersion().apiPathPrefix();
            // With no setter called, build gives the API root, the base plus "/api/v2".
            mPath = mPrefix;
        }

        /** "/api/v2/type"; the type may start with '/' and hold several segments. */
        public Builder setType(String type)
        {
            mPath = mPrefix + segment(type);
            return this;
        }

        /** "/api/v2/type/key". */
        public Builder setTypeWithKey(String type, String key)
        {
            mPath = mPrefix + segment(type) + segment(key);
            return this;
        }

        /** "/api/v2/type!action". */
        public Builder setTypeWithAction(String type, String action)
        {
            mPath = mPrefix + segment(type) + "!" + action;
            return this;
        }

        /** "/api/v2/type/key!action"; a null type and key give the root action "/api/v2!action". */
        public Builder setTypeWithKeyAndAction(String type, String key, String action)
        {
            mPath = mPrefix + segment(type) + segment(key) + "!" + action;
            return this;
        }

        /** "/api/v2!action". */
        public Builder setAction(String action)
        {
            mPath = mPrefix + "!" + action;
            return this;
        }

        /**
         * @param url a path under the API ("/user/nick") or one that already holds the prefix
         *            ("/api/v2/user/nick"), or an absolute URL
         */
        public Builder setRelativeUrl(String url)
        {
            mPath = underPrefix(url);
            return this;
        }

        /** The given address (as {@link #setRelativeUrl}) followed by "!action". */
        public Builder setBaseUrlAndAction(String baseUrl, String action)
        {
            mPath = withAction(underPrefix(baseUrl), action);
            return this;
        }

        public Builder fromUri(APIUri uri)
        {
            // The stored URL is absolute, so build keeps it and this builder's base is ignored.
            mPath = uri.uriString();
            return this;
        }

        /** The given address followed by "!action" (before its query). */
        public Builder fromUriWithAction(APIUri uri, String action)
        {
            mPath = withAction(uri.uriString(), action);
            return this;
        }

        public APIUri build()
        {
            return new APIUri(resolve(mBaseUrl, mPath));
        }

        private String underPrefix(String url)
        {
            if (url.startsWith("http://") || url.startsWith("https://"))
            {
                return url;
            }
            String path = url.startsWith("/") ? url : "/" + url;
            // The prefix counts only as a whole segment followed by '/', '!' or '?', so "/api/v2x"
            // gets the prefix added again as "/api/v2/api/v2x". charAt cannot run past the end,
            // because a path equal to the prefix is caught by equals first.
            boolean prefixed = path.equals(mPrefix) || (path.startsWith(mPrefix)
                    && "/!?".indexOf(path.charAt(mPrefix.length())) >= 0);
            return prefixed ? path : mPrefix + path;
        }

        private static String segment(String part)
        {
            // Null or empty parts are dropped, which is how setTypeWithKeyAndAction(null, null, a)
            // gives "/api/v2!a"; other parts get one leading slash.
            if (part == null || part.isEmpty())
            {
                return "";
            }
            return part.startsWith("/") ? part : "/" + part;
        }
    }
}
