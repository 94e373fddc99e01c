/*
 * Supplies scribe with the service's OAuth 1.0a URLs by joining a base URL, OAUTH_PATH and an
 * endpoint name. The base is read once from Config.defaultBaseUrl() in the constructor, so an
 * instance keeps that address even if the default changes later. The authorize URL carries the
 * request token and, when set, the Access and Permissions values the user is asked to grant.
 */
package org.scribe.builder.api;

import com.garnolin.api.Config;

import org.scribe.model.Token;
import org.scribe.utils.OAuthEncoder;

/**
 * The app's OAuth 1.0a Api for scribe: the request-token, authorize and access-token endpoints of
 * the service, under the service address of {@link Config#defaultBaseUrl()}.
 */
public class SmugMugApi extends DefaultApi10a
{
    private static final String OAUTH_PATH = "/services/oauth/1.0a/";

    /** The permissions asked for when the user authorizes the app. */
    public enum Permissions
    {
        MODIFY("Modify");

        private final String mValue;

        Permissions(String value)
        {
            mValue = value;
        }

        @Override
        public String toString()
        {
            // append uses toString, so the URL gets "Modify", not the constant name.
            return mValue;
        }
    }

    /** The access level asked for when the user authorizes the app. */
    public enum AccessLevel
    {
        FULL("Full");

        private final String mValue;

        AccessLevel(String value)
        {
            mValue = value;
        }

        @Override
        public String toString()
        {
            return mValue;
        }
    }

    private final String mBaseUrl;
    private final AccessLevel mAccessLevel;
    private final Permissions mPermissions;

    /**
     * An Api whose authorize page asks for the service's default access and permissions.
     */
    public SmugMugApi()
    {
        // Both null, so no Access or Permissions parameter is added.
        this(null, null);
    }

    /**
     * @param accessLevel the access to ask for, or null for the default
     * @param permissions the permissions to ask for, or null for the default
     */
    public SmugMugApi(AccessLevel accessLevel, Permissions permissions)
    {
        mBaseUrl = Config.defaultBaseUrl();
        mAccessLevel = accessLevel;
        mPermissions = permissions;
    }

    @Override
    public String getRequestTokenEndpoint()
    {
        return mBaseUrl + OAUTH_PATH + "getRequestToken";
    }

    @Override
    public String getAccessTokenEndpoint()
    {
        return mBaseUrl + OAUTH_PATH + "getAccessToken";
    }

    @Override
    public String getAuthorizationUrl(Token requestToken)
    {
        // Example with FULL and MODIFY: base + "/services/oauth/1.0a/authorize?oauth_token=" +
        // encoded token + "&Access=Full&Permissions=Modify"; a null level or permission drops its
        // parameter so the service's default applies.
        StringBuilder url = new StringBuilder(mBaseUrl).append(OAUTH_PATH).append("authorize?oauth_token=")
                .append(OAuthEncoder.encode(requestToken.getToken()));
        if (mAccessLevel != null)
        {
            url.append("&Access=").append(mAccessLevel);
        }
        if (mPermissions != null)
        {
            url.append("&Permissions=").append(mPermissions);
        }
        return url.toString();
    }

    /**
     * @return the scheme and host requests made with the given config go to
     */
    public String getBaseUriForConfig(Config config)
    {
        // Reads the given config, not the base URL stored in the constructor.
        return config.getBaseUrl();
    }
}
