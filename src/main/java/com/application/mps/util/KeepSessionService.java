/*
 * Bound service that keeps the server session alive by calling ApiManager.keepSession("") every
 * ten minutes. Binding sends the first request at once. Each successful reply whose result is
 * "200" or "0" schedules the next request through the Handler, while any other outcome ends the
 * loop and clears isKeepSession. The service owns its CustomCallBack and is set as its
 * ApiCallback; ApiManager's constructor makes the manager its NetworkCallback.
 */
package com.application.mps.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class KeepSessionService extends Service implements CustomCallBack.ApiCallback {
    private final String TAG = getClass().getSimpleName();
    /**
     * KEEP_SESSION is the message code; DELAY_TIME is 1000 × 60 × 10 = 600000 ms, ten minutes
     * between requests.
     */
    private final int KEEP_SESSION = 0, DELAY_TIME = 1000 * 60 * 10;

    private CustomCallBack mCustomCallBack;
    private KeepSessionBinder mKeepSessionBinder;
    private ApiManager mApiManager;

    /**
     * Set true each time the Handler sends a request; cleared by stopKeepSession or by any reply
     * that ends the loop.
     */
    public boolean isKeepSession;

    public KeepSessionService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind, so mApiManager exists by the time the first message is
        // handled.
        mCustomCallBack = new CustomCallBack();
        mCustomCallBack.setApiCallback(this);
        mApiManager = new ApiManager(this, mCustomCallBack);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each bind sends an immediate keep-session request and returns a new binder whose getService
     * gives the caller this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        keepSession();
        mKeepSessionBinder = new KeepSessionBinder();
        return mKeepSessionBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Removing the pending KEEP_SESSION messages stops any scheduled request before the
        // service goes away.
        stopKeepSession();
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case KEEP_SESSION:
                    isKeepSession = true;
                    mApiManager.keepSession("");
                    break;
            }
            return true;
        }
    });

    public class KeepSessionBinder extends Binder {
        public KeepSessionService getService() {
            return KeepSessionService.this;
        }
    }

    public void keepSession() {
        mHandler.sendEmptyMessage(KEEP_SESSION);
    }

    public void stopKeepSession() {
        isKeepSession = false;
        mHandler.removeMessages(KEEP_SESSION);
    }

    /**
     * Only "keep_session" results are handled. A redirect reports "301" or "302", and a reply with
     * a "status" field reports an empty string, so both end the loop just as a failure does.
     */
    @Override
    public void onApiResult(boolean isSuccess, String apiName, String result) {
        switch (apiName) {
            case "keep_session":
                if (isSuccess) {
                    if (result.equals("200") || result.equals("0")) {
                        mHandler.sendEmptyMessageDelayed(KEEP_SESSION, DELAY_TIME);
                    } else {
                        isKeepSession = false;
                    }
                } else {
                    isKeepSession = false;
                }
                break;
        }
    }
}
