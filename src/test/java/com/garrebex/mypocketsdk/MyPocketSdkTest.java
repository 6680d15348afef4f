package com.garrebex.mypocketsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garrebex.mypocketsdk.common.Request;
import com.garrebex.mypocketsdk.common.RequestAsyncTask;
import com.garrebex.mypocketsdk.common.Response;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import standin.mypocket.MyPocketStandIn;
import jp.co.zallanor.photoframe.tools.AppTestRunner;

/** The SDK's rules: the WSSE sign-in header and its two tries, the feed address, sequential requests. */
@RunWith(AppTestRunner.class)
public class MyPocketSdkTest {

    private static MyPocketStandIn server;
    private static String baseUrl;
    /**
     * Static so each test's user name stays unique for the whole class run.
     */
    private static int accounts = 0;
    private String user;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = new MyPocketStandIn();
        // bind(0) picks a free port; baseUrl is kept for the URL assertion below.
        baseUrl = "https://127.0.0.1:" + server.bind(0);
        System.setProperty("mypocket.api.baseUrl", baseUrl);
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
        // Cleared so the address does not carry over to other test classes in the same JVM.
        System.clearProperty("mypocket.api.baseUrl");
    }

    @Before
    public void freshAccount() {
        // getCache must start null, since the sign-in tests assert on it.
        Authorization.clearCache();
        user = "sdk" + (++accounts);
        server.addUser(user, user + "@mycocoa.example", "pw");
    }

    /** A storage client holding a token got through the sign-in request, as the login screen gets it. */
    private Storage signedInStorage() throws Exception {
        // Signs in with the plain user name as a COCOA_ID in general mode; the token comes from
        // the response's "token" JSON field.
        Response res = new RequestAsyncTask().requestServer(new Authorization().getAuthorizeRequest(user, "pw",
                Authorization.MODE_GENERAL, Authorization.USER_NAME_TYPE_COCOA_ID));
        Authorization auth = new Authorization();
        auth.setAccessToken(res.getJsonStringValue("token"));
        Storage storage = new Storage();
        storage.setAuth(auth);
        return storage;
    }

    @Test
    public void wsseHeaderNamesUserPasswordAccessKeyAndIdType() throws Exception {
        Authorization auth = new Authorization();
        auth.setAccessKey("key-1");
        // The password's space appears as is, and the MY_COCOA_ID type is written as "1".
        assertEquals("UsernameToken Username=\"u@x\", PasswordText=\"p w\", AccessKey=\"key-1\", UsernameType=\"1\"",
                auth.getWsseToken("u@x", "p w", Authorization.USER_NAME_TYPE_MY_COCOA_ID));
    }

    @Test
    public void myCocoaIdSignsInOnTheSecondTryAndTheTokenIsCached() throws Exception {
        // authorize is asynchronous and uses the e-mail form of the name; the loop idles up to 100
        // rounds until a token is cached.
        new Authorization().authorize(user + "@mycocoa.example", "pw");
        for (int i = 0; i < 100 && Authorization.getCache() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(Authorization.getCache());
        // No auth is set on this Storage, yet a 200 is expected, so the cached token is what signs
        // the request.
        Response feed = new Storage().getSearchFileFeed(new SearchQuery(), 0, 0, new SearchOption(), null, true);
        assertEquals(200, (int) feed.getResponseCode());
    }

    @Test
    public void wrongPasswordFailsBothTriesAndCachesNothing() throws Exception {
        Request req = new Authorization().getAuthorizeRequest(user, "not-pw", Authorization.MODE_GENERAL,
                Authorization.USER_NAME_TYPE_COCOA_ID);
        Request second = new Authorization().getAuthorizeRequest(user, "not-pw", Authorization.MODE_GENERAL,
                Authorization.USER_NAME_TYPE_MY_COCOA_ID);
        // Both tries fail, so the response checked is the 401 with the server's error code.
        Response res = new RequestAsyncTask().requestServer(req, second);
        assertEquals(401, (int) res.getResponseCode());
        assertEquals("MPRS1274E", res.getJsonObject("errors").getString("code"));
        assertNull(Authorization.getCache());
    }

    @Test
    public void photoListFeedAddressCarriesTheQueryThenTheOption() throws Exception {
        SearchQuery query = new SearchQuery();
        query.put("searchName", ".");
        SearchOption opt = new SearchOption();
        opt.put("fileType", "file");
        opt.put("extension", "photo");
        opt.put("pngFlg", "on");
        Request req = signedInStorage().getSearchFileFeedRequest(query, 0, 0, opt, null, true);
        // The query's parameters come first, then the option's.
        assertEquals(baseUrl + "/rest/storage/v1/feed?searchName=.&fileType=file&extension=photo&pngFlg=on",
                req.getUrl());
    }

    @Test
    public void sequentialRequestsStopAtTheFirstSuccess() throws Exception {
        String kept = server.putFile(user, "kept.jpg", new byte[] {1, 2, 3});
        String gone = server.putFile(user, "gone.jpg", new byte[] {4, 5, 6});
        Storage storage = signedInStorage();

        // Fetching kept succeeds, so the delete after it never runs and both files remain.
        Response res = new RequestAsyncTask().requestServer(storage.getFileRequest(kept, 3, true), delete(storage, kept));
        assertEquals(200, (int) res.getResponseCode());
        assertEquals(2, server.files(user).size());

        // The fetch of an unknown id fails, so the delete of gone runs, leaving only kept.jpg.
        res = new RequestAsyncTask().requestServer(storage.getFileRequest("no-such-file", 3, true), delete(storage, gone));
        assertEquals(200, (int) res.getResponseCode());
        assertEquals("kept.jpg", server.files(user).get(0).name);
        assertEquals(1, server.files(user).size());
    }

    private static Request delete(Storage storage, String fileId) throws ApiClientException {
        // Starts from the storage's base request, then points it at the file and switches the
        // method to DELETE.
        Request req = storage.getRequest(true);
        req.setPath("/rest/storage/v1/files/" + fileId);
        req.setRequestMethod("DELETE");
        return req;
    }
}
