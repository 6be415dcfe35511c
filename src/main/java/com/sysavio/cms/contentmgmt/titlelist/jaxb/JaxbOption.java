/*
 * JAXB binding for one option of a field: a name element followed by a value element, both
 * required in the schema. FIELD access makes JAXB read and write the fields directly.
 */
package com.sysavio.cms.contentmgmt.titlelist.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jaxbOption", propOrder = {
    "name",
    "value"
})
public class JaxbOption {

    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected String value;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
