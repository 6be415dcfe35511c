package com.sysavio.cms.services.resources;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java Klasse für trackingSite complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="trackingSite"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="{http://satv.ericsson.org/cms/services}site"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="alertDelayPeriod" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="parentSite" type="{http://satv.ericsson.org/cms/services}site"/&gt;
 *         &lt;element name="deploymentStatusPlugin" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trackingSite", propOrder = {
    "alertDelayPeriod",
    "parentSite",
    "deploymentStatusPlugin"
})
@XmlRootElement(name = "trackingSite")
public class TrackingSite
    extends Site
{

    // Subclass elements are written after the inherited Site elements. The output order is type,
    // name, externalID, description, activated, then alertDelayPeriod, parentSite and
    // deploymentStatusPlugin.
    protected String alertDelayPeriod;
    // required = true marks the element as mandatory in the generated schema. Without schema
    // validation, unmarshalling does not reject a missing parentSite, so getParentSite() can
    // return null. Because it is typed Site, it can hold any Site subclass through xsi:type.
    @XmlElement(required = true)
    protected Site parentSite;
    protected String deploymentStatusPlugin;

    /**
     * Ruft den Wert der alertDelayPeriod-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlertDelayPeriod() {
        return alertDelayPeriod;
    }

    /**
     * Legt den Wert der alertDelayPeriod-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlertDelayPeriod(String value) {
        this.alertDelayPeriod = value;
    }

    /**
     * Ruft den Wert der parentSite-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Site }
     *     
     */
    public Site getParentSite() {
        return parentSite;
    }

    /**
     * Legt den Wert der parentSite-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Site }
     *     
     */
    public void setParentSite(Site value) {
        this.parentSite = value;
    }

    /**
     * Ruft den Wert der deploymentStatusPlugin-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeploymentStatusPlugin() {
        return deploymentStatusPlugin;
    }

    /**
     * Legt den Wert der deploymentStatusPlugin-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeploymentStatusPlugin(String value) {
        this.deploymentStatusPlugin = value;
    }

}
