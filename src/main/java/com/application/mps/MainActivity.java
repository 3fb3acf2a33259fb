/*
 * Sets up the main screen: a movable floating button with a sub-button and overlay menu, a
 * connectivity receiver, and an ApiManager that requests the version as soon as the activity is
 * created. Results come back through onApiResult. The first successful "test_cache_domain" or
 * "keep_session" result binds KeepSessionService, and later results do not bind it again. The
 * button rests at half opacity, and setFabAlpha makes it opaque for three seconds. onDestroy
 * undoes each registration made in onCreate and by the binding.
 */
package com.application.mps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.application.mps.util.AndroidBug5497Workaround;
import com.application.mps.util.ApiManager;
import com.application.mps.util.CustomCallBack;
import com.application.mps.util.KeepSessionService;
import com.application.mps.util.MovableFloatingActionButton;
import com.application.mps.util.NetworkReceiver;

public class MainActivity extends Activity implements CustomCallBack.ApiCallback {
    /**
     * FAB_ALPHA is used both for the initial look and by the delayed fade; FAB_FADE_DELAY is in
     * milliseconds.
     */
    private static final float FAB_ALPHA = 0.5f;
    private static final int FAB_FADE_DELAY = 3000;

    /**
     * Public so tests can check whether the menu is open.
     */
    public View mFabLayout;
    private MovableFloatingActionButton mFab;
    private MovableFloatingActionButton mSubFab;
    private NetworkReceiver mNetworkReceiver;
    private CustomCallBack mCustomCallBack;
    private ApiManager mApiManager;
    /**
     * Set only while the service is connected, and null before that; StartTest waits on it
     * becoming non-null.
     */
    KeepSessionService mKeepSessionService;
    /**
     * Stores bindService's return value, so a bind that fails stays false and a later successful
     * result tries again.
     */
    private boolean isServiceBound;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A single shared Runnable, so removeCallbacks can cancel the fade that is already pending.
     */
    private final Runnable mFadeFab = new Runnable() {
        @Override
        public void run() {
            mFab.setAlpha(FAB_ALPHA);
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mKeepSessionService = ((KeepSessionService.KeepSessionBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mKeepSessionService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // KeyboardTest checks that after this call the content height follows the visible frame.
        AndroidBug5497Workaround.assistActivity(this);

        mFabLayout = findViewById(R.id.fab_layout);
        mFab = findViewById(R.id.fab);
        mSubFab = findViewById(R.id.sub_fab);
        // FabTest checks that the sub-button then follows the main button to its new edge.
        mFab.addSubFab(mSubFab);
        mFab.setAlpha(FAB_ALPHA);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the menu: if it is open, the sub-button and overlay are hidden;
                // otherwise both are shown.
                if (mFabLayout.isShown()) {
                    hideSubFab();
                } else {
                    mFabLayout.setVisibility(View.VISIBLE);
                    mSubFab.setVisibility(View.VISIBLE);
                }
            }
        });
        // A tap on the overlay outside the buttons closes the menu.
        mFabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSubFab();
            }
        });

        mNetworkReceiver = new NetworkReceiver(this);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mCustomCallBack = new CustomCallBack();
        // The callback is attached before ApiManager is built and getVersion is called, so the
        // first result already reaches onApiResult.
        mCustomCallBack.setApiCallback(this);
        mApiManager = new ApiManager(this, mCustomCallBack);
        mApiManager.getVersion(true);
    }

    public void hideSubFab() {
        // GONE rather than INVISIBLE, so isShown turns false and the next button tap opens the
        // menu again.
        mSubFab.setVisibility(View.GONE);
        mFabLayout.setVisibility(View.GONE);
    }

    public void setFabAlpha() {
        mFab.setAlpha(1f);
        // Cancelling before re-posting restarts the countdown instead of stacking fades: calls at
        // 0 s and 2 s leave a single fade at 5 s.
        mHandler.removeCallbacks(mFadeFab);
        mHandler.postDelayed(mFadeFab, FAB_FADE_DELAY);
    }

    @Override
    public void onApiResult(boolean isSuccess, String apiName, String result) {
        // a server has been chosen: keep its session
        if (isSuccess && (apiName.equals("test_cache_domain") || apiName.equals("keep_session")) && !isServiceBound) {
            isServiceBound = bindService(new Intent(this, KeepSessionService.class), mServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFab.resetPosition();
    }

    @Override
    protected void onDestroy() {
        // The session is stopped while the service reference is still held, before unbinding.
        if (mKeepSessionService != null) {
            mKeepSessionService.stopKeepSession();
        }
        if (isServiceBound) {
            unbindService(mServiceConnection);
        }
        unregisterReceiver(mNetworkReceiver);
        // Detaches this activity from the callback, so results that arrive after destruction do
        // not reach it.
        mCustomCallBack.removeApiCallback();
        // Drops a pending fade so it cannot run on the views of a destroyed activity.
        mHandler.removeCallbacks(mFadeFab);
        super.onDestroy();
    }
}
