/*
 * Builds an ApiInfo for a GET or POST call and starts a new NetworkAsyncTask for it on AsyncTask's
 * thread pool executor, so requests can run in parallel instead of queueing on the serial default.
 * The variants differ in whether they send a body and whether they add version and session
 * headers, both read from the given Context. Results reach the callback passed to the constructor.
 */
package com.application.mps.util;

import android.content.Context;
import android.os.AsyncTask;

import com.application.mps.BuildConfig;
import com.application.mps.R;
import com.application.mps.object.ApiInfo;

import java.net.URL;

public class NetworkManager {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Every request started by this manager reports to this one callback.
     */
    private CustomCallBack mCustomCallBack;
    /**
     * Overwritten on each call; each started task keeps its own ApiInfo.
     */
    private ApiInfo mApiInfo;

    public NetworkManager(CustomCallBack customCallBack){
        mCustomCallBack = customCallBack;
    }

    public void getRestful(String apiName, URL urlRest) {
        // no data, version or session id
        mApiInfo = new ApiInfo(apiName, urlRest, "GET", false, null, null, "" , mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void getRestfulWithData(String apiName, URL urlRest, boolean isJsonData, String data) {
        // Sends a body with a GET request; no version or session headers.
        mApiInfo = new ApiInfo(apiName, urlRest, "GET", isJsonData, data, null, "", mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void getRestfulWithHeader(String apiName, URL urlRest, Context context) {
        // The version header is the build's version name followed by the R.string.a resource, and
        // the session id comes from Utility.
        String version = BuildConfig.VERSION_NAME + context.getResources().getString(R.string.a);
        String sessionId = Utility.getMpsSessionId(context);
        // null here for data
        mApiInfo = new ApiInfo(apiName, urlRest, "GET", false, null, version, sessionId ,mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestful(String apiName, URL urlRest) {
        // no data, version or session id
        mApiInfo = new ApiInfo(apiName, urlRest, "POST", false, null, null, "" ,mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithData(String apiName, URL urlRest, boolean isJsonData, String data) {
        mApiInfo = new ApiInfo(apiName, urlRest, "POST", isJsonData, data, null, "", mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithHeader(String apiName, URL urlRest, Context context) {
        String version = BuildConfig.VERSION_NAME + context.getResources().getString(R.string.a);
        String sessionId = Utility.getMpsSessionId(context);
        // null here for data
        mApiInfo = new ApiInfo(apiName, urlRest, "POST", false, null, version, sessionId ,mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    /**
     * The only variant that sends a body together with the version and session headers.
     */
    public void postRestfulWithDataHeader(String apiName, URL urlRest, boolean isJsonData, String data, Context context) {
        String version = BuildConfig.VERSION_NAME + context.getResources().getString(R.string.a);
        String sessionId = Utility.getMpsSessionId(context);
        mApiInfo = new ApiInfo(apiName, urlRest, "POST", isJsonData, data, version, sessionId, mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }
}
