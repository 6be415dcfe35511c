/*
 * Holds a named package of rule sets as a serializable bean that JAXB writes as a package element.
 * Only the id and name reach XML and JSON; the dates, version and rule sets are skipped by both.
 */
package com.sysavio.marvin.udt;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "package")
public class TrePackage implements Serializable {	
	private static final long serialVersionUID = -4311603874355720231L;
	public static final String VALIDATION = "VALIDATION";
	public static final String NORMALIZATION  = "NORMALIZATION";
	public static final String TARGETING = "TARGETING";
	public static final String PROCESSING = "PROCESSING";
	public static final String PRIORITIZATION = "PRIORITIZATION";
	public static final String LICENSING = "LICENSING";
	public static final String MSOOVERRIDE = "MSOOVERRIDE";
	/**
	 * Collects the seven rule-type constants above in declaration order, so code iterating it sees
	 * VALIDATION first and MSOOVERRIDE last.
	 */
	public static final String[] RULE_TYPES = {VALIDATION,NORMALIZATION,TARGETING,PROCESSING,PRIORITIZATION,LICENSING,MSOOVERRIDE};
	private Integer packageId;
	private String  name;
	private List<TreRuleSet> ruleSets;
	private Date createDate;
	private Date updateDate;
	private Integer version;

	public TrePackage() {
	}


	/**
	 * Sets only the name; the id, dates, version and rule sets stay null until their setters run.
	 */
	public TrePackage(String name) {
		this.name = name;
	}

	public void setPackageId(Integer packageId) {
		this.packageId = packageId;
	}

	/**
	 * Written as an attribute of the package element, so id 7 gives packageId="7"; a null id
	 * leaves the attribute out.
	 */
	@XmlAttribute
	public Integer getPackageId() {
		return packageId;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute
	public String getName() {
		return name;
	}


	/**
	 * @return the createDate
	 */
	@XmlTransient
	@JsonIgnore
	public Date getCreateDate() {
		return createDate;
	}


	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}


	/**
	 * @return the updateDate
	 */
	@XmlTransient
	@JsonIgnore
	public Date getUpdateDate() {
		return updateDate;
	}


	/**
	 * @param updateDate the updateDate to set
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	
	@XmlTransient
	@JsonIgnore
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public void setRuleSets(List<TreRuleSet> ruleSets) {
		this.ruleSets = ruleSets;
	}

	/**
	 * Rule sets are excluded from both XML and JSON output, so the nested list never appears in a
	 * marshalled package.
	 */
	@XmlTransient
	@JsonIgnore
	public List<TreRuleSet> getRuleSets() {
		return ruleSets;
	}



}
