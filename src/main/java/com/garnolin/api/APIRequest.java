/*
 * Turns a snapshot of the Builder's state into a scribe OAuthRequest and sends it synchronously.
 * execute picks the scribe verb, places each param in the query or the form body, and adds the
 * headers and any JSON or streamed file body. It then either signs the request with the config's
 * token pair or appends the API key. Finally it wraps the scribe Response in an APIResponse that
 * remembers the request for paging. Builder subclasses differ only in how they turn a Config into
 * an APIUri, which build resolves once. The Builder's param list and header map are copied, so
 * later Builder changes do not alter a built request.
 */
package com.garnolin.api;

import com.garnolin.api.callbacks.UploadStreamObserver;
import com.garnolin.api.exceptions.APIException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.scribe.builder.api.SmugMugApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.SmugStreamedFileRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.utils.OAuthEncoder;

/**
 * One request to the API, made with a Builder and sent with {@link #execute()}.
 *
 * Control params (names starting with '_', and APIKey) always travel in the query; other params
 * travel in a form body for POST and PATCH, unless a payload is the body. scribe has no PATCH
 * verb, so PATCH is sent as POST with "_method=PATCH" in the query. Requests are signed with the
 * config's access token (OAuth 1.0a through scribe); unsigned ones carry the API key.
 */
public class APIRequest
{
    /** The method of a request whose Builder sets none. */
    public static final APIRequestMethod DEFAULT_METHOD = APIRequestMethod.GET;

    /** The HTTP methods the API takes. */
    public enum APIRequestMethod
    {
        GET, POST, PATCH, DELETE
    }

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String JSON_CONTENT_TYPE = "application/json";

    private final Config mConfig;
    private final APIUri mUri;
    private final APIRequestMethod mMethod;
    private final List<APIRequestParam> mParams;
    private final Map<String, String> mHeaders;
    private final JSONObject mJsonPayload;
    private final File mFilePayload;
    private final UploadStreamObserver mUploadObserver;

    private APIRequest(Builder builder, APIUri uri)
    {
        mConfig = builder.mConfig;
        mUri = uri;
        mMethod = builder.mMethod;
        mParams = new ArrayList<>(builder.mParams);
        mHeaders = new LinkedHashMap<>(builder.mHeaders);
        mJsonPayload = builder.mJsonPayload;
        mFilePayload = builder.mFilePayload;
        mUploadObserver = builder.mUploadObserver;
    }

    /**
     * Sends the request and waits for the answer. An answer with an error status is returned
     * like any other (see APIResponse.succeeded()); only a request that could not be sent
     * throws.
     *
     * @return the answer, holding this request's method, params, headers, URL and content type
     *         for paging
     */
    public APIResponse execute() throws APIException
    {
        // Taken from the config on every execute; the same instance goes to the signing service
        // and to the APIResponse.
        SmugMugApi api = mConfig.getGarnoLinApiInstance();
        // PATCH and POST both map to POST, and PATCH is marked by the query param added below.
        Verb verb = mMethod == APIRequestMethod.GET ? Verb.GET
                : mMethod == APIRequestMethod.DELETE ? Verb.DELETE : Verb.POST;
        // A file payload uses SmugStreamedFileRequest, which is given the file and the observer.
        OAuthRequest request = mFilePayload != null
                ? new SmugStreamedFileRequest(verb, mUri.uriString(), mFilePayload, mUploadObserver)
                : new OAuthRequest(verb, mUri.uriString());
        // Form params are used only for a POST with no other body. GET and DELETE put every param
        // in the query, and so does a POST whose body is JSON or a file.
        boolean formBody = verb == Verb.POST && mFilePayload == null && mJsonPayload == null;
        boolean hasApiKey = false;
        for (APIRequestParam param : mParams)
        {
            // Params are stored encoded and decoded here, since scribe encodes them again when
            // they are added.
            String name = decode(param.getName());
            String value = decode(param.getValue());
            // Recorded so that an unsigned request does not get the key twice.
            hasApiKey |= APIRequestParam.API_KEY_PARAM_NAME.equals(name);
            if (formBody && !param.isControlParam() && !param.alwaysQueryParam())
            {
                request.addBodyParameter(name, value);
            }
            else
            {
                // Control params, always-query params and every param of a request without a form
                // body end up here.
                request.addQuerystringParameter(name, value);
            }
        }
        if (mMethod == APIRequestMethod.PATCH)
        {
            // The override always goes in the query, even when the other params went into the
            // body.
            request.addQuerystringParameter(APIRequestParam.METHOD_PARAM_NAME, mMethod.name());
        }
        for (Map.Entry<String, String> header : mHeaders.entrySet())
        {
            request.addHeader(header.getKey(), header.getValue());
        }
        if (mConfig.getUserAgent() != null)
        {
            request.addHeader("User-Agent", mConfig.getUserAgent());
        }
        if (mJsonPayload != null)
        {
            request.addPayload(mJsonPayload.toString().getBytes(StandardCharsets.UTF_8));
            // A Content-Type header given to the Builder wins over the JSON default, but only when
            // spelled with exactly this casing.
            if (!mHeaders.containsKey(CONTENT_TYPE))
            {
                request.addHeader(CONTENT_TYPE, JSON_CONTENT_TYPE);
            }
        }
        // Signing comes last, after all params and headers, because an OAuth 1.0a signature covers
        // the query and form params.
        if (mConfig.signsRequests())
        {
            mConfig.getService(api).signRequest(
                    new Token(mConfig.getAccessToken(), mConfig.getAccessTokenSecret()), request);
        }
        else if (mConfig.getApiKey() != null && !hasApiKey)
        {
            // Unsigned requests carry the API key in the query unless one of the params already
            // supplied it.
            request.addQuerystringParameter(APIRequestParam.API_KEY_PARAM_NAME, mConfig.getApiKey());
        }

        // Logs the complete URL, including its query string.
        Logging.logMessage(Logging.NET, "APIRequest", "execute()", Logging.DEBUG, "{0} {1}",
                mMethod.name(), request.getCompleteUrl());
        Response response;
        try
        {
            // Blocks until the answer arrives; a scribe OAuthException becomes an APIException,
            // while HTTP error statuses come back as normal answers.
            response = request.send();
        }
        catch (OAuthException e)
        {
            throw new APIException("Request to " + mUri + " could not be sent", e);
        }
        // The last argument tells APIResponse whether this request uploaded a file.
        APIResponse apiResponse = new APIResponse(mConfig, api, response, mFilePayload != null) { };
        // The headers are copied from the scribe request, so they include the ones added in
        // execute and not only the caller's.
        apiResponse.storeRequestData(mMethod, mParams, new LinkedHashMap<>(request.getHeaders()),
                request.getCompleteUrl(), request.getHeaders().get(CONTENT_TYPE));
        return apiResponse;
    }

    /**
     * Params hold their values encoded (see APIRequestParam); scribe encodes plain values itself.
     */
    private static String decode(String encoded)
    {
        // A literal plus is protected before URL-decoding, so "a+b" decodes to "a+b" and not "a
        // b"; other %XX escapes decode normally.
        return OAuthEncoder.decode(encoded.replace("+", "%2B"));
    }

    /**
     * Collects what a request is made of. The address is resolved when {@link #build()} runs,
     * against the config set by then.
     */
    public abstract static class Builder
    {
        private Config mConfig;
        private APIRequestMethod mMethod = DEFAULT_METHOD;
        private final List<APIRequestParam> mParams = new ArrayList<>();
        private final Map<String, String> mHeaders = new LinkedHashMap<>();
        private JSONObject mJsonPayload;
        private File mFilePayload;
        private UploadStreamObserver mUploadObserver;

        /**
         * @return the request's address, resolved against the given config
         */
        protected abstract APIUri uriForConfig(Config config);

        public Builder setConfig(Config config)
        {
            mConfig = config;
            return this;
        }

        public Builder setMethod(APIRequestMethod method)
        {
            mMethod = method;
            return this;
        }

        /**
         * Adds params; a null list adds none.
         */
        public Builder addParameters(List<APIRequestParam> params)
        {
            if (params != null)
            {
                // Params accumulate across calls, and duplicates are kept and all sent.
                mParams.addAll(params);
            }
            return this;
        }

        /**
         * Adds headers; a null map adds none.
         */
        public Builder addHeaders(Map<String, String> headers)
        {
            if (headers != null)
            {
                // A header with the same name replaces the earlier value but keeps the first one's
                // position in the insertion order.
                mHeaders.putAll(headers);
            }
            return this;
        }

        public Builder addHeader(String name, String value)
        {
            mHeaders.put(name, value);
            return this;
        }

        /**
         * Makes the file the body, streamed as it is sent; the answer is read as an image upload
         * answer.
         *
         * @param observer follows the bytes written, or null
         */
        public Builder setPayload(File file, UploadStreamObserver observer)
        {
            // A null file leaves the request without a file body.
            mFilePayload = file;
            mUploadObserver = observer;
            return this;
        }

        /**
         * Makes the JSON object the body (Content-Type application/json unless a header says
         * otherwise).
         */
        public Builder setPayload(JSONObject json)
        {
            // A null object leaves the request without a JSON body, so a POST goes back to using a
            // form body.
            mJsonPayload = json;
            return this;
        }

        /**
         * @throws IllegalStateException if no config was set
         */
        public APIRequest build()
        {
            if (mConfig == null)
            {
                throw new IllegalStateException("APIRequest needs a Config");
            }
            // uriForConfig runs here, once, so the address is fixed from the config as it is at
            // build time.
            return new APIRequest(this, uriForConfig(mConfig));
        }
    }

    /**
     * A request to a given address.
     */
    public static class BuilderWithUri extends Builder
    {
        private final APIUri mApiUri;
        private final String mUriString;
        private final boolean mSecureRequest;

        /**
         * @param uri an absolute URL, or a path on the service ("/api/v2/album/abc")
         */
        public BuilderWithUri(String uri)
        {
            this(uri, false);
        }

        /**
         * @param secureRequest true to keep the service's https address even when the config
         *                      turns https off
         */
        public BuilderWithUri(String uri, boolean secureRequest)
        {
            // Exactly one of mApiUri and mUriString is set, and uriForConfig checks mApiUri first.
            mApiUri = null;
            mUriString = uri;
            mSecureRequest = secureRequest;
        }

        public BuilderWithUri(APIUri uri)
        {
            mApiUri = uri;
            // A ready APIUri is used as it is, without looking at the config.
            mUriString = null;
            mSecureRequest = false;
        }

        @Override
        protected APIUri uriForConfig(Config config)
        {
            if (mApiUri != null)
            {
                return mApiUri;
            }
            // A secure relative path is joined to the base URL from getBaseUrl(true), with a slash
            // inserted if it is missing, so "api/v2/x" becomes that base plus "/api/v2/x".
            // Absolute URLs and non-secure paths go through APIUri.fromString(config, ...), so
            // secureRequest has no effect on an absolute URL.
            return mSecureRequest && !mUriString.startsWith("http")
                    ? APIUri.fromString(config.getBaseUrl(true) + (mUriString.startsWith("/") ? "" : "/") + mUriString)
                    : APIUri.fromString(config, mUriString);
        }
    }

    /**
     * A request to "/api/v2/type[/key][!action]"; a null type and key with an action give the
     * root action "/api/v2!action".
     */
    public static class BuilderWithType extends Builder
    {
        private final String mType;
        private final String mKey;
        private final String mAction;

        public BuilderWithType(String type)
        {
            this(type, null, null);
        }

        public BuilderWithType(String type, String key)
        {
            this(type, key, null);
        }

        public BuilderWithType(String type, String key, String action)
        {
            mType = type;
            mKey = key;
            mAction = action;
        }

        @Override
        protected APIUri uriForConfig(Config config)
        {
            APIUri.Builder builder = new APIUri.Builder(config);
            // The action only chooses which APIUri.Builder setter builds the path; the type and
            // key are passed on as given, nulls included.
            return mAction == null ? builder.setTypeWithKey(mType, mKey).build()
                    : builder.setTypeWithKeyAndAction(mType, mKey, mAction).build();
        }
    }
}
