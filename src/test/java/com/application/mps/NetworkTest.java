/*
 * Tests the version request and NetworkAsyncTask's error codes against the stub server. getVersion
 * succeeds when only api2.example listens. With nothing listening it reports 996 exactly once, and
 * a brand the stub doesn't know gives 404. execJsonData maps a refused connection to 996 and an
 * unknown host to 998, and records the called domain.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.application.mps.object.ApiResult;
import com.application.mps.util.ApiManager;
import com.application.mps.util.NetworkAsyncTask;
import com.application.mps.util.Utility;

import java.net.URL;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Host.Results results = new Host.Results();
    private ApiServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private ApiManager apiManager() {
        return results.apiManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void versionComesFromServer2WhenServer1IsDead() throws Exception {
        server = ApiServer.serve("listen=api2.example:80");
        // Cleared first, so the size check reads only what this call stored.
        Utility.setVersionInfo(null);
        apiManager().getVersion(false);
        assertTrue(Host.runUntil(() -> results.list.contains("get_version:true:")));
        // The four entries are the stub's default domains, mps1 to mps4.
        assertEquals(4, Utility.getVersionInfo().getDomainsList().size());
    }

    @Test
    public void versionFailsAfterBothServers() throws Exception {
        apiManager().getVersion(false);
        assertTrue(Host.runUntil(() -> results.list.contains("get_version:false:996")));
        // one failure, after server 2 has failed too
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until every AsyncTask in the pool has finished and the main looper is idle, so any
        // second result would already be in the list.
        assertTrue(Host.runUntil(() -> executor.getCompletedTaskCount() == executor.getTaskCount()
                && shadowOf(Looper.getMainLooper()).isIdle()));
        assertEquals(List.of("get_version:false:996"), results.list);

        // With brand OTHER the app's brand no longer matches, and the stub answers status "404".
        server = ApiServer.serve("brand=OTHER");
        apiManager().getVersion(false);
        assertTrue(Host.runUntil(() -> results.list.contains("get_version:false:404")));
    }

    @Test
    public void failuresAreMappedToCodesWithTheCalledDomain() throws Exception {
        // Nothing listens on port 8080, so the connection is refused. The recorded domain is the
        // scheme, host and port without the path.
        ApiResult refused = new NetworkAsyncTask().execJsonData("keep_session",
                new URL("http://mps1.example:8080/mobile/api/keepSession"), "POST", false, null, null, "");
        assertEquals(996, refused.getResponseCode());
        assertEquals("http://mps1.example:8080", refused.getDomain());

        ApiResult unknown = new NetworkAsyncTask().execJsonData("keep_session",
                new URL("http://unknown.example/mobile/api/keepSession"), "POST", false, null, null, "");
        assertEquals(998, unknown.getResponseCode());
    }
}
