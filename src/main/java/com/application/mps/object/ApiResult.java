/*
 * Value object for one finished HTTP call: response code and message, response headers, any
 * exception raised, the body parsed as a JSONObject, the api-name tag of the request and a domain
 * string. ApiManager.onNetworkResult switches on the code and the tag, reads the JSON body, and
 * uses the domain to record which server answered.
 */
package com.application.mps.object;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiResult {
    private int responseCode;
    private String responseMsg;
    private Map<String, List<String>> headerMap;
    private Exception exception;
    /**
     * May be null; for a 200 response with no JSON body ApiManager reports nothing at all.
     */
    private JSONObject jsonObj;
    /**
     * Must match the tags ApiManager switches on, such as "get_version" or "keep_session"; any
     * other tag gets only the generic handling.
     */
    private String apiName;
    /**
     * Saved as the cached api server when a server test is running and this call got a usable
     * reply.
     */
    private String domain;

    public ApiResult(int responseCode, String responseMsg, Map<String, List<String>> headerMap, Exception exception, JSONObject jsonObj, String apiName, String domain) {
        this.responseCode = responseCode;
        this.responseMsg = responseMsg;
        this.headerMap = headerMap;
        this.exception = exception;
        this.jsonObj = jsonObj;
        this.apiName = apiName;
        this.domain = domain;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Map<String, List<String>> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(Map<String, List<String>> headerMap) {
        this.headerMap = headerMap;
    }

    public JSONObject getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(JSONObject jsonObj) {
        this.jsonObj = jsonObj;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }


}
