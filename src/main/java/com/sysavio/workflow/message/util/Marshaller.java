/*
 * Builds a namespace-aware DOM document from a WorkflowMessage. The root message element carries
 * uid, key, origin and type as attributes. It is followed by optional source and
 * response-destination elements, an optional command with its parameters, and a payload element
 * that is written even when it holds no values. Every element is created in the WPCL namespace
 * with the wpcl prefix, and null texts are marked nil so that Unmarshaller reads them back as
 * null. The class holds no state.
 */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a workflow message as an XML document (the form is described in {@link WPCL}).
 */
public class Marshaller {

    private Marshaller() {
    }

    public static Marshaller newMarshaller() {
        return new Marshaller();
    }

    public Document marshal(WorkflowMessage message) throws MarshalException {
        // The UID is the only required field; marshalling fails without it.
        if (message == null || message.getMessageUID() == null) {
            throw new MarshalException("A workflow message needs a message UID");
        }
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new MarshalException("No XML document builder", e);
        }
        Element root = element(document, WPCL.MESSAGE);
        document.appendChild(root);
        root.setAttribute(WPCL.UID, message.getMessageUID().getUID());
        // Key and origin are left out when they are absent or their string is null, and
        // Unmarshaller then leaves them null.
        if (message.getKey() != null && message.getKey().getKey() != null) {
            root.setAttribute(WPCL.KEY, message.getKey().getKey());
        }
        if (message.getOrigin() != null && message.getOrigin().getKey() != null) {
            root.setAttribute(WPCL.ORIGIN, message.getOrigin().getKey());
        }
        // The type is written by enum name, for example "control". Unmarshaller reads a missing
        // type as control.
        if (message.getType() != null) {
            root.setAttribute(WPCL.TYPE, message.getType().name());
        }
        // Only HTTPDevice destinations that have a URL are written; any other IDestination is
        // dropped without an error.
        appendDestination(root, WPCL.SOURCE, message.getSource());
        appendDestination(root, WPCL.RESPONSE_DESTINATION, message.getResponseDestination());

        WPCLCommand command = message.getCommand();
        if (command != null) {
            Element commandElement = element(document, WPCL.COMMAND);
            commandElement.setAttribute(WPCL.NAME, command.getName());
            // Parameters are written in the order they were added, because WPCLCommand keeps them
            // in a LinkedHashMap.
            for (Map.Entry<String, String> parameter : command.getParameters().entrySet()) {
                Element parameterElement = element(document, WPCL.PARAMETER);
                parameterElement.setAttribute(WPCL.NAME, parameter.getKey());
                setText(parameterElement, parameter.getValue());
                commandElement.appendChild(parameterElement);
            }
            root.appendChild(commandElement);
        }

        Element payloadElement = element(document, WPCL.PAYLOAD);
        if (message.getPayload() != null) {
            for (Map.Entry<String, Object> value : message.getPayload().getValues().entrySet()) {
                Element valueElement;
                // A list value becomes a list element with one item per string. For example,
                // ids=[1, 2] gives a list element named ids with two item children.
                if (value.getValue() instanceof List) {
                    valueElement = element(document, WPCL.LIST);
                    for (Object item : (List<?>) value.getValue()) {
                        Element itemElement = element(document, WPCL.ITEM);
                        setText(itemElement, (String) item);
                        valueElement.appendChild(itemElement);
                    }
                } else {
                    valueElement = element(document, WPCL.VALUE);
                    // WorkflowPayload.putValue stores every non-list value as a String, so this
                    // cast holds. A null value becomes a value element marked nil.
                    setText(valueElement, (String) value.getValue());
                }
                // The name attribute is set after the branch because both element kinds carry it.
                valueElement.setAttribute(WPCL.NAME, value.getKey());
                payloadElement.appendChild(valueElement);
            }
        }
        root.appendChild(payloadElement);
        return document;
    }

    private void appendDestination(Element root, String name, IDestination destination) {
        if (destination instanceof HTTPDevice && ((HTTPDevice) destination).getUrl() != null) {
            Element element = element(root.getOwnerDocument(), name);
            element.setTextContent(((HTTPDevice) destination).getUrl());
            root.appendChild(element);
        }
    }

    /** A null value is written as an empty element marked nil, so it reads back as null. */
    private static void setText(Element element, String text) {
        if (text == null) {
            element.setAttribute(WPCL.NIL, "true");
        } else {
            element.setTextContent(text);
        }
    }

    private static Element element(Document document, String name) {
        // The qualified name is the prefix plus the local name, for example wpcl:payload, in the
        // WPCL namespace.
        return document.createElementNS(WPCL.NAMESPACE, WPCL.PREFIX + name);
    }
}
