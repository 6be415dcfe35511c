/*
 * Builds one JAXB context over the package of the generated Specification class and reuses it for
 * every call, creating a fresh unmarshaller or marshaller each time to read a specification from a
 * file path or reader, or to write one to a file as indented XML.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;

import java.io.File;
import java.io.Reader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Reads and writes specification documents as their JAXB form (the "jaxb" package), without
 * turning them into the Specification model.
 */
public class SpecificationJaxbService
{
    private final JAXBContext context;

    public SpecificationJaxbService() throws JAXBException
    {
        // A context made from a package name needs that package to hold an ObjectFactory or a
        // jaxb.index file, else JAXBException is thrown here.
        context = JAXBContext.newInstance(Specification.class.getPackage().getName());
    }

    public Specification unmarshal(String filePath) throws JAXBException
    {
        return (Specification) context.createUnmarshaller().unmarshal(new File(filePath));
    }

    public Specification unmarshal(Reader reader) throws JAXBException
    {
        return (Specification) context.createUnmarshaller().unmarshal(reader);
    }

    public void marshal(Specification specification, String filePath) throws JAXBException
    {
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(specification, new File(filePath));
    }
}
