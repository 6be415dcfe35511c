/*
 * Serializable holder for geo-redundancy settings: a database URL and driver plus integer
 * thresholds and intervals that start at fixed defaults. Thresholds come in warn and fail pairs,
 * one pair per suffix (none, Es, App, Mq, Kb), and in every default pair the warn value is below
 * the fail value. The accessors only read and write fields, with no range or ordering checks.
 */
package com.sysavio.cms.ui.workflow.client.geo;

import com.google.gwt.user.client.rpc.IsSerializable;

public class GeoRedundancyPortletSettings implements IsSerializable {
	/**
	 * Both strings start null; unlike the numbers they have no default.
	 */
	private String databaseUrl;
	private String databaseDriver;

	/**
	 * Default pair 300 and 600; the names give seconds, and nothing here converts units.
	 */
	private int thresholdSecondsWarn = 300;
	private int thresholdSecondsFail = 600;
	/**
	 * The Es pair has the largest defaults, 900 and 1200.
	 */
	private int thresholdSecondsWarnEs = 900;
	private int thresholdSecondsFailEs = 1200;
	private int thresholdSecondsWarnApp = 300;
	private int thresholdSecondsFailApp = 600;
	/**
	 * Four interval values with defaults of 60, 5, 60 and 5; their names state no unit and nothing
	 * here fixes one.
	 */
	private int geoSyncInterval = 60;
	private int geoEsSyncInterval = 5;
	private int geoKubernetesSyncInterval = 60;
	private int geoHistoryWorkOrderSyncInterval = 5;
	private int thresholdSecondsWarnMq = 300;
	private int thresholdSecondsFailMq = 600;
	/**
	 * The Kb pair has the smallest defaults, 120 and 240.
	 */
	private int thresholdSecondsWarnKb = 120;
	private int thresholdSecondsFailKb = 240;

	public int getGeoSyncInterval() {
		return geoSyncInterval;
	}

	/**
	 * Zero or negative intervals are not rejected here.
	 */
	public void setGeoSyncInterval(int geoSyncInterval) {
		this.geoSyncInterval = geoSyncInterval;
	}

	public int getGeoEsSyncInterval() {
		return geoEsSyncInterval;
	}

	public void setGeoEsSyncInterval(int geoEsSyncInterval) {
		this.geoEsSyncInterval = geoEsSyncInterval;
	}

	public int getGeoHistoryWorkOrderSyncInterval() {
		return geoHistoryWorkOrderSyncInterval;
	}

	public void setGeoHistoryWorkOrderSyncInterval(int geoHistoryWorkOrderSyncInterval) {
		this.geoHistoryWorkOrderSyncInterval = geoHistoryWorkOrderSyncInterval;
	}

	public int getGeoKubernetesSyncInterval() {
		return geoKubernetesSyncInterval;
	}

	public void setGeoKubernetesSyncInterval(int geoKubernetesSyncInterval) {
		this.geoKubernetesSyncInterval = geoKubernetesSyncInterval;
	}

	public String getDatabaseUrl() {
		return databaseUrl;
	}

	public void setDatabaseUrl(String databaseUrl) {
		this.databaseUrl = databaseUrl;
	}

	public String getDatabaseDriver() {
		return databaseDriver;
	}

	public void setDatabaseDriver(String databaseDriver) {
		this.databaseDriver = databaseDriver;
	}

	public int getThresholdSecondsWarn() {
		return thresholdSecondsWarn;
	}

	/**
	 * Any int is accepted, including zero, negatives, or a warn value above its fail value, so
	 * keeping each pair in order is left to the caller.
	 */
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

	public int getThresholdSecondsWarnMq() {
		return thresholdSecondsWarnMq;
	}

	public void setThresholdSecondsWarnMq(int thresholdSecondsWarnMq) {
		this.thresholdSecondsWarnMq = thresholdSecondsWarnMq;
	}

	public int getThresholdSecondsFailMq() {
		return thresholdSecondsFailMq;
	}

	public void setThresholdSecondsFailMq(int thresholdSecondsFailMq) {
		this.thresholdSecondsFailMq = thresholdSecondsFailMq;
	}

	public void setThresholdSecondsWarnKb(int thresholdSecondsWarnKb) {
		this.thresholdSecondsWarnKb = thresholdSecondsWarnKb;
	}

	public void setThresholdSecondsFailKb(int thresholdSecondsFailKb) {
		this.thresholdSecondsFailKb = thresholdSecondsFailKb;
	}

	public int getThresholdSecondsWarnKb() {
		return thresholdSecondsWarnKb;
	}

	public int getThresholdSecondsFailKb() {
		return thresholdSecondsFailKb;
	}
}
