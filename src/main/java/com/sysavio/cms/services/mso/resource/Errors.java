package com.sysavio.cms.services.mso.resource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for errors complex type.
 * 
 * <pre>
 * &lt;complexType name="errors">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://satv.ericsson.org/cms/services}Error" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "errors", namespace = "http://satv.ericsson.org/cms/services", propOrder = {
    "error"
})
public class Errors {

    // Each string in the list marshals as its own Error element in the services namespace. An
    // empty list writes no Error elements, which the schema allows through minOccurs 0.
    @XmlElement(name = "Error", namespace = "http://satv.ericsson.org/cms/services")
    protected List<String> error;

    /**
     * Gets the value of the error property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the error property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getError().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     * @return
     *     The value of the error property.
     */
    public List<String> getError() {
        // The list is created on first access so that callers can always add to the returned list.
        // A new object, or one read without any Error element, holds null in the field until this
        // point.
        if (error == null) {
            error = new ArrayList<String>();
        }
        return this.error;
    }

}
