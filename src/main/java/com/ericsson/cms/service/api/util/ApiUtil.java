/*
 * Converts between parameter maps and workflow message XML. getDeviceRequestPayload marshals a
 * control message to a DOM and serializes it with an identity transformer. parseWPCLResponse
 * parses the XML back into a message and copies out its payload values. Both wrap any failure in
 * an unchecked RequestException that keeps the cause, and neither keeps state.
 */
package com.ericsson.cms.service.api.util;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import com.ericsson.cms.service.api.exception.RequestException;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

/**
 * Builds and reads the workflow (WPCL) messages that API clients exchange with devices.
 */
public final class ApiUtil {

    private ApiUtil() {
    }

    /** A control message with the UID and the parameters, as XML. */
    public static String getDeviceRequestPayload(String uID, Map<String, String> params) {
        WorkflowMessage message = WorkflowMessageFactory.createControlMessage(uID);
        // Null params give a control message with an empty payload.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                message.getPayload().putValue(param.getKey(), param.getValue());
            }
        }
        try {
            Document document = Marshaller.newMarshaller().marshal(message);
            StringWriter writer = new StringWriter();
            // An identity transform with default output properties turns the DOM into text
            // unchanged.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            // The message names the UID so the failing request can be told apart.
            throw new RequestException("failed to build the request message " + uID, e);
        }
    }

    /** The payload values of a workflow message in XML. */
    public static Map<String, String> parseWPCLResponse(String response) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keeps element namespaces in the DOM handed to the unmarshaller.
            factory.setNamespaceAware(true);
            // A workflow message declares no document type
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // A null response throws inside the try and is also reported as RequestException.
            Document document = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)));
            WorkflowMessage message = Unmarshaller.unmarshal(document);
            // A new map is returned, so callers may change it without touching the message.
            Map<String, String> values = new HashMap<String, String>();
            for (String name : message.getPayload().getValues().keySet()) {
                values.put(name, message.getPayload().getValue(name));
            }
            return values;
        } catch (Exception e) {
            throw new RequestException("failed to read the response message", e);
        }
    }
}
