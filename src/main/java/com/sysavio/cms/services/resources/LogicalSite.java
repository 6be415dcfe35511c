/*
 * JAXB-mapped Site subtype that groups other sites. It carries a command string, a partner and a
 * list of child sites, written in that order. JAXB binds the fields directly. The child list has
 * no setter and is filled through its getter.
 */
package com.sysavio.cms.services.resources;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "logicalSite", propOrder = {
    "command",
    "partner",
    "childSites"
})
@XmlRootElement(name = "logicalSite")
public class LogicalSite
    extends Site
{

    protected String command;
    protected Partner partner;
    // Children are nested in one childSites wrapper, each as a site element, matching the layout
    // used by distribution sites.
    @XmlElementWrapper(name = "childSites")
    @XmlElement(name = "site")
    protected List<Site> childSites;

    public String getCommand() {
        return command;
    }

    public void setCommand(String value) {
        this.command = value;
    }

    public Partner getPartner() {
        return partner;
    }

    public void setPartner(Partner value) {
        this.partner = value;
    }

    // Lazily created so callers never see null; children are added by changing the returned list.
    public List<Site> getChildSites() {
        if (childSites == null) {
            childSites = new ArrayList<Site>();
        }
        return this.childSites;
    }

}
