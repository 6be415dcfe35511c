/*
 * Rebuilds a WorkflowMessage from a DOM document in WPCL form, the reverse of Marshaller. The
 * document entry point finds the first message element, first by namespace and then, for a parser
 * that ignored namespaces, by prefixed tag name. The element entry point reads the root attributes
 * and then walks the direct children. A child is matched by local name and counts only if it is in
 * the WPCL namespace or, when it has no namespace, carries the wpcl prefix; every other node is
 * ignored.
 */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a workflow message from its XML form (described in {@link WPCL}). The message element
 * may stand anywhere in the document, for example inside a SOAP body.
 */
public final class Unmarshaller {

    private Unmarshaller() {
    }

    public static WorkflowMessage unmarshal(Document document) throws MarshalException {
        if (document == null) {
            throw new MarshalException("No document to read a workflow message from");
        }
        NodeList found = document.getElementsByTagNameNS(WPCL.NAMESPACE, WPCL.MESSAGE);
        if (found.getLength() == 0) {
            // a document parsed without namespaces
            found = document.getElementsByTagName(WPCL.PREFIX + WPCL.MESSAGE);
        }
        if (found.getLength() == 0) {
            throw new MarshalException("The document holds no workflow message");
        }
        // Only the first match is read; any later message elements are ignored.
        return unmarshal((Element) found.item(0));
    }

    public static WorkflowMessage unmarshal(Element root) throws MarshalException {
        String uid = root.getAttribute(WPCL.UID);
        // getAttribute gives an empty string for a missing attribute, so this check rejects both a
        // missing and an empty UID.
        if (uid.length() == 0) {
            throw new MarshalException("The workflow message has no " + WPCL.UID);
        }
        // A missing type means control. The type is then passed to the constructor explicitly,
        // overriding that constructor's ack default.
        WorkflowMessage.MessageType type = WorkflowMessage.MessageType.control;
        if (root.hasAttribute(WPCL.TYPE)) {
            try {
                // valueOf is case-sensitive, so a type of "Control" fails here and becomes a
                // MarshalException.
                type = WorkflowMessage.MessageType.valueOf(root.getAttribute(WPCL.TYPE));
            } catch (IllegalArgumentException e) {
                throw new MarshalException("Unknown message type " + root.getAttribute(WPCL.TYPE), e);
            }
        }
        WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(uid),
                root.hasAttribute(WPCL.KEY) ? new MessageKeyImpl(root.getAttribute(WPCL.KEY)) : null, type);
        if (root.hasAttribute(WPCL.ORIGIN)) {
            message.setOrigin(new MessageKeyImpl(root.getAttribute(WPCL.ORIGIN)));
        }
        // Children are read in document order. A repeated source, response destination or command
        // replaces the earlier one, while values from repeated payload elements add up, and a
        // later value replaces an earlier one of the same name.
        for (Element child : children(root, null)) {
            String name = localName(child);
            if (WPCL.SOURCE.equals(name)) {
                message.setSource(new HTTPDevice(child.getTextContent()));
            } else if (WPCL.RESPONSE_DESTINATION.equals(name)) {
                message.setResponseDestination(new HTTPDevice(child.getTextContent()));
            } else if (WPCL.COMMAND.equals(name)) {
                WPCLCommand command = new WPCLCommand(child.getAttribute(WPCL.NAME));
                for (Element parameter : children(child, WPCL.PARAMETER)) {
                    // A parameter marked nil is stored with a null value.
                    command.addParameter(parameter.getAttribute(WPCL.NAME), text(parameter));
                }
                message.setCommand(command);
            } else if (WPCL.PAYLOAD.equals(name)) {
                for (Element value : children(child, null)) {
                    // Payload children other than list and value are skipped.
                    if (WPCL.LIST.equals(localName(value))) {
                        List<String> items = new ArrayList<String>();
                        for (Element item : children(value, WPCL.ITEM)) {
                            items.add(text(item));
                        }
                        message.putValue(value.getAttribute(WPCL.NAME), items);
                    } else if (WPCL.VALUE.equals(localName(value))) {
                        message.putValue(value.getAttribute(WPCL.NAME), text(value));
                    }
                }
            }
        }
        return message;
    }

    private static String text(Element element) {
        // Only the exact attribute value "true" means null. Without the nil attribute the element
        // text is returned, so an empty value element reads as an empty string.
        return "true".equals(element.getAttribute(WPCL.NIL)) ? null : element.getTextContent();
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> result = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // A node with a namespace must be in the WPCL namespace. A node without one, as from a
            // parser that ignores namespaces, is judged by its name prefix.
            boolean ours = node.getNamespaceURI() != null ? WPCL.NAMESPACE.equals(node.getNamespaceURI())
                    : node.getNodeName().startsWith(WPCL.PREFIX);
            if (node instanceof Element && ours && (localName == null || localName.equals(localName(node)))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static String localName(Node node) {
        if (node.getLocalName() != null) {
            return node.getLocalName();
        }
        String name = node.getNodeName();
        // Without a DOM local name, the text after the first colon is used, so wpcl:list gives
        // list. A name with no colon is returned whole, because indexOf gives -1.
        return name.substring(name.indexOf(':') + 1);
    }
}
