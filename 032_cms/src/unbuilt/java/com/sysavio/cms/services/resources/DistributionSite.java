/*
 * JAXB-mapped description of a distribution site: a Site subtype that carries partner, plugin and
 * retry settings, lookup keys, its place in a site tree (one parent site, a list of child sites)
 * and the sites it depends on. Because access is by field, unmarshalling fills the protected
 * fields directly. Marshalling writes them back in the element order fixed by propOrder. Scalar
 * settings travel as plain strings and are neither parsed nor checked here. The repeated content
 * (child sites, dependency entries and the entries of the two key/value parameter blocks) sits in
 * lists that are created on first access and changed in place through their getters, since those
 * lists have no setters.
 */
package com.sysavio.cms.services.resources;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access makes JAXB read and write the fields below directly, bypassing the getters and
 * setters. Once propOrder is given, it must name every mapped field, so a new field has to be
 * added to it or JAXB rejects the class when building a context; the list also sets the order of
 * child elements on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "distributionSite", propOrder = {
    "partner",
    "distributionOption",
    "metadataFormat",
    "distributionConfiguration",
    "associatedGroup",
    "associatedResource",
    "exportConfiguration",
    "distributionStatusPlugin",
    "deploymentStatusPlugin",
    "alertDelayPeriod",
    "lookupKeys",
    "parentSite",
    "childSites",
    "distConfParams",
    "exportConfParams",
    "dependsOnSites",
        "actionOnFailure",
        "attempts",
        "waitTimeToRetry",
    "cisMode"
})
@XmlSeeAlso({
    // Listing the subclass lets a JAXB context built from this class also bind CmsSenderSite
    // instances, for example ones marked with xsi:type.
    CmsSenderSite.class
})
@XmlRootElement(name = "distributionSite")
public class DistributionSite
    extends Site
{

    // Nested partner element; it stays null when the element is absent from the input.
    protected Partner partner;
    protected String distributionOption;
    protected String metadataFormat;
    protected String distributionConfiguration;
    protected String associatedGroup;
    protected String associatedResource;
    protected String exportConfiguration;
    protected String distributionStatusPlugin;
    protected String deploymentStatusPlugin;
    // alertDelayPeriod, actionOnFailure, attempts and waitTimeToRetry are kept as raw text. Any
    // conversion belongs to the caller, and a malformed value passes through unchanged.
    protected String alertDelayPeriod;
    protected String actionOnFailure;
    protected String attempts;
    protected String waitTimeToRetry;
    protected String cisMode;
    // required = true only marks the element as mandatory in a generated schema. The field can
    // still be null after unmarshalling, and a null field is simply left out on output.
    @XmlElement(required = true)
    protected LookupKeysType lookupKeys;
    @XmlElement(required = true)
    protected Site parentSite;
    // All children sit inside a single childSites wrapper element, each written as a site element.
    // Because the declared type is Site, subclass instances are written with xsi:type when their
    // classes are known to the context.
    @XmlElementWrapper(name = "childSites")
    @XmlElement(name = "site")
    protected List<Site> childSites;
    @XmlElement(required = true)
    protected DistConfParams distConfParams;
    @XmlElement(required = true)
    protected ExportConfParams exportConfParams;
    @XmlElement(required = true)
    protected DependsOnSites dependsOnSites;

    public Partner getPartner() {
        return partner;
    }

    public void setPartner(Partner value) {
        this.partner = value;
    }

    public String getDistributionOption() {
        return distributionOption;
    }

    public void setDistributionOption(String value) {
        this.distributionOption = value;
    }

    public String getMetadataFormat() {
        return metadataFormat;
    }

    public void setMetadataFormat(String value) {
        this.metadataFormat = value;
    }

    public String getDistributionConfiguration() {
        return distributionConfiguration;
    }

    public void setDistributionConfiguration(String value) {
        this.distributionConfiguration = value;
    }

    public String getAssociatedGroup() {
        return associatedGroup;
    }

    public void setAssociatedGroup(String value) {
        this.associatedGroup = value;
    }

    public String getAssociatedResource() {
        return associatedResource;
    }

    public void setAssociatedResource(String value) {
        this.associatedResource = value;
    }

    public String getExportConfiguration() {
        return exportConfiguration;
    }

    public void setExportConfiguration(String value) {
        this.exportConfiguration = value;
    }

    public String getDistributionStatusPlugin() {
        return distributionStatusPlugin;
    }

    public void setDistributionStatusPlugin(String value) {
        this.distributionStatusPlugin = value;
    }

    public String getDeploymentStatusPlugin() {
        return deploymentStatusPlugin;
    }

    public void setDeploymentStatusPlugin(String value) {
        this.deploymentStatusPlugin = value;
    }

    public String getAlertDelayPeriod() {
        return alertDelayPeriod;
    }

    public void setAlertDelayPeriod(String value) {
        this.alertDelayPeriod = value;
    }

    public LookupKeysType getLookupKeys() {
        return lookupKeys;
    }

    public void setLookupKeys(LookupKeysType value) {
        this.lookupKeys = value;
    }

    public Site getParentSite() {
        return parentSite;
    }

    public void setParentSite(Site value) {
        this.parentSite = value;
    }

    // Creates the list on the first call so callers never get null. There is no setter, so
    // children are added by changing the returned list, which is the same instance the field
    // holds.
    public List<Site> getChildSites() {
        if (childSites == null) {
            childSites = new ArrayList<Site>();
        }
        return this.childSites;
    }

    public DistConfParams getDistConfParams() {
        return distConfParams;
    }

    public void setDistConfParams(DistConfParams value) {
        this.distConfParams = value;
    }

    public ExportConfParams getExportConfParams() {
        return exportConfParams;
    }

    public void setExportConfParams(ExportConfParams value) {
        this.exportConfParams = value;
    }

    public DependsOnSites getDependsOnSites() {
        return dependsOnSites;
    }

    public void setDependsOnSites(DependsOnSites value) {
        this.dependsOnSites = value;
    }

    public String getActionOnFailure() {
        return actionOnFailure;
    }

    public String getAttempts() {
        return attempts;
    }


    public void setActionOnFailure(String actionOnFailure) {
        this.actionOnFailure = actionOnFailure;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }

    public String getWaitTimeToRetry() {
        return waitTimeToRetry;
    }

    public void setWaitTimeToRetry(String waitTimeToRetry) {
        this.waitTimeToRetry = waitTimeToRetry;
    }

    public String getCisMode() {
        return cisMode;
    }

    public void setCisMode(String cisMode) {
        this.cisMode = cisMode;
    }

    // Anonymous type (empty name) wrapping the repeated dependency entries, so it has no schema
    // type name of its own and appears only inside a distribution site.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "dependsOnSite"
    })
    public static class DependsOnSites {

        protected List<DependsOnSite> dependsOnSite;

        // Created lazily like the other lists. Dependencies keep document order, and duplicate ids
        // are neither detected nor merged.
        public List<DependsOnSite> getDependsOnSite() {
            if (dependsOnSite == null) {
                dependsOnSite = new ArrayList<DependsOnSite>();
            }
            return this.dependsOnSite;
        }

        // One dependency, with id and name as child elements in that order and href as an
        // attribute.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "id",
            "name"
        })
        public static class DependsOnSite {

            // A primitive int, so a missing id element leaves 0 rather than null, and a value is
            // always written on output.
            protected int id;
            protected String name;
            // Written as an XML attribute; the anyURI type only shapes a generated schema, and the
            // string itself is not validated.
            @XmlAttribute(name = "href")
            @XmlSchemaType(name = "anyURI")
            protected String href;

            public int getId() {
                return id;
            }

            public void setId(int value) {
                this.id = value;
            }

            public String getName() {
                return name;
            }

            public void setName(String value) {
                this.name = value;
            }

            public String getHref() {
                return href;
            }

            public void setHref(String value) {
                this.href = value;
            }

        }

    }

    // Free-form parameters written as a sequence of entry elements, each holding a key and a
    // value.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "entries"
    })
    public static class DistConfParams {

        @XmlElement(name = "entry")
        protected List<Entry> entries;

        // Entries keep document order, and a repeated key stays as a separate entry, so any lookup
        // by key has to decide which occurrence wins.
        public List<Entry> getEntries() {
            if (entries == null) {
                entries = new ArrayList<Entry>();
            }
            return this.entries;
        }

        // A key/value pair as two child elements; either one may be null when its element is
        // absent.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "key",
            "value"
        })
        public static class Entry {

            protected String key;
            protected String value;

            public String getKey() {
                return key;
            }

            public void setKey(String value) {
                this.key = value;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

        }

    }

    // Same shape as DistConfParams but a separate class, so entries of one block cannot be put
    // into the other's list without a compile error.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "entries"
    })
    public static class ExportConfParams {

        @XmlElement(name = "entry")
        protected List<Entry> entries;

        // Created on first access; callers fill the returned list in place.
        public List<Entry> getEntries() {
            if (entries == null) {
                entries = new ArrayList<Entry>();
            }
            return this.entries;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "key",
            "value"
        })
        public static class Entry {

            protected String key;
            protected String value;

            public String getKey() {
                return key;
            }

            public void setKey(String value) {
                this.key = value;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

        }

    }

}
