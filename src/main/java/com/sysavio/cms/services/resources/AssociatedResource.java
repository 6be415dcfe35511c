/*
 * Holds four string fields that JAXB reads and writes directly, through field access, as child
 * elements in the order groupName, resourceName, resourceId, type. The getters and setters only
 * pass values through, with no checks.
 */
package com.sysavio.cms.services.resources;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A workflow resource group (and optionally one resource of it) that a distribution site uses or
 * monitors; written as a <resource> element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "associatedResourceType", propOrder = {
        "groupName",
        "resourceName",
        "resourceId",
        "type"
})
@XmlRootElement(name = "resource")
public class AssociatedResource {

    // required = true only marks groupName as mandatory in a generated schema. Nothing here
    // rejects null, and reading leaves the field null if the element is absent.
    @XmlElement(required = true)
    protected String groupName;
    // Optional: when the value is null, the element is left out on writing, so a group can be
    // named without choosing one resource in it.
    protected String resourceName;
    protected String resourceId;
    protected String type;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
