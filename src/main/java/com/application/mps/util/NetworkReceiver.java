/*
 * Shows a short toast when a connectivity change is broadcast: one message when neither mobile nor
 * Wi-Fi is connected, otherwise one toast for each connected type.
 */
package com.application.mps.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.application.mps.MainActivity;
import com.application.mps.R;

public class NetworkReceiver extends BroadcastReceiver {

    private MainActivity mMainActivity;

    public NetworkReceiver(Activity activity){
        // The activity must be a MainActivity, or this cast throws when the receiver is created.
        mMainActivity = (MainActivity)activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // isInitialStickyBroadcast filters out the sticky broadcast delivered at registration, so
        // registering alone shows no toast.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && !isInitialStickyBroadcast()) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobileInfo   = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo     = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // a network type the device lacks is reported as null
            boolean mobileConnected = mobileInfo != null && mobileInfo.isConnected();
            boolean wifiConnected = wifiInfo != null && wifiInfo.isConnected();

            if (!mobileConnected && !wifiConnected) {
                showToast(context, context.getResources().getString(R.string.network_disconnected));
            }else {
                // With both types connected, two toasts are shown in turn, mobile first.
                if (mobileConnected) {
                    showToast(context, context.getResources().getString(R.string.mobile_connected));
                }
                if (wifiConnected) {
                    showToast(context, context.getResources().getString(R.string.wifi_connected));
                }
            }
        }
    }

    private void showToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
