/*
 * Builds and sends the app's API requests and unwraps the answers. configInstance picks how an
 * account's requests are signed. Every buildAPIRequest overload goes through build, which adds the
 * JSON accept parameter and inline expansion and then attaches the config. The make*APIRequest
 * methods all send through send, which turns transport failures and non-success statuses into
 * SmugErrorException. They then read the body as the Response JSON, a single resource or an array
 * of resources. handleError checks 401 answers against the stored sign-in, and replaceCustomDomain
 * moves web addresses onto the service's domain.
 */
package com.garnolin.android.api;

import android.net.Uri;

import com.garnolin.android.R;
import com.garnolin.android.SmugConstants;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.api.APIRequest;
import com.garnolin.api.APIRequestParam;
import com.garnolin.api.APIResource;
import com.garnolin.api.APIResponse;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;
import com.garnolin.api.exceptions.APIException;
import com.garnolin.api.resource.Resource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.scribe.builder.api.SmugMugApi;
import org.scribe.model.SignatureType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The app's way into the API client: the Config an account's requests are made with, requests
 * built for an account, and their answers unwrapped into JSON or resources, with failures turned
 * into SmugErrorException carrying the SmugError to show.
 */
public class SmugAPIHelper {

    private static final Pattern IP_ADDRESS = Pattern.compile("^[0-9.]+$|^\\[.*\\]$");

    private SmugAPIHelper() {
    }

    /**
     * The config an account's requests are made with: another user's account browsed while signed
     * in uses the signed-in user's config; an account with a token signs with it; no account, or
     * one without a token, sends the API key alone. The service address is read anew each time
     * (Config's setting).
     */
    public static Config.UnmodifiableConfig configInstance(SmugAccount account) {
        if (account != null) {
            if (account.getAuthorizedUserConfig() != null) {
                return account.getAuthorizedUserConfig();
            }
            if (account.getAuthToken() != null) {
                // A new Config is built on every call and wrapped so that callers cannot change
                // it.
                return new Config.UnmodifiableConfig(newConfig()
                        .setOAuthAccessToken(account.getAuthToken(), account.getAuthSecret()));
            }
        }
        return new Config.UnmodifiableConfig(newConfig());
    }

    /**
     * Common base of every fresh config: the app key and secret, full access with modify
     * permission, https as SmugConstants sets it, the OAuth signature in the header and the app's
     * user agent.
     */
    private static Config newConfig() {
        return new Config(SmugConstants.GARNOLIN_APIKEY, SmugConstants.GARNOLIN_APISECRET)
                .setGarnoLinApiInstance(new SmugMugApi(SmugMugApi.AccessLevel.FULL, SmugMugApi.Permissions.MODIFY))
                .setUseHttps(SmugConstants.GARNOLIN_USE_HTTPS)
                .setSignatureType(SignatureType.Header)
                .setUserAgent(SmugConstants.USERAGENT);
    }

    /**
     * A GET of the URI with the params.
     *
     * @param secureRequest true to keep the service's https address even where https is turned off
     */
    public static APIRequest buildAPIRequest(SmugAccount account, APIUri uri, List<APIRequestParam> params,
                                             boolean secureRequest) {
        return build(account, new APIRequest.BuilderWithUri(uri), APIRequest.APIRequestMethod.GET, params, null);
    }

    /**
     * A GET of the URI (absolute, or a path on the service) with the params.
     *
     * @param secureRequest true to keep the service's https address even where https is turned off
     */
    public static APIRequest buildAPIRequest(SmugAccount account, String uri, List<APIRequestParam> params,
                                             boolean secureRequest) {
        return build(account, new APIRequest.BuilderWithUri(uri, secureRequest), APIRequest.APIRequestMethod.GET,
                params, null);
    }

    /**
     * A request with a JSON body.
     */
    public static APIRequest buildAPIRequest(SmugAccount account, String uri, APIRequest.APIRequestMethod method,
                                             JSONObject payload) {
        return build(account, new APIRequest.BuilderWithUri(uri), method, null, payload);
    }

    /**
     * A request with params (a form body for POST and PATCH).
     */
    public static APIRequest buildAPIRequest(SmugAccount account, String uri, APIRequest.APIRequestMethod method,
                                             List<APIRequestParam> params) {
        return build(account, new APIRequest.BuilderWithUri(uri), method, params, null);
    }

    /**
     * A request without params or body.
     */
    public static APIRequest buildAPIRequest(SmugAccount account, String uri, APIRequest.APIRequestMethod method) {
        return build(account, new APIRequest.BuilderWithUri(uri), method, null, null);
    }

    /**
     * A GET of the URI.
     */
    public static APIRequest buildAPIRequest(SmugAccount account, APIUri uri) {
        return build(account, new APIRequest.BuilderWithUri(uri), APIRequest.APIRequestMethod.GET, null, null);
    }

    /**
     * Every request asks for JSON; one that expands related objects (_expand or _config) without
     * naming how gets them inline, as the callers read them.
     */
    private static APIRequest build(SmugAccount account, APIRequest.Builder builder, APIRequest.APIRequestMethod method,
                                    List<APIRequestParam> params, JSONObject payload) {
        // Params go into a new list, so the caller's list is never changed by the params added
        // here.
        List<APIRequestParam> allParams = new ArrayList<>();
        if (params != null) {
            allParams.addAll(params);
        }
        // An accept param given by the caller is kept as it is; otherwise JSON is asked for.
        if (!hasParam(allParams, APIRequestParam.ACCEPT_HEADER_AS_PARAM_NAME)) {
            allParams.add(APIRequestParam.ACCEPT_JSON);
        }
        // For example, params with _expand and no expand method get EXPANDMETHOD_INLINE added,
        // while params with neither _expand nor _config get nothing.
        if ((hasParam(allParams, APIRequestParam.EXPAND_PARAM_NAME) || hasParam(allParams, "_config"))
                && !hasParam(allParams, APIRequestParam.EXPAND_METHOD_PARAM_NAME)) {
            allParams.add(APIRequestParam.EXPANDMETHOD_INLINE);
        }
        // The config is chosen here for every request, so the account passed in decides how the
        // request is signed.
        builder.setConfig(configInstance(account)).setMethod(method).addParameters(allParams);
        if (payload != null) {
            builder.setPayload(payload);
        }
        return builder.build();
    }

    /**
     * Linear scan by exact, case-sensitive name; a param whose name is null never matches.
     */
    private static boolean hasParam(List<APIRequestParam> params, String name) {
        for (APIRequestParam param : params) {
            if (name.equals(param.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the request.
     *
     * @return the answer, which succeeded
     * @throws SmugErrorException error_nonetwork when it could not be sent without a network,
     *                            error_not_found on 404, error_api otherwise
     */
    private static APIResponse send(APIRequest request) throws SmugErrorException {
        APIResponse response;
        try {
            response = request.execute();
        } catch (APIException e) {
            SmugLog.log(e);
            // Connectivity is checked after the failure: the error is error_nonetwork when offline
            // and error_api when online.
            throw new SmugErrorException(new SmugError(SmugSystemUtils.isConnected() ? R.string.error_api
                    : R.string.error_nonetwork), e);
        }
        if (!response.succeeded()) {
            SmugLog.log("API request failed: " + response.getStatus() + " " + response.mRequestUrl);
            // Gives handleError the chance to act on a 401 before the failure is thrown.
            handleError(response);
            // The wrapped APIException carries the response and the status, for callers that look
            // at the cause.
            throw new SmugErrorException(new SmugError(response.getStatus() == 404 ? R.string.error_not_found
                    : R.string.error_api), new APIException("HTTP " + response.getStatus() + " from " + response.mRequestUrl, response));
        }
        return response;
    }

    /**
     * @return the answer's "Response" object
     */
    public static JSONObject makeJSONAPIRequest(APIRequest request) throws SmugErrorException {
        return makeJSONAPIRequest(request, false);
    }

    /**
     * @param withExpansions true to also put the answer's "Expansions" (the objects a request
     *                       expanded as a map, keyed by URI) into the returned object
     * @return the answer's "Response" object
     */
    public static JSONObject makeJSONAPIRequest(APIRequest request, boolean withExpansions) throws SmugErrorException {
        APIResponse response = send(request);
        try {
            JSONObject body = new JSONObject(response.getBodyString());
            JSONObject json = body.getJSONObject("Response");
            // With withExpansions, a body of the form {"Response":{...},"Expansions":{...}} comes
            // back as the Response object with an added Expansions key, so callers read a single
            // object.
            if (withExpansions && body.has("Expansions")) {
                json.put("Expansions", body.get("Expansions"));
            }
            return json;
        } catch (Throwable t) {
            SmugLog.log(t);
            throw new SmugErrorException(new SmugError(R.string.error_api), t);
        }
    }

    /**
     * @return the resource the answer carries, or null if it carries none
     */
    public static Resource makeResourceAPIRequest(APIRequest request) throws SmugErrorException {
        APIResponse response = send(request);
        try {
            return APIResource.Factory.resourceFromResponse(response);
        } catch (Throwable t) {
            SmugLog.log(t);
            throw new SmugErrorException(new SmugError(R.string.error_api), t);
        }
    }

    /**
     * @return the resources the answer carries under its Locator; none when it carries no such key
     */
    public static Resource[] makeResourcesAPIRequest(APIRequest request) throws SmugErrorException {
        APIResponse response = send(request);
        try {
            JSONObject json = response.getResponseJSON();
            // Locator names the key that holds the payload; a Locator of "Image", for example,
            // means the resources are read from json["Image"].
            String locator = json == null ? null : json.optString("Locator", null);
            Object payload = locator == null ? null : json.opt(locator);
            if (payload instanceof JSONArray) {
                return APIResource.Factory.resourcesFromJsonArray(response.getConfig(), (JSONArray) payload, locator);
            } else if (payload instanceof JSONObject) {
                return APIResource.Factory.resourcesFromJsonArray(response.getConfig(),
                        new JSONArray().put(payload), locator);
            }
            // A missing Locator, or a payload of any other type, gives an empty array rather than
            // null.
            return new Resource[0];
        } catch (Throwable t) {
            SmugLog.log(t);
            throw new SmugErrorException(new SmugError(R.string.error_api), t);
        }
    }

    /**
     * Looks at a failed answer for an expired sign-in: on 401, when the stored token of the
     * signed-in user differs from the one the request was signed with (the user signed in again
     * meanwhile), the request can be made again with the returned account; when it is the same
     * token, the service rejected it, and the next start asks the user to sign in again.
     *
     * @return the account to retry with, or null when a retry would fail the same way
     */
    public static SmugAccount handleError(APIResponse response) {
        // Only 401 answers are examined; other failures need no sign-in handling.
        if (response == null || response.getStatus() != 401) {
            return null;
        }
        SmugAccount account = SmugAccount.getInstance();
        if (account == null) {
            return null;
        }
        account.onAuthUserChanged();
        // The token the failed request was signed with; null when the request sent the API key
        // alone.
        String usedToken = response.getConfig() == null ? null : response.getConfig().getAccessToken();
        // For example, a request signed with token A while the account now holds token B returns
        // the account for a retry; if the account still holds A, the code falls through.
        if (account.getAuthToken() != null && !account.getAuthToken().equals(usedToken)) {
            return account;
        }
        if (account.getAuthToken() != null) {
            // The rejection is recorded in preferences only when the account has a token at all.
            SmugPreferences.edit("app.token.rejected", true);
        }
        return null;
    }

    /**
     * A site may be shown under the user's own domain; pages that need the service's session (the
     * cart, statistics) must be opened on the service's domain. Moves the web address onto
     * "nickname.&lt;service domain&gt;", the service domain being the API host without "api.".
     * Addresses already on the service's domain, or with a service at an IP address, stay as they are.
     */
    public static String replaceCustomDomain(String webUri, String nickName) {
        try {
            Uri web = Uri.parse(webUri);
            String host = web.getHost();
            String apiHost = Uri.parse(Config.defaultBaseUrl()).getHost();
            // A web address without a host, an API base without one, or an empty nickname returns
            // the input unchanged.
            if (host == null || apiHost == null || nickName == null || nickName.length() == 0) {
                return webUri;
            }
            // For example, the API host "api.garnolin.test" gives the domain "garnolin.test"; a
            // host without the "api." prefix is used whole.
            String domain = apiHost.startsWith("api.") ? apiHost.substring("api.".length()) : apiHost;
            // Hosts such as "garnolin.test" or "photos.garnolin.test" stay as they are, compared
            // without regard to case.
            if (IP_ADDRESS.matcher(domain).matches() || "localhost".equals(domain)
                    || host.equalsIgnoreCase(domain) || host.toLowerCase(Locale.US).endsWith("." + domain.toLowerCase(Locale.US))) {
                return webUri;
            }
            String authority = nickName.toLowerCase(Locale.US) + "." + domain + (web.getPort() == -1 ? "" : ":" + web.getPort());
            return web.buildUpon().encodedAuthority(authority).build().toString();
        } catch (Throwable t) {
            // Any parse failure returns the input, so callers always get an address back.
            SmugLog.log(t);
            return webUri;
        }
    }
}
