/*
 * Builds and sends the app's JSON API requests and turns the replies into ApiCallback results.
 * Each request method joins a server base, the "/mobile/api" prefix and an endpoint, then posts
 * through NetworkManager under an api-name tag. The constructor registers this object as the
 * NetworkCallback on the shared CustomCallBack, and onNetworkResult switches on that tag. The
 * isLoginAgain and isCreate fields carry state from a request to its result. They drive a single
 * retry of the version check against the second server and, after a successful check, a server
 * test.
 */
package com.application.mps.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.application.mps.BuildConfig;
import com.application.mps.R;
import com.application.mps.object.ApiResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager implements CustomCallBack.NetworkCallback {
    private final String TAG = getClass().getSimpleName();
    private final String API_URL_PATH = "/mobile/api";
    private final String GET_VERSION = "/getVersion";
    private final String KEEP_SESSION = "/keepSession";
    private final String GET_QUICK_LOGIN_TOKEN = "/getQuickLoginToken";
    private final String QUICK_LOGIN = "/quickLogin";
    private final String GOOGLE_LOGIN = "/googleLogin";
    private final String FACEBOOK_LOGIN = "/facebookLogin";

    private Context mContext;
    private Handler mHandler;
    private CustomCallBack mCustomCallBack;
    private NetworkManager mNetworkManager;
    /**
     * isLoginAgain marks that the version check failed once and is being retried on API_SERVER_2;
     * a later get_version, keep_session or test_cache_domain success clears it. isCreate keeps
     * getVersion's argument, so the retry and the result handler use the same value.
     */
    private boolean isLoginAgain = false, isSendLogAgain = false, isCreate = false;

    /**
     * Registering this object as the NetworkCallback replaces any NetworkCallback set before, so
     * the given CustomCallBack feeds only this manager; results go on to its ApiCallback.
     */
    public ApiManager(Context context, CustomCallBack customCallBack) {
        mContext = context;
        mCustomCallBack = customCallBack;
        mCustomCallBack.setNetworkCallback(this);
        mNetworkManager = new NetworkManager(mCustomCallBack);
    }

    public void getVersion(boolean isCreate) {
        this.isCreate = isCreate;
        String urlPath, data;
        try {
            // fall back to the second server after a failed attempt
            if (isLoginAgain) {
                urlPath = BuildConfig.API_SERVER_2;
            } else {
                urlPath = BuildConfig.API_SERVER_1;
            }
            urlPath += API_URL_PATH + GET_VERSION;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brand", BuildConfig.BRAND_NAME);
            jsonObject.put("version", BuildConfig.VERSION_NAME + mContext.getResources().getString(R.string.a));

            data = jsonObject.toString();

            URL getVersionUrl = new URL(urlPath);

            mNetworkManager.postRestfulWithDataHeader("get_version", getVersionUrl, true, data, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes the cached server with the same keepSession endpoint as keepSession(""), but under
     * its own tag, so a failed reply starts a full server test in onNetworkResult instead of being
     * counted.
     */
    public void testCacheDomain() {
        String domain, urlPath;
        try {
            domain = Utility.getApiServer(mContext);

            urlPath = domain + API_URL_PATH + KEEP_SESSION;
            URL keepSessionUrl = new URL(urlPath);

            mNetworkManager.postRestfulWithHeader("test_cache_domain", keepSessionUrl, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void keepSession(String server) {
        String domain, urlPath;
        try {
            if (server.equals("")) {
                domain = Utility.getApiServer(mContext);

                urlPath = domain + API_URL_PATH + KEEP_SESSION;
            } else {
                urlPath = server + API_URL_PATH + KEEP_SESSION;
            }

            URL keepSessionUrl = new URL(urlPath);

            mNetworkManager.postRestfulWithHeader("keep_session", keepSessionUrl, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success onNetworkResult stores the reply's "token" field through Utility.setQuickToken.
     */
    public void getQuickLoginToken() {
        String domain, urlPath, data;
        try {
            domain = Utility.getApiServer(mContext);

            urlPath = domain + API_URL_PATH + GET_QUICK_LOGIN_TOKEN;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("loginName", Utility.getLoginName(mContext));
            jsonObject.put("brand", BuildConfig.BRAND_NAME);

            data = jsonObject.toString();

            URL getQuickTokenUrl = new URL(urlPath);

            mNetworkManager.postRestfulWithDataHeader("get_quick_login_token", getQuickTokenUrl, true, data, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void quickLogin() {
        String domain, urlPath, data;
        try {
            domain = Utility.getApiServer(mContext);

            urlPath = domain + API_URL_PATH + QUICK_LOGIN;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("loginName", Utility.getLoginName(mContext));
            jsonObject.put("brand", BuildConfig.BRAND_NAME);
            jsonObject.put("lang", Utility.getLanguage(mContext));

            // The token sent is the SHA1 hash, made by Utility.hashToString, of the stored
            // quick-login token followed by the session key, not the raw token.
            String hash = Utility.hashToString("SHA1", Utility.getQuickLoginToken(mContext) + Utility.getSessionKey());
            jsonObject.put("token", hash);

            data = jsonObject.toString();

            URL quickLoginUrl = new URL(urlPath);

            mNetworkManager.postRestfulWithDataHeader("quick_login", quickLoginUrl, true, data, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "google" and "facebook" choose an endpoint; any other platform leaves the suffix empty,
     * so the post goes to domain + "/mobile/api" alone. The provider token and the params object
     * travel together in one JSON body.
     */
    public void sendPlatformToken(String platform, String token, JSONObject params) {
        String domain, urlPath, data;
        try {
            domain = Utility.getApiServer(mContext);

            switch (platform) {
                case "google":
                    urlPath = GOOGLE_LOGIN;
                    break;
                case "facebook":
                    urlPath = FACEBOOK_LOGIN;
                    break;
                default:
                    urlPath = "";
                    break;
            }

            urlPath = domain + API_URL_PATH + urlPath;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("params", params);

            data = jsonObject.toString();

            URL sendTokenUrl = new URL(urlPath);

            mNetworkManager.postRestfulWithDataHeader("send_platform_token", sendTokenUrl, true, data, mContext);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call reports at most once to the ApiCallback. It reports nothing when no ApiCallback is
     * set, when a 200 reply has no JSON body, when a redirect belongs to an api other than
     * keep_session or test_cache_domain, or when reading the body throws JSONException. A
     * get_version failure is reported only after the retry on the second server has also failed.
     */
    @Override
    public void onNetworkResult(ApiResult result) {
        CustomCallBack.ApiCallback apiCallback = mCustomCallBack.getApiCallback();
        if (apiCallback != null) {
            int responseCode = result.getResponseCode();
            String apiName = result.getApiName();
            JSONObject jsonData = result.getJsonObj();

            String msg, status;

            try {
                switch (responseCode) {
                    case 200:
                        if (jsonData != null) {
                            // A body with a "status" field is judged by that field, which must be
                            // the string "200"; a body without it is treated as a success for any
                            // api.
                            if (jsonData.has("status")) {
                                status = jsonData.getString("status");
                                if (status.equals("200")) {
                                    switch (apiName) {
                                        case "get_version":
                                            JSONObject jsonObject = jsonData.getJSONObject("android");
                                            JSONArray jsonArray = jsonData.getJSONArray("domains");

                                            // A reply missing the "android" object or the
                                            // "domains" array throws JSONException, so nothing is
                                            // stored and nothing is reported.
                                            JsonParser.setVersionData(jsonObject, jsonArray);

                                            // A check started with isCreate true goes on to pick a
                                            // server: with no cached server the domain list is
                                            // tested; otherwise the cached server is probed first.
                                            if (isCreate) {
                                                if (Utility.getApiServer(mContext).equals("")) {
                                                    Utility.testApiServer(this, true);
                                                } else {
                                                    testCacheDomain();
                                                }
                                            }

                                            if (isLoginAgain) {
                                                isLoginAgain = false;
                                            }
                                            break;
                                        case "get_quick_login_token":
                                            String quickToken = jsonData.getString("token");
                                            Utility.setQuickToken(quickToken);
                                            break;
                                        case "quick_login":
                                            break;
                                        case "send_platform_token":
                                            break;
                                    }
                                    apiCallback.onApiResult(true, apiName, "");
                                } else {
                                    // A failing status gives get_version the same single retry as
                                    // an HTTP error does further down; quick_login also shows the
                                    // server's "error" text in a long toast before reporting.
                                    switch (apiName) {
                                        case "get_version":
                                            if (isLoginAgain) {
                                                isLoginAgain = false;
                                                apiCallback.onApiResult(false, apiName, status);
                                            } else {
                                                isLoginAgain = true;
                                                isSendLogAgain = true;
                                                getVersion(isCreate);
                                            }
                                            break;

                                        case "quick_login":

                                            msg = jsonData.getString("error");

                                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

                                            apiCallback.onApiResult(false, apiName, status);

                                            break;
                                        default:
                                            apiCallback.onApiResult(false, apiName, status);
                                            break;
                                    }
                                }
                            } else {
                                msg = "";

                                switch (apiName) {
                                    case "test_cache_domain":
                                    case "keep_session":
                                        // mApiNumber counts keep-session replies, successes
                                        // included; failed rounds compare it with the number of
                                        // domains.
                                        Utility.mApiNumber++;

                                        if (isLoginAgain) {
                                            isLoginAgain = false;
                                        }

                                        if (jsonData.has("result")) {
                                            msg = jsonData.getString("result");
                                        }

                                        // While a server test is running, the domain that answered
                                        // becomes the cached api server.
                                        if (Utility.getTestApiState()) {
                                            Utility.setApiServer(mContext, result.getDomain());
                                        }
                                        break;
                                }
                                // The message is the "result" field, or empty when that field is
                                // absent; KeepSessionService schedules the next request only for
                                // "200" or "0".
                                apiCallback.onApiResult(true, apiName, msg);
                            }
                        }
                        break;
                    // A redirect counts as a live server for keep_session and test_cache_domain
                    // and is reported with the code as text, e.g. "302"; redirects for other apis
                    // produce no callback.
                    case 301:
                    case 302:
                        switch (apiName) {
                            case "test_cache_domain":
                            case "keep_session":
                                Utility.mApiNumber++;

                                if (isLoginAgain) {
                                    isLoginAgain = false;
                                }

                                if (Utility.getTestApiState()) {
                                    Utility.setApiServer(mContext, result.getDomain());
                                }
                                apiCallback.onApiResult(true, apiName, String.valueOf(responseCode));
                                break;
                        }
                        break;
                    default:
                        switch (apiName) {
                            case "get_version":
                                if (isLoginAgain) {
                                    isLoginAgain = false;
                                    apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                                } else {
                                    isLoginAgain = true;
                                    isSendLogAgain = true;
                                    getVersion(isCreate);
                                }
                                // The return skips the generic failure report below, so a
                                // get_version that is retrying produces no callback until the
                                // second reply arrives.
                                return;

                            case "test_cache_domain":
                                // A failed probe of the cached server falls back to testing the
                                // domain list.
                                Utility.testApiServer(this, true);
                                break;
                            case "keep_session":
                                Utility.mApiNumber++;
                                int apiNumber = Utility.mApiNumber;
                                // Worked trace with 9 domains: runCount is 3. While mRunIndex is
                                // at most 3, nothing happens until apiNumber reaches 3 ×
                                // mRunIndex. At that point testApiServer(this, false) starts the
                                // next round, unless all 9 replies have been counted, in which
                                // case the maintenance toast is shown. Past the last round, the
                                // toast appears once the count reaches the list size.
                                List<String> domainsList = Utility.getVersionInfo().getDomainsList();
                                // domains are tested in rounds of three
                                int runCount = (int) Math.ceil(domainsList.size() / 3);
                                if (Utility.getTestApiState()) {
                                    if (Utility.mRunIndex <= runCount) {
                                        if (apiNumber >= 3 * Utility.mRunIndex) {
                                            if (apiNumber == domainsList.size()) {
                                                Toast.makeText(mContext, mContext.getResources().getString(R.string.server_maintenance), Toast.LENGTH_SHORT).show();
                                            } else {
                                                Utility.testApiServer(this, false);
                                            }
                                        }
                                    } else {
                                        if (apiNumber >= domainsList.size()) {
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.server_maintenance), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                break;
                        }
                        // Every non-redirect HTTP failure other than get_version reaches here and
                        // is reported with the numeric code as text, even when a new test round
                        // has just been started.
                        apiCallback.onApiResult(false, apiName, String.valueOf(responseCode));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }
}
