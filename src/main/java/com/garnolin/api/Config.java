/*
 * Carries every request setting in mutable fields with chaining setters, except the service
 * address, which is read from the system property once in the constructor and never changes. The
 * protected copy constructor copies each field, and both nested variants are built through it:
 * UnmodifiableConfig throws from every setter, and UnsignedConfig reports that it does not sign.
 * getBaseUrl works out the address in use from the stored value and the https switch, and APIUri
 * and the upload address are built on it.
 */
package com.garnolin.api;

import java.io.Serializable;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.SmugMugApi;
import org.scribe.model.SignatureType;
import org.scribe.oauth.OAuthService;

/**
 * The settings requests to the API are made with: the app's API key and secret, the user's OAuth
 * access token, how requests are signed, and the address of the service.
 *
 * The service address is a setting: the system property {@link #BASE_URL_PROPERTY} replaces
 * {@link #DEFAULT_BASE_URL} (scheme and host, e.g. "http://127.0.0.1:8080").
 */
public class Config implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The system property holding the service address (scheme and host). */
    public static final String BASE_URL_PROPERTY = "garnolin.api.baseurl";

    /** The service address used when the setting is absent. */
    public static final String DEFAULT_BASE_URL = "https://api.garnolin.com";

    private String mApiKey;
    private String mApiSecret;
    private String mAccessToken;
    private String mAccessTokenSecret;
    /**
     * Defaults to true, so the stored address is used as it is.
     */
    private boolean mUseHttps = true;
    private SignatureType mSignatureType = SignatureType.Header;
    private String mUserAgent;
    private SmugMugApi.Permissions mPermissions;
    private SmugMugApi.AccessLevel mAccessLevel;
    /**
     * Fixed at construction: changing the system property later affects only configs made
     * afterwards, and copies keep their source's address.
     */
    private final String mBaseUrl;
    /**
     * Not serialized; a config read back makes a new default instance on its next
     * getGarnoLinApiInstance call, and any instance set earlier is lost.
     */
    private transient SmugMugApi mGarnoLinApi;

    /**
     * @param apiKey    the app's API key
     * @param apiSecret the app's API secret
     */
    public Config(String apiKey, String apiSecret)
    {
        mApiKey = apiKey;
        mApiSecret = apiSecret;
        mBaseUrl = defaultBaseUrl();
    }

    /**
     * Copies every setting of another config.
     */
    protected Config(Config source)
    {
        mApiKey = source.mApiKey;
        mApiSecret = source.mApiSecret;
        mAccessToken = source.mAccessToken;
        mAccessTokenSecret = source.mAccessTokenSecret;
        mUseHttps = source.mUseHttps;
        mSignatureType = source.mSignatureType;
        mUserAgent = source.mUserAgent;
        mPermissions = source.mPermissions;
        mAccessLevel = source.mAccessLevel;
        mBaseUrl = source.mBaseUrl;
        // The copy shares the source's Api instance rather than making its own.
        mGarnoLinApi = source.mGarnoLinApi;
    }

    /**
     * @return the service address from the setting, without a trailing slash
     */
    public static String defaultBaseUrl()
    {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Only one trailing slash is dropped, so joined paths such as "/upload" do not produce
        // "//"; a setting that ends in "//" keeps one.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Sets the user's OAuth access token; requests are signed with it from then on.
     */
    public Config setOAuthAccessToken(String token, String tokenSecret)
    {
        mAccessToken = token;
        mAccessTokenSecret = tokenSecret;
        return this;
    }

    /**
     * With false, an https service address is reached over http instead.
     */
    public Config setUseHttps(boolean useHttps)
    {
        mUseHttps = useHttps;
        return this;
    }

    public Config setSignatureType(SignatureType signatureType)
    {
        mSignatureType = signatureType;
        return this;
    }

    /**
     * Sets the User-Agent header every request carries.
     */
    public Config setUserAgent(String userAgent)
    {
        mUserAgent = userAgent;
        return this;
    }

    public Config setPermissions(SmugMugApi.Permissions permissions)
    {
        mPermissions = permissions;
        return this;
    }

    public Config setAccessLevel(SmugMugApi.AccessLevel accessLevel)
    {
        mAccessLevel = accessLevel;
        return this;
    }

    public Config setGarnoLinApiInstance(SmugMugApi api)
    {
        mGarnoLinApi = api;
        return this;
    }

    /**
     * @return the OAuth Api instance set on this config, or a default one made on first use
     */
    public SmugMugApi getGarnoLinApiInstance()
    {
        if (mGarnoLinApi == null)
        {
            // Made on first use and kept, so later calls return the same instance; this happens
            // even on an UnmodifiableConfig, which does not override this method.
            mGarnoLinApi = new SmugMugApi();
        }
        return mGarnoLinApi;
    }

    /**
     * @return a scribe OAuth service for the given Api, with this config's key, secret and
     *         signature type
     */
    public OAuthService getService(SmugMugApi api)
    {
        // A new service is built on every call; it holds the app's key, secret and signature type
        // but not the user's access token.
        return new ServiceBuilder()
                .provider(api)
                .apiKey(mApiKey)
                .apiSecret(mApiSecret)
                .signatureType(mSignatureType)
                .build();
    }

    /**
     * @return a copy of this config whose requests are not signed
     */
    public UnsignedConfig getUnsignedCopy()
    {
        // The fields are copied now, so later changes to this config do not reach the copy, and
        // the copy can be changed even when this config is an UnmodifiableConfig.
        return new UnsignedConfig(this);
    }

    /**
     * @return the API version requests are made for
     */
    public APIVersion getVersion()
    {
        // Fixed to V2, so APIUri.Builder always uses the "/api/v2" prefix.
        return APIVersion.V2;
    }

    /**
     * @return the service address (scheme and host), over http if https is turned off
     */
    public String getBaseUrl()
    {
        return getBaseUrl(false);
    }

    /**
     * @param secureRequest true to keep an https address even when https is turned off
     * @return the service address (scheme and host)
     */
    public String getBaseUrl(boolean secureRequest)
    {
        if (!secureRequest && !mUseHttps && mBaseUrl.startsWith("https://"))
        {
            return "http://" + mBaseUrl.substring("https://".length());
        }
        return mBaseUrl;
    }

    /**
     * @return the address image files are uploaded to
     */
    public String getUploadUrl()
    {
        // Built on getBaseUrl(), so uploads also go over http when https is off.
        return getBaseUrl() + "/upload";
    }

    public String getApiKey()
    {
        return mApiKey;
    }

    public String getUserAgent()
    {
        return mUserAgent;
    }

    public String getAccessToken()
    {
        return mAccessToken;
    }

    public String getAccessTokenSecret()
    {
        return mAccessTokenSecret;
    }

    /**
     * @return true if requests are signed: an access token is set and the config is not unsigned
     */
    boolean signsRequests()
    {
        // Only the token is checked, not its secret; UnsignedConfig overrides this to always
        // answer false.
        return mAccessToken != null;
    }

    /**
     * A config whose settings can't be changed; setters throw UnsupportedOperationException.
     * Its unsigned copy can be changed.
     */
    public static class UnmodifiableConfig extends Config
    {
        private static final long serialVersionUID = 1L;

        public UnmodifiableConfig(Config source)
        {
            // The copy is separate, so the source config can still be changed.
            super(source);
        }

        @Override
        public Config setOAuthAccessToken(String token, String tokenSecret)
        {
            throw new UnsupportedOperationException("UnmodifiableConfig");
        }

        @Override
        public Config setUseHttps(boolean useHttps)
        {
            throw new UnsupportedOperationException("UnmodifiableConfig");
        }

        @Override
        public Config setSignatureType(SignatureType signatureType)
        {
            throw new UnsupportedOperationException("UnmodifiableConfig");
        }

        @Override
        public Config setUserAgent(String userAgent)
        {
            throw new UnsupportedOperationException("UnmodifiableConfig");
        }

        @Override
        public Config setPermissions(SmugMugApi.Permissions permissions)
        {
            throw new UnsupportedOperationException("UnmodifiableConfig");
        }

        @Override
        public Config setAccessLevel(SmugMugApi.AccessLevel accessLevel)
        {
            throw new UnsupportedOperationException("UnmodifiableConfig");
        }

        @Override
        public Config setGarnoLinApiInstance(SmugMugApi api)
        {
            throw new UnsupportedOperationException("UnmodifiableConfig");
        }
    }

    /**
     * A config whose requests are not signed, even with an access token set: they carry the API
     * key alone (and whatever cookies the cookie store adds).
     */
    public static class UnsignedConfig extends Config
    {
        private static final long serialVersionUID = 1L;

        public UnsignedConfig(Config source)
        {
            super(source);
        }

        @Override
        boolean signsRequests()
        {
            // Ignores any access token copied from the source, so the unsigned copy of a signed
            // config still holds the token but does not use it.
            return false;
        }
    }
}
