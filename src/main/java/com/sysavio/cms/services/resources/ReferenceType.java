/*
 * Maps a referenceType element, with its text content in value and an integer href attribute.
 * ObjectFactory creates instances of this class.
 */
package com.sysavio.cms.services.resources;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "referenceType", propOrder = {
    "value"
})
public class ReferenceType {

    // The element's text content; an empty element leaves it empty or null rather than absent.
    @XmlValue
    protected String value;
    // Integer attribute of unbounded size; it stays null when the attribute is missing.
    @XmlAttribute(name = "href")
    protected BigInteger href;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public BigInteger getHref() {
        return href;
    }

    public void setHref(BigInteger value) {
        this.href = value;
    }

}
