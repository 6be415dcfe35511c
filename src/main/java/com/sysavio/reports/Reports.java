/*
 * Root object of the reports config: JAXB binds the root element's baseURL attribute to a field
 * and the repeated category child elements to a list, which the merge manager reads, changes and
 * writes back.
 */
package com.sysavio.reports;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root class of the reports config
 */
@XmlRootElement(name = "reports")
public class Reports {
	
	/**
	 * The field itself carries the mapping, so the attribute binds here whatever the accessor
	 * names are.
	 */
	@XmlAttribute(name="baseURL")
	private String bUrl;
	
	public String getBUrl() {
		return bUrl;
	}
	public void setBaseURL(String bUrl) {
		this.bUrl = bUrl;
	}
	
	private List<ReportCategory> reportCategoryList;

	public List<ReportCategory> getReportCategory() {
		return reportCategoryList;
	}

	public void setReportCategory(List<ReportCategory> reportCategoryList) {
		this.reportCategoryList = reportCategoryList;
	}
}
