/*
 * Builds VersionInfo from a version answer and stores it through Utility.setVersionInfo. It copies
 * the domains array into a list in its original order and reads force, version and downloadAppUrl
 * as strings from the android object. A missing key throws JSONException, and then nothing is
 * stored.
 */
package com.application.mps.util;

import com.application.mps.object.VersionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static void setVersionData(JSONObject android, JSONArray domains) throws JSONException {
        List<String> domainsList = new ArrayList<>();
        for (int i = 0; i < domains.length(); i++) {
            domainsList.add(domains.getString(i));
        }
        Utility.setVersionInfo(new VersionInfo(android.getString("force"), android.getString("version"), android.getString("downloadAppUrl"), domainsList));
    }
}
