/*
 * Holds the data from a version check: a force flag kept as a string, a version, an app download
 * URL and a list of server domains. ApiManager compares its count of keep-session replies with the
 * size of the domain list to decide when a round of server tests is over.
 */
package com.application.mps.object;

import java.util.List;

public class VersionInfo {
    private String force;
    private String version;
    private String downloadAppUrl;
    /**
     * The list passed to the constructor is stored as is, so later changes made by its owner show
     * up here.
     */
    private List<String> domainsList;

    public VersionInfo(String force, String version, String downloadAppUrl, List<String> domainList) {
        this.force = force;
        this.version = version;
        this.downloadAppUrl = downloadAppUrl;
        this.domainsList = domainList;
    }

    public List<String> getDomainsList() {
        return domainsList;
    }

    public void setDomainsList(List<String> domainsList) {
        this.domainsList = domainsList;
    }

    public String getDownloadAppUrl() {
        return downloadAppUrl;
    }

    public void setDownloadAppUrl(String downloadAppUrl) {
        this.downloadAppUrl = downloadAppUrl;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
