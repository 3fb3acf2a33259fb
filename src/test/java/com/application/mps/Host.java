package com.application.mps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.application.mps.util.ApiManager;
import com.application.mps.util.CustomCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the tests and the launcher share: the main looper run until a result, and a callback that keeps results. */
class Host {

    /** Runs the main looper, as the app's HTTP answers arrive, until done (at most 15 s). */
    static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return true;
    }

    /** An ApiCallback that keeps each result as "apiName:isSuccess:result". */
    static class Results implements CustomCallBack.ApiCallback {
        final List<String> list = new CopyOnWriteArrayList<>();

        @Override
        public void onApiResult(boolean isSuccess, String apiName, String result) {
            list.add(apiName + ":" + isSuccess + ":" + result);
        }

        /** An ApiManager joined as the app joins it, reporting here. */
        ApiManager apiManager(Context context) {
            CustomCallBack customCallBack = new CustomCallBack();
            customCallBack.setApiCallback(this);
            return new ApiManager(context, customCallBack);
        }
    }
}
