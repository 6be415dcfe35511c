package com.sysavio.cms.services.resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a distribution site
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "distributionSite", propOrder = {
        "partner",
        "distributionOption",
        "metadataFormat",
        "distributionConfiguration",
        "associatedGroup",
        "associatedResource",
        "associatedResources",
        "monitoredResources",
        "exportConfiguration",
        "distributionStatusPlugin",
        "deploymentStatusPlugin",
        "alertDelayPeriod",
        "lookupKeys",
        "parentSite",
        "childSites",
        "distConfParams",
        "exportConfParams",
        "partialDependsOnDistribution",
        "dependsOnSites",
        "actionOnFailure",
        "attempts",
        "waitTimeToRetry",
        "cisMode",
        "partialOfferDistribution"
})
@XmlRootElement(name = "distributionSite")
public class DistributionSite extends Site {

    // With FIELD access, every non-static, non-transient field is an XML element and must appear
    // in propOrder above. A field that is not listed there makes JAXB context creation fail.
    // Elements are written in propOrder order, not in field declaration order.
    protected Partner partner;
    protected String distributionOption;
    protected String metadataFormat;
    protected String distributionConfiguration;
    protected String associatedGroup;
    protected String associatedResource;
    protected String exportConfiguration;
    protected String distributionStatusPlugin;
    protected String deploymentStatusPlugin;
    protected String alertDelayPeriod;
    protected String actionOnFailure;
    // Attempts and wait time are kept as raw text; nothing here checks that they are numeric.
    protected String attempts;
    protected String waitTimeToRetry;
	protected String cisMode;
    protected Boolean partialOfferDistribution;
    
    // JAXB and ObjectFactory.createDistributionSite both need this no-argument constructor.
    public DistributionSite() { }

	// required = true only shapes the schema and marshalling. An unmarshalled document that lacks
	// the element leaves this null unless schema validation is turned on.
	@XmlElement(required = true)
    protected LookupKeysType lookupKeys;
    @XmlElement(required = true)
    protected Site parentSite;
    // Written as <childSites><site>...</site></childSites>. An empty list writes an empty wrapper,
    // and a null list writes nothing.
    @XmlElementWrapper(name = "childSites")
    @XmlElement(name = "site")
    protected List<Site> childSites;
    
    // With @XmlElementRef, each item's element name comes from its own root element declaration
    // rather than from this field.
    @XmlElementWrapper(name = "associatedResources")
    @XmlElementRef
    protected List<AssociatedResource> associatedResources;

    // Uses the same element-ref mapping as associatedResources, inside a separate
    // <monitoredResources> wrapper.
    @XmlElementWrapper(name = "monitoredResources")
    @XmlElementRef
    protected List<AssociatedResource> monitoredResources;
    
    @XmlElement(required = true)
    protected DistributionSite.DistConfParams distConfParams;
    @XmlElement(required = true)
    protected DistributionSite.ExportConfParams exportConfParams;
    @XmlElement(required = true)
    protected DistributionSite.DependsOnSites dependsOnSites;
    // Although declared last, propOrder places this between exportConfParams and dependsOnSites in
    // the output.
    protected Boolean partialDependsOnDistribution;

    public String getAssociatedGroup() {
        return associatedGroup;
    }

    public void setAssociatedGroup(String associatedGroup) {
        this.associatedGroup = associatedGroup;
    }

    public String getAssociatedResource() {
        return associatedResource;
    }

    public void setAssociatedResource(String associatedResource) {
        this.associatedResource = associatedResource;
    }

    // Returns the wrapper, which is null when the element was absent. Unboxing it directly throws
    // NullPointerException.
    public Boolean isPartialOfferDistribution() {
        return partialOfferDistribution;
    }

    public void setPartialOfferDistribution(Boolean partialOfferDistribution) {
        this.partialOfferDistribution = partialOfferDistribution;
    }
    
    public Boolean isPartialDependsOnDistribution() {
        return partialDependsOnDistribution;
    }

    public void setPartialDependsOnDistribution(Boolean partialDependsOnDistribution) {
        this.partialDependsOnDistribution = partialDependsOnDistribution;
    }

    /**
     * Get Partner object
     *
     * @return Partner object
     */
    public Partner getPartner() {
        return partner;
    }

    /**
     * Set Partner object
     *
     * @param value Set this as value
     */
    public void setPartner(Partner value) {
        this.partner = value;
    }

    /**
     * Get option string for distribution
     *
     * @return distribution option string
     */
    public String getDistributionOption() {
        return distributionOption;
    }

    /**
     * Set option string for distribution
     *
     * @param value distribution option string
     */
    public void setDistributionOption(String value) {
        this.distributionOption = value;
    }

    /**
     * Get metadata format for distribution
     *
     * @return metadata format string
     */
    public String getMetadataFormat() {
        return metadataFormat;
    }


    /**
     * Set metadata format for distribution
     *
     * @param value metadata format string
     */
    public void setMetadataFormat(String value) {
        this.metadataFormat = value;
    }

    /**
     * Get distribution configuration string
     *
     * @return distribution configuration string
     */
    public String getDistributionConfiguration() {
        return distributionConfiguration;
    }

    /**
     * Set distribution configuration string
     *
     * @param value Set this as distribution configuration string
     */
    public void setDistributionConfiguration(String value) {
        this.distributionConfiguration = value;
    }

    /**
     * Gets the list of associated resources {@link AssociatedResource }; empty if none is set
     */
    public List<AssociatedResource> getAssociatedResources() {
        // When unset, this returns an immutable empty list that is not stored. Adding to that
        // result throws UnsupportedOperationException, so use setAssociatedResources instead. Once
        // the field is set, the live list is returned.
        if (associatedResources == null) {
            return Collections.emptyList();
        }
        return this.associatedResources;
    }

    public void setAssociatedResources(List<AssociatedResource> associatedResources) {
        this.associatedResources = associatedResources;
    }
    
    /**
     * Gets the list of monitored resources {@link AssociatedResource }; empty if none is set
     */
    public List<AssociatedResource> getMonitoredResources() {
        // Same rule as getAssociatedResources: the empty result is immutable and not stored.
        if (monitoredResources == null) {
            return Collections.emptyList();
        }
        return this.monitoredResources;
    }

    public void setMonitoredResources(List<AssociatedResource> monitoredResources) {
        this.monitoredResources = monitoredResources;
    }

    /**
     * Get export configuration string
     *
     * @return export configuration string
     */
    public String getExportConfiguration() {
        return exportConfiguration;
    }

    /**
     * Set export configuration string
     *
     * @param value Set this as export configuration string
     */
    public void setExportConfiguration(String value) {
        this.exportConfiguration = value;
    }

    /**
     * Get distribution status plugin
     *
     * @return distribution status plugin string
     */
    public String getDistributionStatusPlugin() {
        return distributionStatusPlugin;
    }

    /**
     * Set distribution status plugin
     *
     * @param value Set this as distribution status plugin string
     */
    public void setDistributionStatusPlugin(String value) {
        this.distributionStatusPlugin = value;
    }

    /**
     * Get deployment status plugin
     *
     * @return deployment status plugin string
     */
    public String getDeploymentStatusPlugin() {
        return deploymentStatusPlugin;
    }

    /**
     * Set deployment status plugin
     *
     * @param value Set this as deployment status plugin string
     */
    public void setDeploymentStatusPlugin(String value) {
        this.deploymentStatusPlugin = value;
    }

    public String getAlertDelayPeriod() {
        return alertDelayPeriod;
    }

    public void setAlertDelayPeriod(String value) {
        this.alertDelayPeriod = value;
    }

    /**
     * Get a {@link LookupKeysType} object
     *
     * @return LookupKeysType object
     */
    public LookupKeysType getLookupKeys() {
        return lookupKeys;
    }

    /**
     * Set a {@link LookupKeysType} object
     *
     * @param value a {@link LookupKeysType} object
     */
    public void setLookupKeys(LookupKeysType value) {
        this.lookupKeys = value;
    }

    /**
     * Get parent {@link Site} for distribution
     *
     * @return Parent {@link Site}
     */
    public Site getParentSite() {
        return parentSite;
    }

    /**
     * Set parent {@link Site} for distribution
     *
     * @param value parent site
     */
    public void setParentSite(Site value) {
        this.parentSite = value;
    }


    // Creates and stores the list on first call, then always returns the live list. There is no
    // setter, so callers change the children through this list.
    public List<Site> getChildSites() {
        if (childSites == null) {
            childSites = new ArrayList<Site>();
        }
        return this.childSites;
    }

    /**
     * Get a distribution configuration params object
     *
     * @return distribution configuration params object
     */
    public DistributionSite.DistConfParams getDistConfParams() {
        return distConfParams;
    }

    /**
     * Set distribution configuration params object
     *
     * @param value a DistConfParams object
     */
    public void setDistConfParams(DistributionSite.DistConfParams value) {
        this.distConfParams = value;
    }

    /**
     * Get export configuration parameter object
     *
     * @return ExportConfParams object
     */
    public DistributionSite.ExportConfParams getExportConfParams() {
        return exportConfParams;
    }

    /**
     * Set export configuration parameter object
     *
     * @param value ExportConfParams object
     */
    public void setExportConfParams(DistributionSite.ExportConfParams value) {
        this.exportConfParams = value;
    }

    /**
     * Get the sites this distribution depends on
     *
     * @return a {@link DependsOnSites} object
     */
    public DistributionSite.DependsOnSites getDependsOnSites() {
        return dependsOnSites;
    }

    /**
     * Set the sites this distribution depends on
     *
     * @param value a {@link DependsOnSites} object
     */
    public void setDependsOnSites(DistributionSite.DependsOnSites value) {
        this.dependsOnSites = value;
    }


    /**
     * Sites this distribution depends on
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "dependsOnSite"
    })
    public static class DependsOnSites {

        // Each item is written as a repeated <dependsOnSite> element with no extra wrapper.
        protected List<DependsOnSite> dependsOnSite;

        /**
         * Gets the value of the dependsOnSite property.
         */
        public List<DependsOnSite> getDependsOnSite() {
            // Lazily created and stored, so an added item stays in this object.
            if (dependsOnSite == null) {
                dependsOnSite = new ArrayList<DependsOnSite>();
            }
            return this.dependsOnSite;
        }

        /**
         * Dependencies
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "id",
                "name"
        })
        public static class DependsOnSite {
            // Primitive, so a missing id element unmarshals as 0, which cannot be told apart from
            // a real id of 0.
            protected int id;
            protected String name;

            // Written as an attribute, so it is left out of propOrder, which lists only elements.
            @XmlAttribute(name = "href")
            @XmlSchemaType(name = "anyURI")
            protected String href;

            public int getId() {
                return id;
            }

            public void setId(int value) {
                this.id = value;
            }

            /**
             * Get the name for the dependency
             *
             * @return name value
             */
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


    // Holds ordered key/value entries in a list. Duplicate keys are kept as separate entries, and
    // no lookup by key is done here.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "entries"
    })
    public static class DistConfParams {
        // Each entry becomes a repeated <entry> element directly under distConfParams, with no
        // wrapper.
        @XmlElement(name = "entry")
        protected List<DistributionSite.DistConfParams.Entry> entries;

        /**
         * Gets the value of the entry property.
         */
        public List<DistributionSite.DistConfParams.Entry> getEntries() {
            // Lazily created and stored; callers add parameters through the returned live list.
            if (entries == null) {
                entries = new ArrayList<DistributionSite.DistConfParams.Entry>();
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

            /**
             * Get the key name for the parameter
             *
             * @return Key value
             */
            public String getKey() {
                return key;
            }

            /**
             * Set the key name for the parameter
             *
             * @param value Key value for the parameter
             */
            public void setKey(String value) {
                this.key = value;
            }

            /**
             * Get the value for the parameter
             *
             * @return value
             */
            public String getValue() {
                return value;
            }

            /**
             * Set the value for the parameter
             *
             * @param value a value
             */
            public void setValue(String value) {
                this.value = value;
            }

        }

    }


    // Same shape as DistConfParams but a separate type, so entries from one cannot be put in the
    // other's list.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "entries"
    })
    public static class ExportConfParams {
        @XmlElement(name = "entry")
        protected List<DistributionSite.ExportConfParams.Entry> entries;

        /**
         * Gets the value of the entry property.
         */
        public List<DistributionSite.ExportConfParams.Entry> getEntries() {
            // Lazily created and stored, like DistConfParams.getEntries.
            if (entries == null) {
                entries = new ArrayList<DistributionSite.ExportConfParams.Entry>();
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

            /**
             * the key name for the parameter
             *
             * @return the key value for the parameter
             */
            public String getKey() {
                return key;
            }

            /**
             * Sets the key name for the parameter
             *
             * @param value Key value for the parameter
             */
            public void setKey(String value) {
                this.key = value;
            }

            /**
             * Get the value for the parameter
             *
             * @return value
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value for the parameter
             *
             * @param value value for the parameter
             */
            public void setValue(String value) {
                this.value = value;
            }

        }

    }
    
    // Failure handling values are plain strings that pass through unchanged.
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
}
