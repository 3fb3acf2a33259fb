/*
 * Tests the domain test driven by Utility.testApiServer. With no stub server running, every domain
 * fails. With 4 or 6 domains, the maintenance toast shows exactly once, after the last failure,
 * and no server is saved. When two domains answer, only the first is kept.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.application.mps.object.ApiResult;
import com.application.mps.object.VersionInfo;
import com.application.mps.util.ApiManager;
import com.application.mps.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host.Results results = new Host.Results();
    private final ApiManager apiManager = results.apiManager(app);

    private static void setDomains(int count) {
        List<String> domains = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            domains.add("http://mps" + i + ".example");
        }
        Utility.setVersionInfo(new VersionInfo("0", "1.70", "", domains));
    }

    @Test
    public void maintenanceShowsOnceTheLastOfAllDeadDomainsFailed() throws Exception {
        // no stand-in: every domain is dead; 4 and 6 end in the two branches of the last round
        for (int count : new int[]{4, 6}) {
            setDomains(count);
            results.list.clear();
            int toasts = ShadowToast.shownToastCount();
            // Four domains run as rounds of 3 and 1; six run as two full rounds of 3.
            Utility.testApiServer(apiManager, true);
            // One result arrives for each domain, the dead ones included.
            assertTrue(Host.runUntil(() -> results.list.size() == count));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(app.getString(R.string.server_maintenance), ShadowToast.getTextOfLatestToast());
            assertEquals("", Utility.getApiServer(app));
        }
    }

    @Test
    public void theFirstAnsweringDomainIsKept() throws Exception {
        // An empty list makes testApiServer only raise the test flag without any request, so the
        // test feeds the answers by hand.
        setDomains(0);
        Utility.testApiServer(apiManager, true);
        JSONObject answer = new JSONObject().put("result", "0");
        apiManager.onNetworkResult(new ApiResult(200, "OK", null, null, answer, "keep_session", "http://mps1.example"));
        // This second answer arrives after setApiServer has cleared the flag, so the saved server
        // stays mps1.
        apiManager.onNetworkResult(new ApiResult(200, "OK", null, null, answer, "keep_session", "http://mps2.example"));
        assertEquals("http://mps1.example", Utility.getApiServer(app));
    }
}
