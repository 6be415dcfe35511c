package com.sysavio.cms.services.titles;

import com.sysavio.cms.services.util.ConversionUtil;
import com.sysavio.cms.services.util.HrefHelper;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.Specification;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class to provide some common XML features.
 */
public class XmlUtil {

    /**
     * Find the first node in the given parent that matches the given path.
     *
     * @param path
     *            The path of first child to find
     * @param parent
     *            The parent of the child to find
     * @return Node the first matching child
     */
    public static Node findFirstChildNode(final String path, final Node parent) {
        // The path is split on "/" and followed one level at a time through direct children only.
        // For example, "a/b" finds the first child named "a", then that node's first child named
        // "b".
        return findFirstChildNode(path.split("/"), 0, parent);
    }

    /**
     * Find the first node in the given parent that matches the given path.
     *
     * @param path
     *            The path as a array of elements
     * @param index
     *            The index to begin searching
     * @param parent
     *            The parent of the child to find
     * @return Node the first matching child
     */
    public static Node findFirstChildNode(final String[] path, final int index, final Node parent) {
        // index must be a valid position in path. Callers start at 0, and each match moves one
        // step deeper.
        NodeList children = parent.getChildNodes();

        // search children nodes
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String childName = child.getNodeName();
            // Names are compared exactly with getNodeName, so a prefixed element matches only with
            // its prefix. Only the first child whose name matches is descended into. If that
            // subtree lacks the rest of the path, the result is null and later siblings with the
            // same name are not tried.
            if ((path[index].equals(childName)) && (path.length == index + 1)) {
                // last element in path, and names match: stop searching
                return child;
            } else if (path[index].equals(childName)) {
                // names match, but last element in path has not been reached
                return findFirstChildNode(path, index + 1, child);
            }
        }
        // no matching nodes found
        return null;
    }

    /**
     * Convert Title Asset to Document.
     *
     * @param spec Specification in use for title
     * @param servletReq the request used to build the title href
     * @param title title to convert
     * @param messages title validation messages, may be null
     * @return Document
     * @throws TranslationException
     *             if conversion fails
     */
    public static Document convertTitle(Specification spec, HttpServletRequest servletReq, Title title, List<TitleValidationMessage> messages)
            throws TranslationException {

        ISpecHandler specHandler = spec.getSpecHandler();

        Asset root = title.getAsset();

        Document document = specHandler.convertAssetToXMLDocument(root);

        // Only the "TTV" specification gets the cmsTitle wrapper. For any other specification, the
        // spec handler's document is returned unchanged.
        if (spec.getName().equals("TTV")) {
            // Create cmsTitle elements...

            Element cmsTitle = document.createElement("cmsTitle");
            cmsTitle.setAttribute("href", HrefHelper.buildTitleGetHref(servletReq, title.getId()));

            // status is always present
            Element status = document.createElement("status");
            status.setTextContent(title.getStatus().toString());
            cmsTitle.appendChild(status);

            // The following elements are only appropriate if the asset is a non-copy package at the top-level
            if (!title.isCopy() && root.getAssetType().equalsIgnoreCase("PACKAGE")) {
                // distributionStatus is always present
                Element distributionStatus = document.createElement("distributionStatus");
                distributionStatus.setTextContent(title.getDistributionStatus().toString());
                cmsTitle.appendChild(distributionStatus);

                // distributionDate is optional
                if (title.getDistributionDate() != null) {
                    Element distributionDate = document.createElement("distributionDate");
                    distributionDate.setTextContent(title.getDistributionDate().toString());
                    cmsTitle.appendChild(distributionDate);
                }

                // processingStatus is always present
                Element processingStatus = document.createElement("processingStatus");
                processingStatus.setTextContent(title.getProcessingStatus().toString());
                cmsTitle.appendChild(processingStatus);
            }

            // create <metadata> child, move ECMF into it, then put metadata into <cmsTitle>
            // cmsTitle created above with attributes and status subelement

            Element metadata = document.createElement("metadata");
            // Child order in cmsTitle is status, then the package-only elements, then metadata,
            // then validation messages last.
            cmsTitle.appendChild(metadata);

            // place asset document into metadata element
            Element ecmf = document.getDocumentElement();
            // A Document may hold only one document element. The asset root has to be detached
            // here before cmsTitle is appended to the document below.
            document.removeChild(ecmf);
            metadata.appendChild(ecmf);

            // add cmsTitle (which contains metadata containing ecmf) to document
            document.appendChild(cmsTitle);

            // A null or empty list adds no TitleValidationMessages element at all.
            if (messages != null && !messages.isEmpty()) {
                // put title validation messages at title level
                cmsTitle.appendChild(getValidationErrorMessages(messages, document));
            }
        }

        return document;
    }

    /**
     * Extract TitleValidationMessage(s) to an Element so they can be sent in a http reponse.
     *
     * @param messages extracts these messages to an Element allowing them
     * to be embedded in a message.
     *
     * @param document used to create the elements
     *
     * @return Element created from messages
     */
    public static Element getValidationErrorMessages(List<TitleValidationMessage> messages, Document document) {

        Element validationErrorMessages = document.createElement("TitleValidationMessages");
        for (TitleValidationMessage m : messages) {
            Element me = document.createElement("TitleValidationMessage");
            // The type attribute is left off when a message has no type.
            if (m.getType() != null) {
                me.setAttribute("type", m.getType().name());
            }
            me.setTextContent(m.getMessage());
            validationErrorMessages.appendChild(me);
        }
        return validationErrorMessages;
    }

    /**
     * Compile title purge errors into an XML document.
     *
     * @param result
     *            Titles mapped to their purge errors
     * @return Purge error document
     * @throws Exception
     *             if creating the document fails
     */
    public static Document createPurgeErrorDoc(final Map<Title, Exception> result) throws Exception {

        DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = df.newDocumentBuilder();
        Document doc = db.newDocument();

        // The document has one "sitetitle" child per map entry, in the map's iteration order.
        Element root = doc.createElement("sitetitles");
        doc.appendChild(root);
        for (Map.Entry<Title, Exception> entry : result.entrySet()) {
            Element title = doc.createElement("sitetitle");

            Node titleId = ConversionUtil.createChild("titleId", entry.getKey().getId(), doc);
            title.appendChild(titleId);

            Node error = ConversionUtil.createChild("error", entry.getValue().getLocalizedMessage(), doc);
            title.appendChild(error);

            root.appendChild(title);

        }
        return doc;
    }

    /**
     * Strips out the ECMFSpec documentId, originalDocumentId, revision and originalDocumentRevision attributes as well any assetId attributes within the given document.
     *
     * @param doc
     *            The document to modify
     * @throws XPathExpressionException
     *             if any of the XPath processing fails
     */
    public static void stripOutEcmfIdentifiers(final Document doc) throws XPathExpressionException {
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        // "//@assetId" matches the attribute at any depth. Each one is removed by name through its
        // owner element, because an Attr node cannot remove itself.
        NodeList assetIds = (NodeList) xpath.evaluate("//@assetId", doc, XPathConstants.NODESET);
        for (int i = 0; i < assetIds.getLength(); i++) {
            Node assetId = assetIds.item(i);
            Element element = ((Attr) assetId).getOwnerElement();
            element.removeAttribute("assetId");
        }
        // "/ECMFSpec" matches only when ECMFSpec is the document element, so there is at most one
        // match. An ECMFSpec nested under another root keeps these attributes.
        NodeList ecmfSpecs = (NodeList) xpath.evaluate("/ECMFSpec", doc, XPathConstants.NODESET);
        for (int i = 0; i < ecmfSpecs.getLength(); i++) {
            Element ecmfSpec = (Element) ecmfSpecs.item(i);
            ecmfSpec.removeAttribute("documentId");
            ecmfSpec.removeAttribute("originalDocumentId");
            ecmfSpec.removeAttribute("revision");
            ecmfSpec.removeAttribute("originalDocumentRevision");
        }
    }

    /**
     * Retrieve the contents of the given document.
     *
     * @param document
     *            The document from which to retrieve the contents
     * @return String document contents as a string
     * @throws TransformerException
     *             if the transform process fails
     */
    public static String getDocumentContents(final Document document) throws TransformerException {
        return getDocumentContents(document, false);
    }

    /**
     * @param omitXmlDeclaration true to leave out the XML declaration, for contents that are put
     *            inside another document
     */
    public static String getDocumentContents(final Document document, final boolean omitXmlDeclaration) throws TransformerException {
        DOMSource domSource = new DOMSource(document);
        StringWriter w = new StringWriter();
        StreamResult result = new StreamResult(w);
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // A transformer created without a stylesheet copies the DOM as is. With default output
        // properties, the result includes an XML declaration and no indentation.
        Transformer transformer = transformerFactory.newTransformer();
        if (omitXmlDeclaration) {
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        }
        transformer.transform(domSource, result);
        return w.toString();
    }

}
