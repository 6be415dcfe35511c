/*
 * Converts between a WorkflowMessage and an IMessage whose payload is the message's XML text.
 * Outbound, the message goes through Marshaller and an identity transform to a string. Inbound,
 * the string is parsed and the document is handed to Unmarshaller. The attachment travels outside
 * the XML and is copied across in both directions, and any failure surfaces as a MarshalException.
 */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Turns a workflow message into the text message that is sent (its XML form), and back.
 */
public class WPCLConverter {

    public IMessage convert(WorkflowMessage message) throws MarshalException {
        Document document = Marshaller.newMarshaller().marshal(message);
        try {
            // A Transformer without a stylesheet copies the document unchanged; only the declared
            // output encoding is set.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return new MessageImpl(new StringPayload(writer.toString()), message.getAttachment());
        } catch (Exception e) {
            // Any failure while transforming, including factory setup, is wrapped together with
            // the message UID.
            throw new MarshalException("Could not write the workflow message " + message.getMessageUID(), e);
        }
    }

    public WorkflowMessage convert(IMessage message) throws MarshalException {
        // All three nulls are turned into the same MarshalException here instead of failing later.
        if (message == null || message.getPayload() == null || message.getPayload().getContent() == null) {
            throw new MarshalException("The message has no content");
        }
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets Unmarshaller find the message element by namespace before
            // it falls back to prefixed names.
            factory.setNamespaceAware(true);
            // A workflow message declares no document type
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // Any configuration or parse error, including a document that declares a DOCTYPE,
            // becomes a MarshalException.
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(message.getPayload().getContent())));
        } catch (Exception e) {
            throw new MarshalException("The message content is not XML", e);
        }
        WorkflowMessage result = Unmarshaller.unmarshal(document);
        // The attachment is not part of the XML, so it is copied from the carrier message.
        result.setAttachment(message.getAttachment());
        return result;
    }
}
