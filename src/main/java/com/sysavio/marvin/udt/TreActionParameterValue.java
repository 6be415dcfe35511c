/*
 * A name–value pair used as one parameter of a TreAction, bound to XML as actionParameterValue
 * with its id as an attribute. clone copies only the name and value, and TreAction.clone uses it
 * for each parameter. TreRule.hasChanges also compares parameters by name and value alone, so a
 * clone compares as unchanged.
 */
package com.sysavio.marvin.udt;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "actionParameterValue")
public class TreActionParameterValue implements Serializable, Cloneable {
	private static final long serialVersionUID = 9185053015578608441L;

	private Integer valueId;
	private String name;
	private String value;
	private Date createDate;
	private Date updateDate;

	public TreActionParameterValue() {
	}

	public TreActionParameterValue(String name, String value) {
		setName(name);
		setValue(value);
	}

	public void setValue(String value) {
		this.value = value;
	}

	@XmlElement(nillable = true)
	public String getValue() {
		return value;
	}

	public void setValueId(Integer valueId) {
		this.valueId = valueId;
	}

	@XmlAttribute
	public Integer getValueId() {
		return valueId;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@XmlElement(nillable = true)
	public Date getCreateDate() {
		return createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@XmlElement(nillable = true)
	public Date getUpdateDate() {
		return updateDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlElement(nillable = true)
	public String getName() {
		return name;
	}

	@Override
	public TreActionParameterValue clone(){
		// valueId, createDate and updateDate stay null in the copy.
		return new TreActionParameterValue(name,value);
	}
}
