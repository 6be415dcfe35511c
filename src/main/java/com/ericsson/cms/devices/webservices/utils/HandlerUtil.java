package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.metadata.IMetadataService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.communication.PMMMessageService;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.modelmbean.XMLParseException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.axis.utils.StringUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers for Axis handlers: reading WorkflowMessage parameters, loading handler mappings
 * and looking up services.
 */
public class HandlerUtil {

    private static final String COMPONENT = "WatchPoint";

    private static final String ENTITY = "Workflow";

    private static final String SOAP_ACTION_HEADER = "SOAPAction";
    private static Logger logger = Logger.getLogger(HandlerUtil.class);

    private static final String MESSAGE_UID = "MessageUID";

    private static final String HANDLER_CLASS_NAME = "HandlerClassName";

    public static final String CONFLICT_RESOLUTION_URL_PREFIX = "/portal/#Content.Search?action=DECONFLICT&titleId=";

    /**
     * Only static members, so no instances are created.
     */
    private HandlerUtil() {

    }

    /**
     * Load handlers
     *
     * @param mappingFileName mapping file name
     * @param handlerNodeName mapping node name handler
     * @return map of message id, handler class
     */
    public static Map<String, String> loadHandlers(final String mappingFileName, final String handlerNodeName)
            throws XMLParseException, ParserConfigurationException, SAXException, IOException {

        final Map<String, String> handlerMappings = new HashMap<String, String>();

        // Empty names and a missing servlet context are logged and give an empty map. A mapping
        // file that cannot be found throws instead, so a misnamed file is not silently ignored.
        if (StringUtils.isEmpty(mappingFileName) || StringUtils.isEmpty(handlerNodeName)) {
            logger.error("Mapping file name/Handler tag name empty");
            return handlerMappings;
        }

        final ServletContext sc = getServletContext();

        if (sc == null) {
            logger.error("Can not get servlet context");
            return handlerMappings;
        }
        // The name is resolved under WEB-INF, so "handlers.xml" is read from
        // "/WEB-INF/handlers.xml".
        final InputStream is = sc.getResourceAsStream(new StringBuilder(MAPPING_FILE_PATH).append(mappingFileName)
                .toString());
        if (is == null) {
            throw new XMLParseException("mapping file not found");
        }

        try {
            final NodeList nodeList = getNodeListFromInputStream(handlerNodeName, is);
            buildHandlerMapping(mappingFileName, handlerMappings, nodeList);
        } finally {
            is.close();
        }

        return handlerMappings;
    }

    private static void buildHandlerMapping(final String mappingFileName, final Map<String, String> handlerMappings,
            final NodeList nodeList) throws XMLParseException {
        for (int i = 0; i < nodeList.getLength(); i++) {
            final Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                final Element eElement = (Element) node;
                // Each handler element must have MessageUID and HandlerClassName children, or
                // item(0) is null and this throws. Only the first of each is read, and whitespace
                // around the text is kept.
                final String MessageUID = eElement.getElementsByTagName(MESSAGE_UID).item(0).getTextContent();
                final String HandlerClassName = eElement.getElementsByTagName(HANDLER_CLASS_NAME).item(0)
                        .getTextContent();
                // cross check if already handler attached to messageUID
                if (handlerMappings.containsKey(MessageUID)) {
                    final String message = new StringBuilder(
                            "more than one handlers associated to MessageUID , review the ").append(mappingFileName)
                            .toString();
                    // A repeated MessageUID fails the whole load rather than letting the later
                    // entry win. No partial map is returned.
                    throw new XMLParseException(message);

                }

                handlerMappings.put(MessageUID, HandlerClassName);
            }
        }
    }

    private static NodeList getNodeListFromInputStream(final String handlerTagName, final InputStream is)
            throws ParserConfigurationException, SAXException, IOException {
        final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = null;
        doc = dBuilder.parse(is);
        doc.getDocumentElement().normalize();
        // Matches elements with this tag at any depth, in document order, so nested handler
        // elements are also picked up.
        return doc.getElementsByTagName(handlerTagName);
    }

    private static final String MAPPING_FILE_PATH = "/WEB-INF/";

    /**
     * returns the WorkflowMessage Key
     *
     * @param message WorkflowMessage
     * @return wpcl message Key
     */
    public static String getWorkorderRequestKey(final WorkflowMessage message) {
        return message.getKey().toString();
    }

    /**
     * @param titleId
     *            Title Id.
     * @return conflict resolution URL for the title.
     */
    public static String getConflictResolutionUrl(final String titleId) {

        // Example: titleId "42" gives "/portal/#Content.Search?action=DECONFLICT&titleId=42". The
        // id is appended as given.
        return new StringBuilder(CONFLICT_RESOLUTION_URL_PREFIX).append(titleId).toString();
    }

    /**
     * Returns the Long value from the given parameter in a WorkflowMessage.
     * 
     * @param message
     *            A WorkflowMessage.
     * @param paramName
     *            Parameter name.
     * @return Long value.
     */
    public static Long getLongValue(final WorkflowMessage message, final String paramName) {

        final String value = getStringValueTrimmed(message, paramName);

        // A present value that is not a whole number throws NumberFormatException. A blank value
        // gives null, not zero.
        return value != null ? Long.valueOf(value) : null;
    }

    /**
     * Returns the boolean value from the given parameter in a WorkflowMessage.
     * <p>
     * If the parameter in the WorkflowMessage is ommitted or null, then this method return false.
     */
    public static boolean getBooleanValue(final WorkflowMessage message, final String paramName) {

        // Case-insensitive "true", "yes" and "on" give true. Anything else, including an absent
        // value, gives false.
        return BooleanUtils.toBoolean(getStringValueTrimmed(message, paramName));
    }

    /**
     * Returns the String value from the given parameter without leading and following whitespaces.
     * 
     * @param message
     *            A WorkflowMessage.
     * @param paramName
     *            Parameter name.
     * @return String value.
     */
    public static String getStringValueTrimmed(final WorkflowMessage message, final String paramName) {

        // A message with no payload is treated like one without the parameter.
        String value = message.getPayload() != null ? message.getValue(paramName) : null;
        if (value == null) {
            return null;
        }

        value = value.trim();

        // A blank or whitespace-only value counts as absent. Example: "  42 " becomes "42" and "
        // " becomes null.
        return (value.length() == 0) ? null : value;
    }

    /**
     * Returns the String List value from the given parameter without leading and following whitespaces.
     * 
     * @param message
     *            A WorkflowMessage.
     * @param paramName
     *            Parameter name.
     * @return String List value.
     */
    public static List<String> getListOfStringValueTrimmed(final WorkflowMessage message, final String paramName) {

        final Object value = message.getPayload() != null ? message.getParameterValue(paramName) : null;
        if (value == null) {
            return null;
        }

        if (value instanceof List) {
            // Elements are assumed to be Strings. A non-String element throws ClassCastException
            // in the loop below, not here.
            final List<String> list = (List<String>) value;
            final List<String> listStringValueTrimmed = new ArrayList<String>();
            for (String each : list) {
                final String trimmed = each.trim();
                if (!trimmed.isEmpty()) {
                    listStringValueTrimmed.add(trimmed);
                }
            }
            // If no entries remain, null is returned rather than an empty list, so callers test
            // for null only.
            if (listStringValueTrimmed.isEmpty()) {
                return null;
            }
            return listStringValueTrimmed;
        }
        // A parameter that is present but not a List is an error, while a missing parameter or a
        // missing payload returns null above.
        throw new RuntimeException(new StringBuilder("Parameter ").append(paramName).append(" has to be List datatype.").toString());

    }

    /**
     * Sends the WorkflowMessage as a SOAP message to the given URL.
     * 
     * @param wfsMessage
     *            WorkflowMessage.
     * @param url
     *            Endpoint URL.
     * @return the reply.
     */
    public static SOAPMessage sendMessage(final WorkflowMessage wfsMessage, final String url) throws SOAPException {
        final SOAPMessage response = MessageFactory.newInstance().createMessage();
        final MimeHeaders headers = response.getMimeHeaders();
        // The SOAPAction header is sent but empty, so the endpoint cannot route on it and must go
        // by the body.
        headers.addHeader(SOAP_ACTION_HEADER, "");
        final SOAPBody requestBody = response.getSOAPBody();
        requestBody.addDocument(generateDocument(wfsMessage));
        final SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
        // Blocks until the endpoint replies or the call fails with SOAPException.
        final SOAPMessage reply;
        try {
            reply = connection.call(response, url);
        } finally {
            connection.close();
        }
        return reply;
    }

    /**
     * Generates a document from a WorkflowMessage.
     * 
     * @param wfsMessage
     *            WorkflowMessage.
     * @return Document.
     */
    public static Document generateDocument(final WorkflowMessage wfsMessage) {

        Document doc = null;
        try {
            doc = Marshaller.newMarshaller().marshal(wfsMessage);
            logger.debug(new StringBuilder("Genereated document:").append(doc.getTextContent()).toString());
        } catch (MarshalException e) {
            logger.error(new StringBuilder("Failed to marshal notificationReq obj: ").append(wfsMessage)
                    .append(". Error: ").append(e.getMessage())
                    .toString());
            // A marshalling failure is rethrown unchecked after logging, so callers need not
            // declare MarshalException.
            throw new RuntimeException(e);
        }
        return doc;
    }

    /**
     * gets callback url
     *
     * @param message notificationReq obj
     * @return endpoint
     */
    public static String getResponseDestination(final WorkflowMessage message) {
        // The response destination must be an HTTPDevice; any other type throws
        // ClassCastException.
        return ((HTTPDevice) message.getResponseDestination()).getUrl();
    }

    /**
     * Gets the Title Manager.
     * 
     * @return ITitleManager.
     */
    public static ITitleManager getTitleManager() {

        ITitleManager service = null;
        try {
            // Only runtime failures are wrapped. The resource name identifies the injected
            // instance.
            service = InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE, ITitleManager.class);
        } catch (RuntimeException e) {
            String msg = "Failed to lookup the Title Manager service("
                    + HandlerUtil.TITLE_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg, e);
        }

        return service;
    }

    private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";

    /**
     * Gets the title.
     * 
     * @param titleId
     *            Title Id.
     * @return Title.
     */
    public static Title getTitle(final long titleId) {

        Title title = null;

        try {
            // A failed lookup and a missing title both report "does not exist"; the cause is kept
            // only for the failed lookup.
            title = getTitleManager().get(titleId);
        } catch (RuntimeException e) {
            throw new RuntimeException("The title[" + titleId + "] does not exist.", e);
        }

        if (title == null) {
            throw new RuntimeException("The title[" + titleId + "] does not exist.");
        }

        return title;
    }

    /**
     * 
     * @param titleId
     * @return title with only committed revision
     */
    public static Title getCommittedTitle(final long titleId) {
        // Passing true skips a draft revision, so the committed state is returned.
        return getLatestRevisionTitle(titleId, true);
    }

    /**
     * 
     * @param titleId
     * @param ignoreDraft
     *            whether to ignore a draft revision
     * @return title with its latest revision
     */
    public static Title getLatestRevisionTitle(final long titleId, final Boolean ignoreDraft) {

        // Unlike getTitle, there is no null check or wrapping here, so a null result reaches the
        // caller.
        return getTitleManager().get(titleId, ignoreDraft);

    }

    /**
     * Gets the editable title.
     * 
     * @param titleId
     *            Title Id.
     * @return Editable Title.
     */
    public static Title getTitleForUpdate(final long titleId) {

        Title title = null;

        try {
            title = getTitleManager().getForUpdate(titleId);
        } catch (RuntimeException e) {
            throw new RuntimeException("The title[" + titleId + "] does not exist.", e);
        }

        if (title == null) {
            throw new RuntimeException("The title[" + titleId + "] does not exist.");
        }

        // Inactive titles are refused for update, although getTitle still returns them.
        if (!title.getIsActive()) {
            throw new RuntimeException("The title[" + title.getId() + "] has been deleted.");
        }

        return title;
    }

    /**
     * Gets the title action source id.
     * 
     * @param message
     *            A WorkflowMessage.
     * @return Title action source id
     */
    public static ITitleActionSource getActionSource(final WorkflowMessage message) {

        IMessageKey origin = message.getOrigin();

        final String processId = origin != null ? origin.toString() : null;

        // A blank origin is rejected because the source id must identify the sending process.
        if (processId == null || processId.trim().length() == 0) {
            throw new RuntimeException("Failed to get the workflow process ID from the WPCL message.");
        }

        // Example: origin "123" and key "456" give the source id "123|456".
        final String sourceId = processId + "|" + message.getKey().toString(); // a workflow process can send multiple messages

        return new TitleActionSource(HandlerUtil.COMPONENT, HandlerUtil.ENTITY, sourceId);
    }

    /**
     * Get the asset associated with a given title. If not found, throw an exception.
     * 
     * @param title
     *            The title in which the asset is searched.
     * @param assetId
     *            The target asset id.
     * @return The asset asscoiated with the given title and asset Id.
     */
    public static Asset getAsset(final Title title, final long assetId) {
        return getAsset(title, assetId, true);
    }

    /**
     * Get the asset associated with a given title.
     * 
     * @param title
     *            The title in which the asset is searched.
     * @param assetId
     *            The target asset id.
     * @param failOnNoMatch
     *            Whether to throw exception if not found.
     * @return The asset asscoiated with the given title and asset Id.
     */
    public static Asset getAsset(final Title title, final long assetId, final boolean failOnNoMatch) {

        Asset asset = title.getAsset(assetId);

        // When failOnNoMatch is false, a missing asset is returned as null.
        if (asset == null && failOnNoMatch) {
            throw new RuntimeException("The title[" + title.getId() + "] does not contain asset[" + assetId + "]");
        }

        return asset;
    }

    /**
     * Get the file asset associated with a given title. If not found, throw an exception.
     * 
     * @param title
     *            The title in which the file asset is searched.
     * @param fileAssetId
     *            The target file asset id.
     * @return The file asset asscoiated with the given title and file asset Id.
     */
    public static File getFileAsset(final Title title, final long fileAssetId) {
        return getFileAsset(title, fileAssetId, true);
    }

    public static File getFileAsset(final Title title, final long fileAssetId, final boolean failOnNoMatch) {

        File file = title.getFile(fileAssetId);

        // When failOnNoMatch is false, a missing file is returned as null.
        if (file == null && failOnNoMatch) {
            throw new RuntimeException("The title[" + title.getId() + "] does not contain file asset[" + fileAssetId + "]");
        }

        return file;
    }

    /**
     * Gets the Metadata Service.
     * 
     * @return IMetadataService.
     */
    public static IMetadataService getMetadataService() {

        IMetadataService service = null;

        try {
            // Exception is caught here, checked exceptions included. The lookup goes by interface,
            // and the name constant appears only in the error text.
            service = ServiceRegistry.getDefault().lookup(IMetadataService.class);
        } catch (Exception e) {
            String msg = "Failed to lookup the Metadata service("
                    + HandlerUtil.METADATA_SERVICE + ").";
            throw new RuntimeException(msg, e);
        }

        return service;
    }

    public static IContentClassService getContentClassService() {
        IContentClassService service = null;

        try {
            service = ServiceRegistry.getDefault().lookup(IContentClassService.class);
        } catch (Exception e) {
            String msg = "Failed to lookup the ContentClass service("
                    + HandlerUtil.CONTENTCLASS_SERVICE + ").";
            throw new RuntimeException(msg, e);
        }
        return service;
    }

    public static IConfigurationService getConfigurationService() {
        IConfigurationService service = null;

        try {
            // getService already wraps lookup failures, so an error reaching here is wrapped
            // twice.
            service = HandlerUtil.getService(CONFIGURATION_SERVICE, IConfigurationService.class);
        } catch (Exception e) {
            String msg = "Failed to lookup the Configuration service("
                    + HandlerUtil.CONFIGURATION_SERVICE + ").";
            throw new RuntimeException(msg, e);
        }
        return service;
    }

    private static final String METADATA_SERVICE = "cms/MetadataService/local";

    private static final String CONTENTCLASS_SERVICE = "cms/ContentClassService/local";

    private static final String CONFIGURATION_SERVICE = "cms/ConfigurationService/local";

    /**
     * Get the PMM message service.
     * 
     * @return the PMM message service.
     */
    public static PMMMessageService getPMMMessageService() {

        PMMMessageService service = null;

        try {
            service = ServiceRegistry.getDefault().lookup(PMMMessageService.class);
        } catch (Exception e) {
            String msg = "Failed to lookup the ContentClass service("
                    + HandlerUtil.CONTENTCLASS_SERVICE + ").";
            throw new RuntimeException(msg, e);
        }

        return service;
    }

    /**
     * Returns the List parameter from the given WorkflowMessage.
     * 
     * @param request
     *            The WorkflowMessage.
     * @param name
     *            Parameter name.
     * @return List parameter.
     */
    public static List<String> getListParameter(final WorkflowMessage request, final String name) {

        final Object value = request.getParameterValue(name);
        // Unlike getListOfStringValueTrimmed, there is no payload check and no trimming. A null or
        // non-List value is reported as missing.
        if (value instanceof List) {
            return (List<String>) value;
        }

        throw new RuntimeException("Parameter " + name + " is required");
    }

    /**
     * Gets the services required to a workflow package.
     * 
     * @param resourceName
     *            Resource Name.
     * @param type
     *            Service Class.
     * @return An instance of the service.
     */
    public static <T> T getService(final String resourceName, final Class<T> type) {

        try {
            // The cast is unchecked. The type argument only fixes T, so a wrong service type
            // surfaces as ClassCastException where the caller assigns the result.
            return (T) InjectionUtil.injectInstance(resourceName);
        } catch (RuntimeException e) {
            String msg = "Failed to lookup the service(" + resourceName + ").";
            throw new RuntimeException(msg, e);
        }
    }

    public static String getSourceString() {
        // Outside an Axis request this returns an empty string rather than null. Inside one, a
        // missing property still gives null.
        if (MessageContext.getCurrentContext() == null) {
            logger.warn("Cannot get source URL");
            return "";
        }
        return (String) MessageContext.getCurrentContext().getProperty("transport.url");
    }

    /**
     * Return Servlet Context
     * 
     * @return ServletContext
     */
    private static ServletContext getServletContext() {
        // Must run while Axis is handling a request: with no current message context this line
        // throws. A missing servlet property yields null, which loadHandlers treats as "no
        // mappings".
        final HttpServlet servlet = (HttpServlet) MessageContext.getCurrentContext().getProperty(HTTPConstants.MC_HTTP_SERVLET);
        return (servlet == null) ? null : servlet.getServletContext();
    }
}
