package com.sysavio.cms.services.resources;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the com.sysavio.cms.services.resources package. 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Site_QNAME = new QName("http://satv.ericsson.org/cms/services", "site");
    private final static QName _DistributionSite_QNAME = new QName("http://satv.ericsson.org/cms/services", "distributionSite");
	

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes 
     * for package: com.sysavio.cms.services.resources
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DistributionSite }
     * 
     */
    public DistributionSite createDistributionSite() {
        // The no-argument create methods let JAXB instantiate each bound class; they perform no
        // setup beyond the constructor.
        return new DistributionSite();
    }

    /**
     * Create an instance of {@link Partner }
     * 
     */
    public Partner createPartner() {
        return new Partner();
    }

    /**
     * Create an instance of {@link Partner.Properties }
     * 
     */
    public Partner.Properties createPartnerProperties() {
        return new Partner.Properties();
    }

    /**
     * Create an instance of {@link DistributionSite.ExportConfParams }
     * 
     */
    public DistributionSite.ExportConfParams createDistributionSiteExportConfParams() {
        return new DistributionSite.ExportConfParams();
    }

	/**
     * Create an instance of {@link DistributionSite.DistConfParams }
     * 
     */
    public DistributionSite.DistConfParams createDistributionSiteDistConfParams() {
        return new DistributionSite.DistConfParams();
    }

    /**
     * Create an instance of {@link Site }
     * 
     */
    public Site createSite() {
        return new Site();
    }

    /**
     * Create an instance of {@link Errors }
     * 
     */
    public Errors createErrors() {
        return new Errors();
    }

    /**
     * Create an instance of {@link LookupKeysType }
     * 
     */
    public LookupKeysType createLookupKeysType() {
        return new LookupKeysType();
    }

    public LogicalSite createLogicalSite() {
    	return new LogicalSite();
    }
    
    public ResourceList createResourceList() {
        return new ResourceList();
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
	
    /**
     * Create an instance of {@link Partner.Properties.Entry }
     * 
     */
    public Partner.Properties.Entry createPartnerPropertiesEntry() {
        return new Partner.Properties.Entry();
    }

    /**
     * Create an instance of {@link DistributionSite.ExportConfParams.Entry }
     * 
     */
    public DistributionSite.ExportConfParams.Entry createDistributionSiteExportConfParamsEntry() {
        return new DistributionSite.ExportConfParams.Entry();
    }

    /**
     * Create an instance of {@link DistributionSite.DistConfParams.Entry }
     * 
     */
    public DistributionSite.DistConfParams.Entry createDistributionSiteDistConfParamsEntry() {
        return new DistributionSite.DistConfParams.Entry();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Site }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://satv.ericsson.org/cms/services", name = "site")
    public JAXBElement<Site> createSite(Site value) {
        // Site has no @XmlRootElement, so a bare Site must go through this wrapper to be
        // marshalled as <site>. A null scope makes the element global.
        return new JAXBElement<Site>(_Site_QNAME, Site.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DistributionSite }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://satv.ericsson.org/cms/services", name = "distributionSite")
    public JAXBElement<DistributionSite> createDistributionSite(DistributionSite value) {
        // Pairs a DistributionSite with the global distributionSite element name in the services
        // namespace.
        return new JAXBElement<DistributionSite>(_DistributionSite_QNAME, DistributionSite.class, null, value);
    }
	
}
