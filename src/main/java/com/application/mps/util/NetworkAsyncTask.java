/*
 * Runs one HTTP request on a background thread and hands the outcome to a callback on the UI
 * thread. doInBackground reads the first ApiInfo, keeps its callback and calls execJsonData, which
 * opens the connection, sets timeouts by API name, adds headers, writes any body, and parses the
 * response as a JSON object only on HTTP 200. Status, message, headers, exception and JSON are
 * gathered in instance fields, which handleException overwrites when anything throws, and returned
 * as an ApiResult. onPostExecute hands that result to the callback's network listener.
 */
package com.application.mps.util;

import android.os.AsyncTask;

import com.application.mps.BuildConfig;
import com.application.mps.object.ApiInfo;
import com.application.mps.object.ApiResult;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class NetworkAsyncTask extends AsyncTask<ApiInfo, Integer, ApiResult> {

    /**
     * Shared between execJsonData and handleException; a null exception in the result means the
     * request completed.
     */
    private Exception mException;
    private final String TAG = this.getClass().getSimpleName();
    private CustomCallBack mCustomCallBack;
    private int mResponseCode;
    private String mResponseMsg;
    private JSONObject mJsonObj;
    private Map<String, List<String>> mHeaderMap;

    @Override
    protected ApiResult doInBackground(ApiInfo... apiInfo) {
        // Only the first ApiInfo is used, so one task serves one request.
        mCustomCallBack = apiInfo[0].getCustomCallBack();
        return execJsonData(apiInfo[0].getApiName(), apiInfo[0].getUrl(), apiInfo[0].getMethod(), apiInfo[0].isJsonData(), apiInfo[0].getData(), apiInfo[0].getVersion(), apiInfo[0].getSessionId());
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        // Runs on the UI thread after doInBackground returns, so the listener may touch views.
        mCustomCallBack.getNetworkCallback().onNetworkResult(apiResult);
    }

    /**
     * Blocks until the request ends; the task calls it from doInBackground, off the UI thread.
     */
    public ApiResult execJsonData(String apiName, URL url, String method, boolean isJsonData, String data, String version, String sessionId) {
        String callUrl = "";
        String response = "";
        HttpURLConnection urlConnection = null;
        disableConnectionReuseIfNecessary();
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            if(apiName.equals("test_cache_domain")) {
                // test cache domain, set shorter timeout 1s
                urlConnection.setReadTimeout(1000);
                urlConnection.setConnectTimeout(1000);
            }else if(apiName.equals("keep_session")){
                // keep session, set timeout 3s
                urlConnection.setReadTimeout(3000);
                urlConnection.setConnectTimeout(3000);
            }else {
                // for formal api process, set custom timeout value 5s
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
            }
            urlConnection.setRequestMethod(method);
            if(isJsonData) {
                urlConnection.setRequestProperty("Content-Type", "application/json");
            }
            // A non-null version adds both the platform's http agent string and a Version header.
            if(version != null){
                urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
                urlConnection.setRequestProperty("Version", version);
            }
            // sessionId must not be null; an empty string means no session, otherwise the id is
            // sent in the cookie and again as its own header.
            if(!sessionId.equals("")) {
                urlConnection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId + "; App-Name=Android-vsports-" + BuildConfig.VERSION_NAME);
                urlConnection.setRequestProperty("JSESSIONID", sessionId);
            }
            // The body is written before connect; setDoOutput must come first or getOutputStream
            // throws.
            if(data != null) {
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                os.write(data.getBytes("UTF-8"));
                os.flush();
                os.close();
            }
            urlConnection.connect();
            
            mResponseCode = urlConnection.getResponseCode();
            mResponseMsg = urlConnection.getResponseMessage();
            mHeaderMap = urlConnection.getHeaderFields();
            mException = null;
            // Any other status, even another 2xx, keeps code and message but leaves the JSON null;
            // the body's lines are joined without separators.
            if (mResponseCode == HttpURLConnection.HTTP_OK) {
                Scanner scanner = new Scanner(urlConnection.getInputStream());
                while (scanner.hasNextLine()) {
                    response += scanner.nextLine();
                }
                // A body that is not a JSON object throws here and is reported through
                // handleException as code 999.
                mJsonObj = new JSONObject(response);
            } else {
                mJsonObj = null;
            }
        } catch (final Exception e) {
            handleException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Built in finally so the result names the server even on failure: protocol and host,
            // plus a port only when the URL names one, since getPort returns -1 otherwise.
            callUrl = url.getProtocol() + "://" + url.getHost();
            int port = url.getPort();
            if(port != -1){
                callUrl += ":" + port;
            }
        }
        return new ApiResult(mResponseCode, mResponseMsg , mHeaderMap, mException, mJsonObj, apiName, callUrl);
    }

    private void disableConnectionReuseIfNecessary() {
    }

    /**
     * Maps the exception type to a response code and message. ConnectException is a subclass of
     * SocketException, so it must be tested before it to get 996 rather than 997.
     */
    private void handleException (Exception e){
        e.printStackTrace();
        if(e instanceof SocketTimeoutException) {
            mResponseCode = 995;
            mResponseMsg = "SocketTimeoutException";
        }else if(e instanceof ConnectException) {
            mResponseCode = 996;
            mResponseMsg = "ConnectException";
        }else if(e instanceof SocketException) {
            mResponseCode = 997;
            mResponseMsg = "SocketException";
        }else if(e instanceof UnknownHostException) {
            mResponseCode = 998;
            mResponseMsg = "UnknownHostException";
        }else {
            mResponseCode = 999;
            mResponseMsg = "Exception";
        }
        mException = e;
        mJsonObj = null;
    }
}
