/*
 * Registry that JAXB consults when it builds a context for this package. Its no-argument methods
 * create empty instances of the mapped classes, including nested ones such as partner properties
 * and the two parameter Entry types. Its two annotated methods declare the global site and
 * distributionSite elements. Each wraps a value in a JAXBElement that carries the element's
 * qualified name, so a Site or DistributionSite can be marshalled as a named root element through
 * this factory.
 */
package com.sysavio.cms.services.resources;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Qualified names for the two global elements. They must agree with the namespace and local
     * name in the XmlElementDecl annotations below, or a wrapped value would be written under a
     * name other than the one declared.
     */
    private final static QName _Site_QNAME = new QName("http://media.vendor.example/cms/services", "site");
    private final static QName _DistributionSite_QNAME = new QName("http://media.vendor.example/cms/services", "distributionSite");

    public ObjectFactory() {
    }

    public DistributionSite createDistributionSite() {
        return new DistributionSite();
    }

    public Partner createPartner() {
        return new Partner();
    }

    public Partner.Properties createPartnerProperties() {
        return new Partner.Properties();
    }

    public DistributionSite.ExportConfParams createDistributionSiteExportConfParams() {
        return new DistributionSite.ExportConfParams();
    }

    public DistributionSite.DistConfParams createDistributionSiteDistConfParams() {
        return new DistributionSite.DistConfParams();
    }

    public Site createSite() {
        return new Site();
    }

    public Errors createErrors() {
        return new Errors();
    }

    public CmsSenderSite createCmsSenderSite() {
        return new CmsSenderSite();
    }

    public LookupKeysType createLookupKeysType() {
        return new LookupKeysType();
    }

    public MsosType createMsosType() {
        return new MsosType();
    }

    public LogicalSite createLogicalSite() {
        return new LogicalSite();
    }

    public ResourceList createResourceList() {
        return new ResourceList();
    }

    public Mso createMso() {
        return new Mso();
    }

    public SitesType createSitesType() {
        return new SitesType();
    }

    public Partner.ChildPartners createPartnerChildPartners() {
        return new Partner.ChildPartners();
    }

    public TrackingSite createTrackingSite() {
        return new TrackingSite();
    }

    public ReferenceType createReferenceType() {
        return new ReferenceType();
    }

    public Partner.Properties.Entry createPartnerPropertiesEntry() {
        return new Partner.Properties.Entry();
    }

    public DistributionSite.ExportConfParams.Entry createDistributionSiteExportConfParamsEntry() {
        return new DistributionSite.ExportConfParams.Entry();
    }

    public DistributionSite.DistConfParams.Entry createDistributionSiteDistConfParamsEntry() {
        return new DistributionSite.DistConfParams.Entry();
    }

    /**
     * Overloads the no-argument createSite: this version wraps an existing value instead of
     * creating one. The null scope makes the declaration global rather than local to an enclosing
     * type.
     */
    @XmlElementDecl(namespace = "http://media.vendor.example/cms/services", name = "site")
    public JAXBElement<Site> createSite(Site value) {
        return new JAXBElement<Site>(_Site_QNAME, Site.class, null, value);
    }

    /**
     * Same wrapping for a distribution site, under its own qualified name and declared type.
     */
    @XmlElementDecl(namespace = "http://media.vendor.example/cms/services", name = "distributionSite")
    public JAXBElement<DistributionSite> createDistributionSite(DistributionSite value) {
        return new JAXBElement<DistributionSite>(_DistributionSite_QNAME, DistributionSite.class, null, value);
    }

}
