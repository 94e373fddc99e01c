/*
 * Exercises the plain-Java API client end to end against a local ApiServer: OAuth signup for an
 * access token, signed reads, paging, an upload with progress, and a save after a delete. One
 * server serves the whole class. The consumer key and secret are registered before it starts, and
 * the base URL property is set so requests built from Config go to it. Each test signs up a user
 * with its own email, so nicknames and albums never overlap between tests. signUp and newAlbum are
 * the setup steps the tests share.
 */
package com.garnolin.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnolin.api.callbacks.UploadStreamObserver;
import com.garnolin.api.resource.ImageResource;
import com.garnolin.api.resource.Resource;
import com.garnolin.api.util.APIUtils;
import com.garnolin.stubs.server.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.scribe.builder.api.SmugMugApi;
import org.scribe.extractors.TokenExtractorImpl;
import org.scribe.model.Token;

/**
 * The API client against the stand-in API server on 127.0.0.1, which checks request signatures
 * for the consumer registered here.
 */
public class APIClientTest
{
    private static final String KEY = "test-key";
    private static final String SECRET = "test-secret";
    /**
     * Header map passed to save so the resource body is sent as JSON.
     */
    private static final Map<String, String> JSON = Collections.singletonMap("Content-Type", "application/json");

    /**
     * Shared by all tests; it starts once in startServer and stops once in stopServer.
     */
    private static ApiServer sServer;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception
    {
        sServer = new ApiServer(0);
        // Registered before start so the server can check signatures made with this key and
        // secret.
        sServer.addConsumer(KEY, SECRET);
        sServer.start();
        System.setProperty(Config.BASE_URL_PROPERTY, sServer.getBaseUrl());
    }

    @AfterClass
    public static void stopServer()
    {
        System.clearProperty(Config.BASE_URL_PROPERTY);
        sServer.stop();
    }

    /** Signs a user up as the app's signup does, returning a config signed with its token. */
    private static Config signUp(String email) throws Exception
    {
        // First step of OAuth 1.0a: a request token fetched with only the consumer credentials.
        Token requestToken = new Config(KEY, SECRET).getService(new SmugMugApi()).getRequestToken();
        // The signup POST is signed with the request token in the access-token slot. The server
        // answers with a new access token in the body.
        APIResponse response = new APIRequest.BuilderWithUri("/services/oauth/1.0a/signup", true)
                .setConfig(new Config(KEY, SECRET).setOAuthAccessToken(requestToken.getToken(), requestToken.getSecret()))
                .setMethod(APIRequest.APIRequestMethod.POST)
                .addParameters(Arrays.asList(new APIRequestParam("FirstName", "Ada"),
                        new APIRequestParam("LastName", "Byron"), new APIRequestParam("EmailAddress", email),
                        new APIRequestParam("Password", "correct horse")))
                .build().execute();
        // Parses the oauth_token and oauth_token_secret pair out of the form-encoded body.
        Token access = new TokenExtractorImpl().extract(response.getBodyString());
        return new Config(KEY, SECRET).setOAuthAccessToken(access.getToken(), access.getSecret());
    }

    private static Resource newAlbum(Config config, String nickName, String title) throws Exception
    {
        // _userNickName and _folderPath tell the factory where the new album goes, here the user's
        // root folder.
        Resource album = APIResource.Factory.newResourceOfType("Album", config,
                Map.of("_userNickName", nickName, "_folderPath", "/"));
        album.set("Title", title);
        // The save must succeed; later tests depend on this album existing on the server.
        assertTrue(album.save(JSON, null));
        return album;
    }

    @Test
    public void signedGetReadsStoredUser() throws Exception
    {
        Config config = signUp("ada@example.com");

        APIResponse response = new APIRequest.BuilderWithType(null, null, "authuser").setConfig(config).build().execute();
        Resource user = APIResource.Factory.resourceFromResponse(response);

        // The request must have carried an OAuth Authorization header, which the server needs to
        // check the signature.
        assertTrue(response.getMRequestHeaders().get("Authorization").startsWith("OAuth "));
        assertEquals(Resource.Type.User, user.getResourceType());
        assertEquals("ada", user.get("NickName"));
        assertEquals("Byron", user.get("LastName"));
        // The nickname comes from the email's local part ("ada"), and the user Uri is absolute on
        // this server.
        assertEquals(sServer.getBaseUrl() + "/api/v2/user/ada", user.getUri().uriString());
    }

    @Test
    public void listIsPagedAcrossTwoPages() throws Exception
    {
        Config config = signUp("bea@example.com");
        for (String title : new String[] {"One", "Two", "Three"})
        {
            newAlbum(config, "bea", title);
        }

        // start 1 with count 2 asks for the first two of the three albums, so the next page holds
        // only "Three".
        APIResponse first = new APIRequest.BuilderWithUri(
                new APIUri.Builder(config).setTypeWithKeyAndAction("folder/user", "bea", "albums").build())
                .setConfig(config)
                .addParameters(List.of(new APIRequestParam("start", "1"), new APIRequestParam("count", "2")))
                .build().execute();
        // The next page is fetched from the pagination data of the first response.
        APIResponse second = first.getPagination().getNextPage();

        assertEquals(3, first.getPagination().getTotalItems());
        assertArrayEquals(new String[] {"One", "Two"}, titles(config, first));
        assertArrayEquals(new String[] {"Three"}, titles(config, second));
        assertFalse(second.getPagination().hasNextPage());
    }

    private static String[] titles(Config config, APIResponse response)
    {
        // The cast assumes the response locator is a JSON array of albums; any other shape throws
        // ClassCastException.
        Resource[] albums = APIResource.Factory.resourcesFromJsonArray(config,
                (JSONArray) response.getResponseLocator(), "Album");
        return Arrays.stream(albums).map(album -> album.get("Title")).toArray(String[]::new);
    }

    @Test
    public void uploadReportsProgressAndReturnsImage() throws Exception
    {
        Config config = signUp("cy@example.com");
        Resource album = newAlbum(config, "cy", "Trip");
        File file = mFolder.newFile("photo.jpg");
        // A seed of 1 makes the 50,000 random bytes the same on every run.
        byte[] content = new byte[50_000];
        new Random(1).nextBytes(content);
        Files.write(file.toPath(), content);
        // Slots hold the expected length at first write, the last running total, and the final
        // total.
        long[] progress = new long[3];

        ImageResource image = new ImageResource(config, album, "photo.jpg");
        // Waits only 1 ms between processing checks, which keeps the test fast.
        image.setMsWaitBetweenProcessingChecks(1);
        boolean saved = image.save(file, new UploadStreamObserver()
        {
            public void streamFirstWrite(long expectedLength) { progress[0] = expectedLength; }
            public void streamBytesWritten(long totalBytesWritten, long expectedLength) { progress[1] = totalBytesWritten; }
            public void allBytesWritten(long totalBytesWritten) { progress[2] = totalBytesWritten; }
            public void streamClosed() { }
        });

        assertTrue(saved);
        // All three figures must equal the file length, so the whole file was reported as sent.
        assertArrayEquals(new long[] {50_000, 50_000, 50_000}, progress);
        assertTrue(image.getUri().uriString().startsWith(sServer.getBaseUrl() + "/api/v2/image/"));
        assertEquals("photo.jpg", image.get("FileName"));
        // The server's ArchivedMD5 must match the local file's MD5, proving the bytes arrived
        // intact.
        assertEquals(APIUtils.getMD5SumForFile(file), image.get("ArchivedMD5"));
    }

    @Test
    public void missingResourceAnswers404() throws Exception
    {
        Config config = signUp("dee@example.com");
        Resource album = newAlbum(config, "dee", "Gone");
        // Deletes the album, so the GET and the save that follow both target a missing resource.
        new APIRequest.BuilderWithUri(album.getUri()).setConfig(config)
                .setMethod(APIRequest.APIRequestMethod.DELETE).build().execute();

        APIResponse response = new APIRequest.BuilderWithUri(album.getUri()).setConfig(config).build().execute();
        // Changing the title gives the save something to send to the deleted album.
        album.set("Title", "Back");

        assertEquals(404, response.getStatus());
        assertFalse(album.save(JSON, null));
        // The cast to APIResource reaches the last save exception, whose body carries the server's
        // Not Found text.
        assertTrue(((APIResource) album).getLastSaveException().getResponseBody().contains("Not Found"));
    }
}
