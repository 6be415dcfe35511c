package com.sysavio.cms.portal.reports.client.tab.report;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * A named group of reports, as the reports list shows them.
 */
public class ReportCategory implements IsSerializable {

	private String name;

	private List<Report> reports;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Report> getReports() {
		return reports;
	}

	public void setReports(List<Report> reports) {
		this.reports = reports;
	}
}
