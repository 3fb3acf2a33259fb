/*
 * Checks that MainActivity's connectivity receiver shows the right toast for three states: neither
 * network, mobile only and wifi only. Each case sets both network infos on the shadow
 * ConnectivityManager and broadcasts CONNECTIVITY_ACTION. It then idles the main looper before
 * reading the latest toast.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    private static NetworkInfo info(int type, boolean connected) {
        // Builds a NetworkInfo whose detailed state and state are both connected or both
        // disconnected, with subtype 0 and marked available.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void connectivityChangesShowTheirToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Each row holds the mobile-connected flag, the wifi-connected flag and the expected
        // string resource.
        int[][] cases = {{0, 0, R.string.network_disconnected}, {1, 0, R.string.mobile_connected}, {0, 1, R.string.wifi_connected}};
        for (int[] change : cases) {
            connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, change[0] == 1));
            connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, change[1] == 1));
            // Sent through the activity, so the receiver registered in onCreate receives it.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(change[2]), ShadowToast.getTextOfLatestToast());
        }
    }
}
