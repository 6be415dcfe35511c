package com.sysavio.reports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB class for a report category
 */
@XmlRootElement(name = "reportCategory")
public class ReportCategory implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name="name")
	private String cName;
	
	private List<Report> reportList = new ArrayList<Report>();

	public String getCName() {
		return cName;
	}
	public void setName(String cName) {
		this.cName = cName;
	}
	
	/**
	 * Without an annotation, the getReport and setReport pair maps each repeated report child
	 * element into this list, which stays empty for a category without reports.
	 */
	public List<Report> getReport() {
		return reportList;
	}
	public void setReport(List<Report> reportList) {
		this.reportList = reportList;
	}
}
