package com.sysavio.cms.contentmgmt.titlelist.plugins.basic;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Node;

/**
 * Marshals a JAXB-annotated record into a DOM document.
 *
 * @param <T> the record type
 */
public class AssetListBasicMarshaller<T> {

    /**
     * @return the Document holding the record
     * @throws IllegalStateException when the record cannot be marshalled
     */
    public Node marshal(T record) {
        try {
            JAXBContext context = JAXBContext.newInstance(record.getClass());
            Marshaller marshaller = context.createMarshaller();
            DOMResult result = new DOMResult();
            marshaller.marshal(record, result);
            return result.getNode();
        } catch (JAXBException e) {
            throw new IllegalStateException("Could not marshal " + record.getClass().getSimpleName(), e);
        }
    }
}
