package com.sysavio.cms.pmm.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The alerts sent to the portlet, with the number of alerts found before the list was limited.
 */
public class AlertList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Alert> alerts = new ArrayList<Alert>();
    private int totalAlerts;

    public List<Alert> getAlerts() {
        return alerts;
    }

    public void addAlert(Alert alert) {
        alerts.add(alert);
    }

    public int getTotalAlerts() {
        return totalAlerts;
    }

    public void setTotalAlerts(int totalAlerts) {
        this.totalAlerts = totalAlerts;
    }
}
