// Stands in for the app's REST API service (API, image upload, OAuth sign-in), which can't be had.
package com.garnolin.stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's REST API service, which can't be had: an in-memory HTTP server on
 * 127.0.0.1 speaking the wire format the app's client (com.garnolin.api) builds and reads. It
 * stores what is posted and returns what is stored (see ApiStore for the JSON envelope,
 * expansions and paging):
 * <ul>
 * <li>/api/v2/...: GET, POST (creates a member of a list such as "...!watermarks"), PATCH (also
 * POST with _method=PATCH) and DELETE of stored resources; "/api/v2!authuser" is the signed-in
 * user (PATCH NickName renames it); ApiActions adds the folder, album, image, grant, search and
 * account "!action" paths and an album's image addresses ("/api/v2/album/K/image/KEY-0"), and more
 * can be added with {@link #addAction}.</li>
 * <li>/upload: the image upload endpoint (headers X-Smug-*, Content-MD5) and its
 * {"stat","method","Image":{"ImageUri"}} reply; /photos/...: the uploaded bytes, and with ".png"
 * added a video's still image.</li>
 * <li>/downloads/ALBUMKEY/NAME.zip: a zip of the album's photos; galleries', photos' and the
 * cart's web addresses: plain pages (see ApiActions.page).</li>
 * <li>/services/oauth/1.0a/: a plain sign-in stand-in issuing OAuth 1.0a tokens
 * (getRequestToken, authorize with a user's email or nickname and password, getAccessToken) and
 * signup. Signed requests are checked (HMAC-SHA1) for consumers added with
 * {@link #addConsumer}; tokens must be ones it issued.</li>
 * </ul>
 * Start: {@code java -cp <classes>:<android-all.jar> com.garnolin.stubs.server.ApiServer [port]
 * [--consumer key:secret]}; it prints its base address, which the app takes from the system
 * property garnolin.api.baseurl.
 */
public class ApiServer
{
    /** Handles one "!action" (or exact) path; returns the answer envelope, or null for 404. */
    public interface Action
    {
        JSONObject handle(Call call) throws JSONException;
    }

    /** One API request as an Action sees it. */
    public static final class Call
    {
        /** The path, e.g. "/api/v2/album/k1!grants"; mBase is the part before '!'. */
        public final String mPath;
        public final String mBase;
        /** GET, POST, PATCH (also POST with _method=PATCH) or DELETE. */
        public final String mMethod;
        /** Query and form params. */
        public final Map<String, String> mParams;
        /** The JSON or form body's fields, without those starting with '_'. */
        public final JSONObject mFields;
        /** The signed-in user's path, or null. */
        public final String mUser;
        public final Headers mHeaders;
        /** Headers to send with the answer. */
        public final Headers mReplyHeaders;

        Call(String path, String method, Map<String, String> params, JSONObject fields, String user,
                Headers headers, Headers replyHeaders)
        {
            mPath = path;
            mBase = path.indexOf('!') < 0 ? path : path.substring(0, path.indexOf('!'));
            mMethod = method;
            mParams = params;
            mFields = fields;
            mUser = user;
            mHeaders = headers;
            mReplyHeaders = replyHeaders;
        }
    }

    static final String API = "/api/v2";
    private static final String OAUTH = "/services/oauth/1.0a/";

    /** An issued OAuth token: its secret, and the user it is for once authorized. */
    private static final class Token
    {
        final String mSecret;
        final boolean mAccess;
        String mUser;
        String mCallback;
        String mVerifier;

        Token(String secret, boolean access, String user)
        {
            mSecret = secret;
            mAccess = access;
            mUser = user;
        }
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final ApiStore mStore = new ApiStore();
    private final Map<String, String> mConsumers = new ConcurrentHashMap<>();
    private final Map<String, Token> mTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mPasswords = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mPhotos = new ConcurrentHashMap<>();
    private final Map<String, Action> mActions = new ConcurrentHashMap<>();
    private final ApiActions mHandlers;

    /**
     * @param port the port on 127.0.0.1, or 0 for a free one
     */
    public ApiServer(int port) throws IOException
    {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mActions.put("authuser", call -> call.mUser == null ? null
                : call.mMethod.equals("PATCH") ? patchUser(call) : mStore.answer(call.mUser, call.mParams));
        try
        {
            mHandlers = new ApiActions(this);
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException
    {
        ApiServer server = new ApiServer(args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 8080);
        for (int i = 0; i + 1 < args.length; i++)
        {
            if (args[i].equals("--consumer") && args[i + 1].contains(":"))
            {
                server.addConsumer(args[i + 1].split(":", 2)[0], args[i + 1].split(":", 2)[1]);
            }
        }
        server.start();
        System.out.println(server.getBaseUrl());
    }

    public void start()
    {
        mServer.start();
    }

    public void stop()
    {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** @return "http://127.0.0.1:port" */
    public String getBaseUrl()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public ApiStore getStore()
    {
        return mStore;
    }

    /** Signed requests of this consumer key are checked against its secret. */
    public void addConsumer(String key, String secret)
    {
        mConsumers.put(key, secret);
    }

    /**
     * Handles "...!name" paths with the given action instead of the stored resources; a name
     * starting with '/' is a whole path.
     */
    public void addAction(String name, Action action)
    {
        mActions.put(name, action);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = ApiStore.parseForm(uri.getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8);
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            boolean json = text.trim().startsWith("{");
            Map<String, String> form = !json && contentType.startsWith("application/x-www-form-urlencoded")
                    ? ApiStore.parseForm(text) : Map.of();
            Map<String, String> oauth = oauthParams(exchange.getRequestHeaders().getFirst("Authorization"));
            String user = null;
            if (!oauth.isEmpty())
            {
                String failure = checkSignature(exchange, path, params, form, oauth);
                if (failure != null)
                {
                    send(exchange, 401, error(path, 401, failure));
                    return;
                }
                Token token = mTokens.get(oauth.getOrDefault("oauth_token", ""));
                user = token != null && token.mAccess ? token.mUser : null;
            }
            params.putAll(form);
            String method = params.getOrDefault("_method", exchange.getRequestMethod()).toUpperCase(Locale.US);
            if (path.startsWith(OAUTH))
            {
                oauth(exchange, path.substring(OAUTH.length()), params, oauth);
            }
            else if (path.equals("/upload"))
            {
                JSONObject reply;
                synchronized (mStore)
                {
                    reply = upload(exchange.getRequestHeaders(), body);
                }
                send(exchange, 200, reply);
            }
            else if (path.startsWith("/photos/") && mPhotos.containsKey(path))
            {
                mHandlers.viewed(path);
                sendBytes(exchange, 200, "application/octet-stream", mPhotos.get(path));
            }
            else if (path.startsWith("/photos/") && path.endsWith(".png") && mPhotos.containsKey(path.substring(0, path.length() - 4)))
            {
                // a video's still image (ApiActions.uploaded names it)
                sendBytes(exchange, 200, "image/png", ApiFileInfo.frame(mPhotos.get(path.substring(0, path.length() - 4))));
            }
            else if (path.equals(API) || path.startsWith(API + "/") || path.startsWith(API + "!"))
            {
                Call call = new Call(path, method, params, fields(json ? new JSONObject(text) : new JSONObject(form)),
                        user, exchange.getRequestHeaders(), exchange.getResponseHeaders());
                JSONObject answer;
                synchronized (mStore)
                {
                    answer = api(call);
                }
                int code = answer == null ? 404 : answer.getInt("Code");
                send(exchange, code, answer == null ? error(path, 404, "Not Found") : answer);
            }
            else if (path.startsWith("/downloads/") || path.startsWith("/archive/"))
            {
                byte[] zip;
                synchronized (mStore)
                {
                    zip = zip(path);
                }
                sendBytes(exchange, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
            }
            else
            {
                String page;
                synchronized (mStore)
                {
                    page = exchange.getRequestMethod().equals("GET")
                            ? mHandlers.page(path, exchange.getRequestHeaders().getFirst("Cookie")) : null;
                }
                if (page != null)
                {
                    sendBytes(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 404, error(path, 404, "Not Found"));
            }
        }
        catch (JSONException | RuntimeException e)
        {
            send(exchange, 500, "{\"Code\":500,\"Message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private JSONObject api(Call call) throws JSONException
    {
        String path = call.mPath;
        JSONObject locked = mHandlers.locked(call);
        if (locked != null)
        {
            return locked;
        }
        Action action = mActions.get(path.equals(call.mBase) ? path : path.substring(call.mBase.length() + 1));
        if (action != null)
        {
            return action.handle(call);
        }
        JSONObject albumImage = mHandlers.albumImage(call);
        if (albumImage != null)
        {
            return albumImage;
        }
        switch (call.mMethod)
        {
            case "GET":
                return mHandlers.withOptions(mStore.answer(path, call.mParams));
            case "POST":
                if (mStore.getObject(path) != null)
                {
                    return error(path, 405, "Method Not Allowed");
                }
                String name = path.substring(Math.max(path.lastIndexOf('/'), path.indexOf('!')) + 1);
                String created = mStore.create(path, ApiStore.locatorForAction(name), new JSONObject());
                mHandlers.patch(created, mStore.getObject(created), call.mFields);
                return mStore.answer(created, call.mParams).put("Code", 201).put("Message", "Created");
            case "PATCH":
                JSONObject stored = mStore.getObject(path);
                if (stored == null)
                {
                    return null;
                }
                mHandlers.patch(path, stored, call.mFields);
                return mStore.answer(path, call.mParams);
            case "DELETE":
                return mHandlers.delete(path) ? ApiStore.envelope(200, "Ok", new JSONObject().put("Uri", path)) : null;
            default:
                return error(path, 405, "Method Not Allowed");
        }
    }

    /** The body's fields without those starting with '_' (control params). */
    private static JSONObject fields(JSONObject body)
    {
        for (Iterator<String> keys = body.keys(); keys.hasNext(); )
        {
            if (keys.next().startsWith("_"))
            {
                keys.remove();
            }
        }
        return body;
    }

    /** PATCH of the signed-in user: a new NickName must be free (409), and moves the user's paths. */
    private JSONObject patchUser(Call call) throws JSONException
    {
        String nick = call.mFields.optString("NickName", "");
        String oldNick = mStore.getObject(call.mUser).getString("NickName");
        if (!nick.isEmpty() && !nick.equals(oldNick))
        {
            if (!nick.matches("[A-Za-z0-9-]{3,35}") || mStore.contains(API + "/user/" + nick))
            {
                return error(call.mPath, 409, "NickName is not available");
            }
            mStore.rekey(API + "/user/" + oldNick, API + "/user/" + nick);
            mStore.rekey(API + "/folder/user/" + oldNick, API + "/folder/user/" + nick);
            mPasswords.put(API + "/user/" + nick, mPasswords.remove(call.mUser));
            for (Token token : mTokens.values())
            {
                token.mUser = call.mUser.equals(token.mUser) ? API + "/user/" + nick : token.mUser;
            }
        }
        String user = API + "/user/" + (nick.isEmpty() ? oldNick : nick);
        mHandlers.patch(user, mStore.getObject(user), call.mFields);
        mHandlers.renamed(user);
        return mStore.answer(user, call.mParams);
    }

    /** The upload endpoint: stores the body as an image of the album (or replaces an image). */
    private JSONObject upload(Headers headers, byte[] body) throws JSONException
    {
        JSONObject reply = new JSONObject().put("method", "garnolin.images.upload");
        String md5 = hex(digest("MD5", body));
        String albumPath = pathOf(headers.getFirst("X-Smug-AlbumUri"));
        String imagePath = pathOf(headers.getFirst("X-Smug-ImageUri"));
        String sentMd5 = headers.getFirst("Content-MD5");
        String failure = sentMd5 != null && !sentMd5.equalsIgnoreCase(md5) ? "Content-MD5 does not match the file"
                : imagePath != null ? (mStore.getObject(imagePath) == null ? "No such image" : null)
                : albumPath == null || mStore.getObject(albumPath) == null
                        || !mStore.getObject(albumPath).optString("Type").equals("Album") ? "No such album" : null;
        if (failure != null)
        {
            return reply.put("stat", "fail").put("code", 5).put("message", failure);
        }
        String fileName = ApiStore.decode(String.valueOf(headers.getFirst("X-Smug-FileName")).replace("+", "%2B"));
        JSONObject image = imagePath != null ? mStore.getObject(imagePath) : new JSONObject();
        String key = imagePath != null ? image.getString("ImageKey") : mStore.newKey();
        for (String field : new String[] {"Title", "Caption", "Keywords", "Hidden", "Latitude", "Longitude", "Altitude"})
        {
            String value = headers.getFirst("X-Smug-" + field);
            if (value != null)
            {
                image.put(field, ApiStore.decode(value.replace("+", "%2B")));
            }
        }
        String photo = "/photos/" + key + "/" + URLEncoder.encode(fileName, StandardCharsets.UTF_8);
        mPhotos.put(photo, body);
        image.put("_Metadata", ApiFileInfo.read(body));
        image.put("ImageKey", key).put("FileName", fileName).put("ArchivedMD5", md5).put("ArchivedSize", body.length)
                .put("ArchivedUri", getBaseUrl() + photo).put("Processing", false)
                .put("Format", fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase(Locale.US) : "");
        if (imagePath == null)
        {
            imagePath = API + "/image/" + key + "-0";
            mStore.put(imagePath, "Image", image);
            mStore.addToList(albumPath + "!images", "AlbumImage", imagePath);
        }
        mHandlers.uploaded(imagePath, albumPath, getBaseUrl() + photo);
        String imageUri = albumPath != null ? albumPath + "/image/" + key + "-0" : imagePath;
        return reply.put("stat", "ok").put("Image", new JSONObject().put("ImageUri", imageUri));
    }

    /**
     * A download link's archive, "/downloads/ALBUMKEY/NAME.zip" (or "/archive/..."): a zip of the
     * album's photos under their file names, or null when there is no such album.
     */
    private byte[] zip(String path) throws IOException
    {
        String[] parts = path.split("/");
        String album = API + "/album/" + (parts.length > 2 ? parts[2] : "");
        if (mStore.getObject(album) == null)
        {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            for (String image : mStore.members(album + "!images"))
            {
                JSONObject stored = mStore.getObject(image);
                zip.putNextEntry(new ZipEntry(stored.optString("FileName")));
                zip.write(mPhotos.getOrDefault(pathOf(stored.optString("ArchivedUri")), new byte[0]));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The sign-in stand-in: token endpoints, a plain authorize page, and signup. */
    private void oauth(HttpExchange exchange, String endpoint, Map<String, String> params, Map<String, String> oauth)
            throws IOException, JSONException
    {
        Token token = mTokens.get(params.getOrDefault("oauth_token", oauth.getOrDefault("oauth_token", "")));
        switch (endpoint)
        {
            case "getRequestToken":
                String requestToken = newToken(false, null);
                mTokens.get(requestToken).mCallback = oauth.getOrDefault("oauth_callback", "oob");
                sendForm(exchange, 200, tokenForm(requestToken) + "&oauth_callback_confirmed=true");
                return;
            case "authorize":
                String user = findUser(params.get("username"), params.get("password"));
                if (token == null || token.mAccess || user == null)
                {
                    String tokenValue = params.getOrDefault("oauth_token", "");
                    sendBytes(exchange, 200, "text/html", ("<html><body><form method=\"post\">"
                            + (params.containsKey("username") ? "<p>Wrong email or password.</p>" : "")
                            + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + tokenValue.replace("\"", "")
                            + "\"/>Email or nickname <input name=\"username\"/> Password <input type=\"password\" "
                            + "name=\"password\"/><input type=\"submit\" value=\"Sign in\"/></form></body></html>")
                            .getBytes(StandardCharsets.UTF_8));
                    return;
                }
                token.mUser = user;
                token.mVerifier = mStore.newKey();
                String query = "oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + token.mVerifier;
                if (token.mCallback == null || token.mCallback.equals("oob"))
                {
                    sendForm(exchange, 200, query);
                }
                else
                {
                    exchange.getResponseHeaders().add("Location", token.mCallback + (token.mCallback.contains("?") ? "&" : "?") + query);
                    sendBytes(exchange, 302, "text/plain", new byte[0]);
                }
                return;
            case "getAccessToken":
                if (token == null || token.mVerifier == null || !token.mVerifier.equals(oauth.get("oauth_verifier")))
                {
                    sendForm(exchange, 401, "oauth_problem=token_rejected");
                    return;
                }
                mTokens.remove(oauth.get("oauth_token"));
                sendForm(exchange, 200, tokenForm(newToken(true, token.mUser)));
                return;
            case "signup":
                String email = params.getOrDefault("EmailAddress", "");
                String password = params.getOrDefault("Password", "");
                String problem = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "InvalidEmailAddress"
                        : password.length() < 8 ? "InvalidPassword" : findUser(email, null) != null ? "EmailAddressInUse" : null;
                if (problem != null)
                {
                    send(exchange, problem.equals("EmailAddressInUse") ? 409 : 400, error(OAUTH + endpoint, 400, problem));
                    return;
                }
                sendForm(exchange, 200, tokenForm(newToken(true, addUser(email, password,
                        params.getOrDefault("FirstName", ""), params.getOrDefault("LastName", "")))));
                return;
            default:
                send(exchange, 404, error(OAUTH + endpoint, 404, "Not Found"));
        }
    }

    /**
     * Stores a user (with its profile, root folder and account settings) who can sign in with the
     * email or the nickname made from it.
     *
     * @return the user's path
     */
    public String addUser(String email, String password, String firstName, String lastName) throws JSONException
    {
        synchronized (mStore)
        {
            String base = email.substring(0, Math.max(0, email.indexOf('@'))).replaceAll("[^A-Za-z0-9]", "");
            String nick = base.isEmpty() ? "user" : base;
            for (int n = 2; mStore.contains(API + "/user/" + nick); n++)
            {
                nick = base + n;
            }
            String user = API + "/user/" + nick;
            mStore.put(user + "!profile", "UserProfile", new JSONObject().put("FirstName", firstName)
                    .put("LastName", lastName).put("DisplayName", (firstName + " " + lastName).trim()));
            mStore.put(user, "User", new JSONObject().put("NickName", nick).put("FirstName", firstName)
                    .put("LastName", lastName).put("Name", (firstName + " " + lastName).trim()).put("Email", email)
                    .put("WebUri", getBaseUrl() + "/" + nick).put("Uris", new JSONObject()));
            mHandlers.seedAccount(user);
            mPasswords.put(user, password);
            return user;
        }
    }

    /** The path of the user with this email or nickname (and password, unless null), or null. */
    private String findUser(String name, String password)
    {
        for (Map.Entry<String, String> entry : mPasswords.entrySet())
        {
            JSONObject user = mStore.getObject(entry.getKey());
            if (name != null && user != null && (name.equalsIgnoreCase(user.optString("Email"))
                    || name.equals(user.optString("NickName")))
                    && (password == null || password.equals(entry.getValue())))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    private String newToken(boolean access, String user)
    {
        String token = mStore.newKey() + Long.toHexString(Double.doubleToLongBits(Math.random()));
        mTokens.put(token, new Token(Long.toHexString(Double.doubleToLongBits(Math.random())), access, user));
        return token;
    }

    private String tokenForm(String token)
    {
        return "oauth_token=" + token + "&oauth_token_secret=" + mTokens.get(token).mSecret;
    }

    /**
     * Checks an OAuth 1.0a signed request: it must name its consumer; its token must be one issued
     * here; its HMAC-SHA1 signature is checked when the consumer's secret is known.
     *
     * @return why it fails, or null if it passes
     */
    private String checkSignature(HttpExchange exchange, String path, Map<String, String> query,
            Map<String, String> form, Map<String, String> oauth)
    {
        String tokenValue = oauth.getOrDefault("oauth_token", "");
        Token token = mTokens.get(tokenValue);
        if (!tokenValue.isEmpty() && token == null)
        {
            return "Invalid token";
        }
        if (!oauth.containsKey("oauth_consumer_key"))
        {
            return "Missing oauth_consumer_key";
        }
        String consumerSecret = mConsumers.get(oauth.get("oauth_consumer_key"));
        // A consumer key that was never added with addConsumer passes here with its signature left
        // unchecked, unlike an OAuth 1.0a server, which has to know a client's credentials to
        // verify its signature and so turns an unknown consumer key away.
        if (consumerSecret == null)
        {
            return null;
        }
        List<String[]> all = new ArrayList<>();
        for (Map<String, String> source : List.of(query, form, oauth))
        {
            for (Map.Entry<String, String> entry : source.entrySet())
            {
                if (!entry.getKey().equals("oauth_signature") && !entry.getKey().equals("realm"))
                {
                    all.add(new String[] {entry.getKey(), entry.getValue()});
                }
            }
        }
        all.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder normalized = new StringBuilder();
        for (String[] pair : all)
        {
            normalized.append(normalized.length() == 0 ? "" : "&").append(encode(pair[0])).append('=').append(encode(pair[1]));
        }
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
        String base = exchange.getRequestMethod() + "&" + encode(url) + "&" + encode(normalized.toString());
        String key = encode(consumerSecret) + "&" + encode(token == null ? "" : token.mSecret);
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(oauth.get("oauth_signature")) ? null : "Invalid signature";
        }
        catch (Exception e)
        {
            return "Invalid signature";
        }
    }

    /** The params of an "Authorization: OAuth k="v", ..." header; empty without one. */
    private static Map<String, String> oauthParams(String header)
    {
        Map<String, String> params = new LinkedHashMap<>();
        if (header != null && header.startsWith("OAuth "))
        {
            for (String part : header.substring(6).split(","))
            {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2)
                {
                    params.put(pair[0], ApiStore.decode(pair[1].replace("\"", "").replace("+", "%2B")));
                }
            }
        }
        return params;
    }

    /** RFC 3986 percent-encoding, as OAuth signatures use it. */
    private static String encode(String text)
    {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String pathOf(String uri)
    {
        return uri == null ? null : URI.create(uri).getRawPath();
    }

    private static byte[] digest(String algorithm, byte[] data)
    {
        try
        {
            return MessageDigest.getInstance(algorithm).digest(data);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes)
        {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static JSONObject error(String path, int code, String message) throws JSONException
    {
        return ApiStore.envelope(code, message, new JSONObject().put("Uri", path));
    }

    private static void send(HttpExchange exchange, int code, Object json) throws IOException
    {
        sendBytes(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendForm(HttpExchange exchange, int code, String form) throws IOException
    {
        sendBytes(exchange, code, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
