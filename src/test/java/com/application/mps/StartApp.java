package com.application.mps;

import com.application.mps.object.VersionInfo;
import com.application.mps.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

/**
 * The app's start (README): the stand-in API server from stubs/, then MainActivity under Robolectric,
 * the Android host here, run until the server choice has finished; prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.serve();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.runUntil(() -> activity.mKeepSessionService != null || ShadowToast.shownToastCount() > 0);
            VersionInfo info = Utility.getVersionInfo();
            System.out.println("Version info received: " + (info == null ? "none"
                    : "version " + info.getVersion() + ", domains " + info.getDomainsList()));
            System.out.println("API server chosen: " + Utility.getApiServer(activity));
            System.out.println("Toasts shown: " + ShadowToast.shownToastCount()
                    + (ShadowToast.shownToastCount() > 0 ? ", the last: " + ShadowToast.getTextOfLatestToast() : ""));
            System.out.println("KeepSessionService bound: " + (activity.mKeepSessionService != null));
        } finally {
            server.stop();
        }
    }
}
