/*
 * Shared holder that links the network layer to the code that uses results. ApiManager registers
 * itself here as the NetworkCallback and turns each ApiResult into a call on whatever ApiCallback
 * is set here at that moment. After removeApiCallback, ApiManager drops results without reporting
 * them.
 */
package com.application.mps.util;

import com.application.mps.object.ApiResult;

public class CustomCallBack {
    private NetworkCallback networkCallback;
    private ApiCallback apiCallback;

    public void setNetworkCallback(NetworkCallback networkCallback) {
        this.networkCallback = networkCallback;
    }

    public NetworkCallback getNetworkCallback() {
        return networkCallback;
    }

    public void setApiCallback(ApiCallback apiCallback) {
        this.apiCallback = apiCallback;
    }

    public ApiCallback getApiCallback() {
        return apiCallback;
    }

    public void removeApiCallback() {
        apiCallback = null;
    }

    public interface NetworkCallback {
        void onNetworkResult(ApiResult result);
    }

    public interface ApiCallback {
        /**
         * result holds a status code, an HTTP code or a server message as text, or an empty
         * string.
         */
        void onApiResult(boolean isSuccess, String apiName, String result);
    }

    public interface PushyCallback {
        void onPushyCallback(boolean isRegisterSuccess);
    }
}
