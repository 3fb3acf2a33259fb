/*
 * Plain holder for the description of one API request: an api-name tag, the target URL, the HTTP
 * method, whether the body is JSON, the body string, a version, a session id and the
 * CustomCallBack to report through. The constructor fills every field, and each field has its own
 * getter and setter, so an instance can be changed field by field after it is built.
 */
package com.application.mps.object;

import com.application.mps.util.CustomCallBack;

import java.net.URL;

public class ApiInfo {
    private String apiName;
    private URL url;
    private String method;
    /**
     * Read through isJsonData() and written through setIsJsonData, unlike the plain get/set pairs
     * of the other fields.
     */
    private boolean isJsonData;
    private String data;
    private String version;
    private String sessionId;
    /**
     * Stored by reference, so the holder and whoever built it share the same callback object.
     */
    private CustomCallBack customCallBack;

    public ApiInfo(String apiName, URL url, String method, boolean isJsonData, String data, String version, String sessionId, CustomCallBack customCallBack) {
        this.apiName = apiName;
        this.url = url;
        this.method = method;
        this.isJsonData = isJsonData;
        this.data = data;
        this.version = version;
        this.sessionId = sessionId;
        this.customCallBack = customCallBack;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public boolean isJsonData() {
        return isJsonData;
    }

    public void setIsJsonData(boolean jsonData) {
        isJsonData = jsonData;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public CustomCallBack getCustomCallBack() {
        return customCallBack;
    }

    public void setCustomCallBack(CustomCallBack customCallBack) {
        this.customCallBack = customCallBack;
    }
}
