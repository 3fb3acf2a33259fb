/*
 * Runs ApiManager's login calls against the stub server, which listens on api1.example:80 only.
 * api_server and login_name are stored in the "mps" preferences first, so requests go there for
 * alice. The quick-login test takes a 32-character token, logs in with it, then sends a forged
 * token and expects a 401 with the server's error text as a toast. The platform test expects two
 * successes and one 401 for the empty token.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.application.mps.util.ApiManager;
import com.application.mps.util.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host.Results results = new Host.Results();
    private ApiManager apiManager;
    private ApiServer server;

    @Before
    public void start() throws Exception {
        server = ApiServer.serve("listen=api1.example:80");
        app.getSharedPreferences("mps", Context.MODE_PRIVATE).edit()
                .putString("api_server", "http://api1.example").putString("login_name", "alice").commit();
        apiManager = results.apiManager(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void quickLoginTakesTheIssuedTokenAndRefusesAnother() throws Exception {
        apiManager.getQuickLoginToken();
        // The token is 16 random bytes from the stub written as hex, hence the 32 characters.
        assertTrue(Host.runUntil(() -> results.list.contains("get_quick_login_token:true:")));
        assertEquals(32, Utility.getQuickLoginToken(app).length());
        // This is the published SHA-1 value for "abc"; it pins the lowercase hex output, including
        // leading zeros such as "06".
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Utility.hashToString("SHA1", "abc"));

        apiManager.quickLogin();
        assertTrue(Host.runUntil(() -> results.list.contains("quick_login:true:")));

        // A replaced token no longer matches the hash of the issued one, so the stub refuses it.
        Utility.setQuickToken("forged");
        apiManager.quickLogin();
        assertTrue(Host.runUntil(() -> results.list.contains("quick_login:false:401")));
        assertEquals("Quick login refused: the token is not valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformTokensGoToTheirLogin() throws Exception {
        apiManager.sendPlatformToken("google", "google-token", new JSONObject());
        apiManager.sendPlatformToken("facebook", "facebook-token", new JSONObject());
        apiManager.sendPlatformToken("google", "", new JSONObject());
        // The three requests can finish in any order, so the results are counted rather than read
        // in sequence.
        assertTrue(Host.runUntil(() -> results.list.size() == 3));
        assertEquals(2, results.list.stream().filter("send_platform_token:true:"::equals).count());
        assertTrue(results.list.contains("send_platform_token:false:401"));
    }
}
