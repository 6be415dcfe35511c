/*
 * Binds one provider element whose two attributes, name and javaClass, map straight onto plain
 * fields read and written through the getters and setters.
 */
package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * An auto-fill provider of a specification: &lt;provider name=".." javaClass=".."/&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autofillProviderType")
public class AutofillProviderType {

	/**
	 * required=true shapes a generated schema; unmarshalling without schema validation still
	 * leaves a missing attribute null.
	 */
	@XmlAttribute(required = true)
	protected String name;
	@XmlAttribute(required = true)
	protected String javaClass;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getJavaClass() {
		return javaClass;
	}

	public void setJavaClass(String value) {
		this.javaClass = value;
	}
}
