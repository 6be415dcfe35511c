package com.sysavio.cms.services.mso.resource;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface 
 * generated in the com.sysavio.cms.services.mso.resource package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation for XML content. The Java representation
 * of XML content can consist of schema derived interfaces and classes representing
 * the binding of schema type definitions, element declarations and model groups.  
 * Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * All three root element names share the services namespace. A document whose root is
     * ResourceList, Mso or Errors unmarshals to a JAXBElement carrying one of these names.
     */
    private static final QName _ResourceList_QNAME = new QName("http://satv.ericsson.org/cms/services", "ResourceList");
    private static final QName _Mso_QNAME = new QName("http://satv.ericsson.org/cms/services", "Mso");
    private static final QName _Errors_QNAME = new QName("http://satv.ericsson.org/cms/services", "Errors");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.sysavio.cms.services.mso.resource
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Mso.Sites }
     * 
     */
    public Mso.Sites createMsoTypeSites() {
        // JAXB needs this method to create the anonymous nested Sites type. The name follows the
        // schema type MsoType, not the Java class name.
        return new Mso.Sites();
    }

    /**
     * Create an instance of {@link Mso }
     * 
     */
    public Mso createMsoType() {
        return new Mso();
    }

    /**
     * Create an instance of {@link ResourceList }
     * 
     */
    public ResourceList createResourceListType() {
        return new ResourceList();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ResourceList }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://satv.ericsson.org/cms/services", name = "ResourceList")
    public JAXBElement<ResourceList> createResourceList(ResourceList value) {
        // The null scope makes this a global element declaration rather than one local to another
        // type.
        return new JAXBElement<ResourceList>(_ResourceList_QNAME, ResourceList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Mso }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://satv.ericsson.org/cms/services", name = "Mso")
    public JAXBElement<Mso> createMso(Mso value) {
        return new JAXBElement<Mso>(_Mso_QNAME, Mso.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Errors }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://satv.ericsson.org/cms/services", name = "Errors")
    public JAXBElement<Errors> createErrors(Errors value) {
        // This wraps an Errors value so it can be marshalled as a root element. Errors itself
        // carries no root element annotation.
        return new JAXBElement<Errors>(_Errors_QNAME, Errors.class, null, value);
    }

}
