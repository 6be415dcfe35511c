/*
 * JAXB binding for one field definition in XML. Its elements appear in propOrder order, and with
 * FIELD access JAXB binds the protected fields directly rather than through the getters and
 * setters. All values stay as text here, and neither the required flag nor the data type is parsed
 * or checked.
 */
package com.sysavio.cms.contentmgmt.titlelist.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jaxbField", propOrder = {
    "name",
    "displayName",
    "dataType",
    "required",
    "options"
})
public class JaxbField {

    @XmlElement(required = true)
    protected String name;
    // A message key; TitleListModelConverter looks up the shown text.
    @XmlElement(required = true)
    protected String displayName;
    // One of the DataType names.
    @XmlElement(required = true)
    protected String dataType;
    // Neither required nor options is marked required, so either element may be absent, and the
    // field then stays null.
    protected String required;
    protected JaxbOptions options;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String value) {
        this.dataType = value;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String value) {
        this.required = value;
    }

    public JaxbOptions getOptions() {
        return options;
    }

    public void setOptions(JaxbOptions value) {
        this.options = value;
    }

}
