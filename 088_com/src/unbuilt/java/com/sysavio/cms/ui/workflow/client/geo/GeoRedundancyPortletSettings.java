/*
 * Holds the values behind geo status checks: database and search host coordinates, SQL query text,
 * alias and override strings, and warn/fail thresholds in seconds for three groups. It travels
 * inside GeoRedundancyPortletData, and the portlet reads the general and "Es" thresholds to quote
 * them in its delayed and failed tooltips. Every threshold pair defaults to 2 seconds for warn and
 * 4 for fail, and both queries have default text. A settings object with nothing set therefore
 * still yields numbers and queries.
 */
package com.sysavio.cms.ui.workflow.client.geo;

import com.google.gwt.user.client.rpc.IsSerializable;

public class GeoRedundancyPortletSettings implements IsSerializable {
    /**
     * transient fields are skipped by GWT RPC serialization, so these three arrive on the client
     * as null.
     */
    private transient String masterIp;
    private transient String databaseUser;
    private transient String databasePass;
    /**
     * No defaults: the name is null and the port 0 until set.
     */
    private String databaseName;
    private int databasePort;
    
    private String elasticSearchHost;
    private int elasticSearchPort;
    
    /**
     * Used for nodes whose lower-cased name lacks "elastic"; delayed messages cite warn, failed
     * messages cite fail.
     */
    private int thresholdSecondsWarn = 2;
    private int thresholdSecondsFail = 4;
    
    /**
     * Chosen when the lower-cased node name contains "elastic".
     */
    private int thresholdSecondsWarnEs = 2;
    private int thresholdSecondsFailEs = 4;
    
    private int thresholdSecondsWarnApp = 2;
    private int thresholdSecondsFailApp = 4;
    
    
    /**
     * The default query lists client addresses from PostgreSQL's pg_stat_replication view;
     * setSlaveIpQuery replaces it.
     */
    private String slaveIpQuery = "select client_addr from pg_stat_replication;";
    /**
     * The default query returns the time since the last replayed transaction as a column named ts.
     */
    private String lagQuery = "select now()-pg_last_xact_replay_timestamp() as ts;";
    
    /**
     * Both stay null until set; nothing in this class parses them.
     */
    private String ipAliasList;
    private String databaseOverride;
    
    
    /**
     * Keeps every declared default; GWT RPC needs a no-argument constructor to rebuild the object.
     */
    public GeoRedundancyPortletSettings() {

    }

    public String getDatabaseOverride() {
        return databaseOverride;
    }

    public void setDatabaseOverride(String databaseOverride) {
        this.databaseOverride = databaseOverride;
    }

    public String getIpAliasList() {
        return ipAliasList;
    }

    public void setIpAliasList(String ipAliasList) {
        this.ipAliasList = ipAliasList;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public int getDatabasePort() {
        return databasePort;
    }

    public void setDatabasePort(int databasePort) {
        this.databasePort = databasePort;
    }

    public String getMasterIp() {
        return masterIp;
    }

    public void setMasterIp(String masterIp) {
        this.masterIp = masterIp;
    }

    public String getDatabaseUser() {
        return databaseUser;
    }

    public void setDatabaseUser(String databaseUser) {
        this.databaseUser = databaseUser;
    }

    public String getDatabasePass() {
        return databasePass;
    }

    public void setDatabasePass(String databasePass) {
        this.databasePass = databasePass;
    }

    public String getElasticSearchHost() {
        return elasticSearchHost;
    }

    public void setElasticSearchHost(String elasticSearchHost) {
        this.elasticSearchHost = elasticSearchHost;
    }

    public int getElasticSearchPort() {
        return elasticSearchPort;
    }

    public void setElasticSearchPort(int elasticSearchPort) {
        this.elasticSearchPort = elasticSearchPort;
    }


    public int getThresholdSecondsWarn() {
        return thresholdSecondsWarn;
    }

    public void setThresholdSecondsWarn(int thresholdSecondsWarn) {
        this.thresholdSecondsWarn = thresholdSecondsWarn;
    }

    public int getThresholdSecondsFail() {
        return thresholdSecondsFail;
    }

    public void setThresholdSecondsFail(int thresholdSecondsFail) {
        this.thresholdSecondsFail = thresholdSecondsFail;
    }
    
    

    public int getThresholdSecondsWarnEs() {
        return thresholdSecondsWarnEs;
    }

    public void setThresholdSecondsWarnEs(int thresholdSecondsWarnEs) {
        this.thresholdSecondsWarnEs = thresholdSecondsWarnEs;
    }

    public int getThresholdSecondsFailEs() {
        return thresholdSecondsFailEs;
    }

    public void setThresholdSecondsFailEs(int thresholdSecondsFailEs) {
        this.thresholdSecondsFailEs = thresholdSecondsFailEs;
    }

    public int getThresholdSecondsWarnApp() {
        return thresholdSecondsWarnApp;
    }

    public void setThresholdSecondsWarnApp(int thresholdSecondsWarnApp) {
        this.thresholdSecondsWarnApp = thresholdSecondsWarnApp;
    }

    public int getThresholdSecondsFailApp() {
        return thresholdSecondsFailApp;
    }

    public void setThresholdSecondsFailApp(int thresholdSecondsFailApp) {
        this.thresholdSecondsFailApp = thresholdSecondsFailApp;
    }
    
    
    

    public String getSlaveIpQuery() {
        return slaveIpQuery;
    }

    public void setSlaveIpQuery(String slaveIpQuery) {
        this.slaveIpQuery = slaveIpQuery;
    }

    public String getLagQuery() {
        return lagQuery;
    }

    public void setLagQuery(String lagQuery) {
        this.lagQuery = lagQuery;
    }
}
