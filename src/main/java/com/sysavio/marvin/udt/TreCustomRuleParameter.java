/*
 * A key–value parameter with its own id, bound to XML as customRuleParameter with the id as an
 * attribute; clone keeps only the key and value.
 */
package com.sysavio.marvin.udt;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "customRuleParameter")
public class TreCustomRuleParameter implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	private Integer parameterId;
	private String key;
	private String value;
	private Integer order;

	public TreCustomRuleParameter() {

	}

	public TreCustomRuleParameter(String key, String value) {
		setKey(key);
		setValue(value);
	}

	public void setValue(String value) {
		this.value = value;
	}

	@XmlElement(nillable = true)
	public String getValue() {
		return value;
	}

	public void setParameterId(Integer parameterId) {
		this.parameterId = parameterId;
	}

	@XmlAttribute
	public Integer getParameterId() {
		return parameterId;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@XmlElement(nillable = true)
	public String getKey() {
		return key;
	}

	@Override
	public TreCustomRuleParameter clone() {
		// parameterId and order stay null in the copy, since only key and value reach the
		// constructor.
		return new TreCustomRuleParameter(key, value);
	}
}
