/*
 * Starts MainActivity against the stub server and checks the start sequence. The version answer
 * arrives first. The domain test then chooses mps3.example, the only default domain the stub
 * serves. KeepSessionService is bound and repeats keepSession every 10 minutes while the server
 * answers "0". Other tests check that a saved live server is kept, a dead one falls back to the
 * domain test, and destroying the service cancels its pending call.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.application.mps.util.KeepSessionService;
import com.application.mps.util.Utility;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("mps", Context.MODE_PRIVATE);
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private ApiServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once the service connection has delivered the service.
        assertTrue(Host.runUntil(() -> activity.mKeepSessionService != null));
        return activity;
    }

    private boolean keepSessionScheduled() {
        // Treats a main-looper task more than 9 minutes away as the 10-minute keep-session repost;
        // a task posted with 600000 ms left passes the 540000 ms bound.
        return looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() > Duration.ofMinutes(9).toMillis();
    }

    @Test
    public void startChoosesTheFirstAnsweringDomainAndKeepsItsSession() throws Exception {
        server = ApiServer.serve("version=1.71");
        // With a stored session id the stub answers "0"; removing it later makes the stub answer
        // "1".
        preferences.edit().putString("mps_session_id", "S1").commit();
        MainActivity activity = start();

        assertEquals("1.71", Utility.getVersionInfo().getVersion());
        // mps1 and mps2 refuse the connection and mps3 answers, so mps3 is saved.
        assertEquals("http://mps3.example", Utility.getApiServer(app));
        // answered "0": posted again 10 minutes later
        assertTrue(Host.runUntil(this::keepSessionScheduled));
        // Advancing 10 minutes runs the reposted call, which is then scheduled again.
        looper.idleFor(Duration.ofMinutes(10));
        assertTrue(activity.mKeepSessionService.isKeepSession);
        assertTrue(Host.runUntil(this::keepSessionScheduled));
        // without a session the server answers "1": it stops
        preferences.edit().remove("mps_session_id").commit();
        looper.idleFor(Duration.ofMinutes(10));
        assertTrue(Host.runUntil(() -> !activity.mKeepSessionService.isKeepSession));
        // After a "1" answer no repost remains on the looper.
        assertFalse(keepSessionScheduled());
    }

    @Test
    public void aDestroyedServiceKeepsNoSession() {
        ServiceController<KeepSessionService> service = Robolectric.buildService(KeepSessionService.class).create();
        // A "0" result is fed directly, so the repost is scheduled without any server.
        service.get().onApiResult(true, "keep_session", "0");
        assertTrue(keepSessionScheduled());
        service.destroy();
        assertFalse(keepSessionScheduled());
    }

    @Test
    public void savedServerIsCheckedAndADeadOneFallsBackToTheDomainTest() throws Exception {
        server = ApiServer.serve();
        // api2.example is one of the stub's default addresses, so the saved server answers and is
        // kept.
        preferences.edit().putString("api_server", "http://api2.example").commit();
        start();
        assertEquals("http://api2.example", Utility.getApiServer(app));

        // Nothing listens on mps1.example, so the app falls back to the domain test, which ends on
        // mps3.
        preferences.edit().putString("api_server", "http://mps1.example").commit();
        start();
        assertEquals("http://mps3.example", Utility.getApiServer(app));
    }
}
