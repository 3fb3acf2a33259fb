package com.application.mps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.application.mps.util.CustomCallBack;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;

/** What the tests and the launcher share: the stand-in server and the main looper run until a result. */
class Host {

    /** Starts the stand-in API server with its defaults overridden by key=value settings. */
    static ApiServer server(String... settings) throws Exception {
        Properties overrides = new Properties();
        for (String setting : settings) {
            String[] pair = setting.split("=", 2);
            overrides.setProperty(pair[0], pair[1]);
        }
        return new ApiServer(overrides).start();
    }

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
    }
}
