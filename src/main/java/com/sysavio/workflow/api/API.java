package com.sysavio.workflow.api;

/**
 * Client of the REST interface of the workflow server. Each method gives a request to configure
 * through its query() and run with execute().
 * <pre>
 * Resources resources = new API.Builder().build().resources();
 * resources.query().name("operator");
 * ResourceListResponse response = resources.execute();
 * </pre>
 */
public class API {

    /** System property holding the base URL of the workflow server's REST interface. */
    public static final String URL_PROPERTY = "com.sysavio.workflow.api.url";
    public static final String DEFAULT_URL = "http://app:7070/workflow";

    private final String baseUrl;
    private final int timeout;

    private API(String baseUrl, int timeout) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        this.timeout = timeout;
    }

    public Processes processes() {
        return new Processes(this);
    }

    public Tasks tasks() {
        return new Tasks(this);
    }

    public Resources resources() {
        return new Resources(this);
    }

    public ResourceGroups resourceGroups() {
        return new ResourceGroups(this);
    }

    public Activities activities() {
        return new Activities(this);
    }

    public Statistics statistics() {
        return new Statistics(this);
    }

    public Templates templates() {
        return new Templates(this);
    }

    String getBaseUrl() {
        return baseUrl;
    }

    int getTimeout() {
        return timeout;
    }

    /**
     * Builds the client; the base URL is the system property {@value #URL_PROPERTY}, by default
     * {@value #DEFAULT_URL}.
     */
    public static class Builder {

        private String baseUrl = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        private int timeout = 30000;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /** Connect and read timeout in milliseconds. */
        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public API build() {
            return new API(baseUrl, timeout);
        }
    }
}
