/*
 * Parses a handler configuration stream into a map from message UID to MessageConfiguration. The
 * whole document is parsed first, then each message element becomes one entry. Parse and I/O
 * failures come back as MessageHandlerConfigurationException, and so do entries without a uid or
 * handler. If two entries share a UID, the later one replaces the earlier.
 */
package com.sysavio.watchpoint.communication.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the handler configuration file:
 * <pre>
 * &lt;message-handlers&gt;
 *   &lt;message uid="..." handler="class name" synchronous="true|false" response-uid="..."/&gt;
 * &lt;/message-handlers&gt;
 * </pre>
 * synchronous defaults to true; response-uid is optional.
 */
public final class MessageHandlerConfigReader
{
    private static final String MESSAGE = "message";
    private static final String UID = "uid";
    private static final String HANDLER = "handler";
    private static final String SYNCHRONOUS = "synchronous";
    private static final String RESPONSE_UID = "response-uid";

    private MessageHandlerConfigReader()
    {
    }

    public static Map<String, MessageConfiguration> readConfiguration(InputStream inStream)
            throws MessageHandlerConfigurationException
    {
        // A null stream is reported as a missing file, not as a parse failure.
        if (inStream == null)
        {
            throw new MessageHandlerConfigurationException("The message handler configuration file was not found");
        }

        Document document;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE in the file makes parsing fail, so no DTD or external entity is loaded.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(inStream);
        }
        catch (Exception e)
        {
            // Every failure while parsing, including parser setup and I/O, becomes this one
            // exception type, with the cause kept.
            throw new MessageHandlerConfigurationException("Failed to read the message handler configuration", e);
        }

        Map<String, MessageConfiguration> configurationMap = new HashMap<String, MessageConfiguration>();
        // Finds message elements at any depth, in document order, not only direct children of the
        // root.
        NodeList messages = document.getElementsByTagName(MESSAGE);
        for (int i = 0; i < messages.getLength(); i++)
        {
            Element element = (Element) messages.item(i);
            // An absent attribute reads as empty, and trimming makes blank values count as absent
            // too.
            String uid = element.getAttribute(UID).trim();
            String handler = element.getAttribute(HANDLER).trim();
            if (uid.length() == 0 || handler.length() == 0)
            {
                // The entry number counts message elements from 1 in document order.
                throw new MessageHandlerConfigurationException("Message entry " + (i + 1) + " lacks a uid or a handler");
            }
            String synchronous = element.getAttribute(SYNCHRONOUS).trim();
            String responseUID = element.getAttribute(RESPONSE_UID).trim();
            // An empty synchronous means true; otherwise only "true", in any case, is true, so
            // "yes" gives false.
            configurationMap.put(uid, new MessageConfiguration(uid, handler,
                    synchronous.length() == 0 || Boolean.parseBoolean(synchronous),
                    responseUID.length() == 0 ? null : responseUID));
        }
        // The map is empty when the file has no message elements.
        return configurationMap;
    }
}
