/*
 * Keeps the app's shared state in static fields and in the private preferences file "mps". The
 * chosen API server, login name and session id persist there. Version info, the quick token and
 * the progress of the server test live only in memory. testApiServer issues keepSession calls to
 * the domains in rounds of three, and setApiServer ends the test by clearing its flag.
 * hashToString renders a digest as lowercase hex.
 */
package com.application.mps.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.application.mps.object.VersionInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Utility {
    private static final String PREFERENCES = "mps";
    private static final String API_SERVER = "api_server";
    private static final String LOGIN_NAME = "login_name";
    private static final String MPS_SESSION_ID = "mps_session_id";
    private static final String SESSION_KEY = "mps-quick-login";

    // domains answered in the current server test, and its round (three domains a round)
    public static int mApiNumber = 0;
    /**
     * Starts at 1 because round r covers list indices 3(r-1) up to, but not including, 3r.
     */
    public static int mRunIndex = 1;

    /**
     * True only between a new test and the first setApiServer; read through getTestApiState.
     */
    private static boolean isTestApi = false;
    private static VersionInfo mVersionInfo;
    private static String mQuickToken = "";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Gives an empty string when no server has been saved.
     */
    public static String getApiServer(Context context) {
        return getPreferences(context).getString(API_SERVER, "");
    }

    public static void setApiServer(Context context, String server) {
        // the first domain that answers ends the test
        isTestApi = false;
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getApiServer already sees the new value.
        getPreferences(context).edit().putString(API_SERVER, server).apply();
    }

    /**
     * Needs setVersionInfo first, or getDomainsList throws NullPointerException. With 4 domains,
     * round 1 calls indices 0 to 2, round 2 calls only index 3 (end is min(6, 4)), and round 3
     * starts at 6 with end 4, so it calls nothing. An empty list calls nothing.
     */
    public static void testApiServer(ApiManager apiManager, boolean isNewTest) {
        if (isNewTest) {
            mApiNumber = 0;
            mRunIndex = 1;
            isTestApi = true;
        } else {
            mRunIndex++;
        }
        List<String> domainsList = mVersionInfo.getDomainsList();
        int end = Math.min(3 * mRunIndex, domainsList.size());
        for (int i = 3 * (mRunIndex - 1); i < end; i++) {
            apiManager.keepSession(domainsList.get(i));
        }
    }

    public static boolean getTestApiState() {
        return isTestApi;
    }

    public static VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    public static void setVersionInfo(VersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }

    public static void setQuickToken(String quickToken) {
        mQuickToken = quickToken;
    }

    public static String getQuickLoginToken(Context context) {
        // Returns the in-memory token set by setQuickToken, which is empty until then and is not
        // persisted.
        return mQuickToken;
    }

    public static String getLoginName(Context context) {
        return getPreferences(context).getString(LOGIN_NAME, "");
    }

    public static String getMpsSessionId(Context context) {
        return getPreferences(context).getString(MPS_SESSION_ID, "");
    }

    public static String getLanguage(Context context) {
        // The language code of the first, highest-priority locale in the configuration.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getSessionKey() {
        return SESSION_KEY;
    }

    public static String hashToString(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints each byte as two lowercase digits and treats a Byte as unsigned, so
                // -1 gives "ff"; SHA-1 therefore yields 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as IllegalArgumentException wrapping
            // NoSuchAlgorithmException.
            throw new IllegalArgumentException(e);
        }
    }
}
