package com.sysavio.reports;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB class for a report of a category: its title, catalog, report name and version, and the
 * base URL that may override the category's. Two reports are equal when all of these are.
 */
@XmlRootElement(name = "report")
public class Report implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "baseURL")
	private String bUrl;

	private String title;
	private String catalogName;
	private String reportName;
	private String reportVersion;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportVersion() {
		return reportVersion;
	}

	public void setReportVersion(String reportVersion) {
		this.reportVersion = reportVersion;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Report)) {
			return false;
		}
		Report other = (Report) obj;
		return Objects.equals(bUrl, other.bUrl) && Objects.equals(title, other.title)
				&& Objects.equals(catalogName, other.catalogName) && Objects.equals(reportName, other.reportName)
				&& Objects.equals(reportVersion, other.reportVersion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(bUrl, title, catalogName, reportName, reportVersion);
	}
}
