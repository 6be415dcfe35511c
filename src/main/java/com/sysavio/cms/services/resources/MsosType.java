/*
 * Named schema type msosType: repeated mso elements in a lazily created list, plus an optional
 * href attribute. CmsSenderSite uses it for its msos field.
 */
package com.sysavio.cms.services.resources;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "msosType", propOrder = {
    "msos"
})
public class MsosType {

    @XmlElement(name = "mso")
    protected List<Mso> msos;
    // Attribute, not element; it stays null when absent.
    @XmlAttribute(name = "href")
    @XmlSchemaType(name = "anyURI")
    protected String href;

    // Never returns null; callers add MSOs by changing this list in place.
    public List<Mso> getMsos() {
        if (msos == null) {
            msos = new ArrayList<Mso>();
        }
        return this.msos;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String value) {
        this.href = value;
    }

}
