/*
 * Produces a preview of a title's XML document. It fetches the DOM for a title and specification,
 * serializes it to text, and can wrap it as escaped text in an HTML page. The text is stored in
 * the HTTP session under a random key, and the method returns a relative JSP URL that carries the
 * key as a request parameter. Failures become a message stored the same way, with a URL to an
 * error page, so every call returns a URL.
 */
package com.sysavio.cms.portal.content.server.title.modelbuilder;

import com.sysavio.cms.portal.content.client.title.service.TitleServiceException;
import com.sysavio.cms.portal.content.server.title.TitleActionExceptionHandler;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleDocumentActionException;
import com.sysavio.watchpoint.pmm.title.conf.Specification;

import java.io.StringWriter;
import java.util.UUID;

import javax.servlet.http.HttpSession;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;

/**
 * Creates preview for a Title
 *
 */
public class UITitlePreviewBuilder {

    /**
     * Prefix (followed by the generated key) of the session attribute name, under which the preview
     * contents are stored.
     */
    public static final String TITLE_PREVIEW_CONTENTS_ATTR = "TitlePreviewContents-";
    /**
     * Request parameter that carries the key; the page combines it with
     * TITLE_PREVIEW_CONTENTS_ATTR to find the session attribute.
     */
    public static final String PREVIEW_REQUEST_PARAM = "TitlePreviewKey";
    /**
     * Relative path prefix shared by all three preview pages.
     */
    private static final String PREVIEW_URL = "cms_contentmgmt_ui/jsps/";
    private static final String XML_PAGE = "title_xml_preview.jsp";
    private static final String HTML_PAGE = "title_html_preview.jsp";
    private static final String ERROR_PAGE = "title_preview_error.jsp";

    private final HttpSession session;
    private final ITitleManager titleManager;
    private final TitleActionExceptionHandler handler;
    private final boolean useHtml;

    public UITitlePreviewBuilder(HttpSession httpSession, ITitleManager titleManager) {
        // By default the preview is sent as raw XML.
        this(httpSession, titleManager, false);
    }

    /**
     * With useHtml the XML is shown as text in an HTML page, for browsers that do not show an XML
     * document's markup.
     */
    public UITitlePreviewBuilder(HttpSession httpSession, ITitleManager titleManager, boolean useHtml) {
        this.session = httpSession;
        this.titleManager = titleManager;
        this.handler = new TitleActionExceptionHandler();
        this.useHtml = useHtml;
    }

    /**
     * Generates preview of the title, puts resulting XML string to the session and returns URL to
     * load the content
     * @param title to create the preview for
     * @param specification which specification to use for the preview
     * @return URL to load to get preview as a string (XML or an error)
     */
    public String generatePreview(Title title, Specification specification) {
        PreviewOutput output = generateTitlePreview(title, specification);
        // Each call stores a new attribute under a fresh random key, so earlier previews in the
        // same session are not overwritten.
        session.setAttribute(TITLE_PREVIEW_CONTENTS_ATTR + output.previewKey, output.contents);
        return output.url;
    }

    private PreviewOutput generateTitlePreview(Title title, Specification specification){
        PreviewOutput output = new PreviewOutput();
        // The key is generated before the try block so that error outputs also get a key and a
        // URL.
        output.previewKey = generateTitlePreviewKey();
        try {
            Document document = titleManager.getDocument(title, specification);
            output.contents = getDocumentContents(document);
            if (useHtml) {
                // Escaping makes the XML markup show as literal text inside the pre block.
                output.contents = "<html><body><pre>" + StringEscapeUtils.escapeHtml(output.contents) + "</pre></body></html>";
            }
            output.url = buildURL(output, false);
        } catch (TransformerException e) {
            output.contents = "Failed to transform the title XML document. Error: " + e.getLocalizedMessage();
            output.url = buildURL(output, true);
        } catch (TitleDocumentActionException e) {
            output.contents = "Failed to build the title XML document. Error: " + e.getLocalizedMessage();
            output.url = buildURL(output, true);
        } catch (RuntimeException e) {
            TitleServiceException se = handler.handleException(e);
            if (se.isLocalizedMessage()) {
                output.contents = se.getLocalizedMessage();
            } else {
                output.contents = "Unexpected error when generating title preview. Error: " + se.getLocalizedMessage();
            }
            output.url = buildURL(output, true);
        }
        return output;
    }

    /**
     * A transformer created without a stylesheet copies the DOM unchanged, so this only serializes
     * the document to a string.
     */
    private String getDocumentContents(Document document) throws TransformerException {

        DOMSource domSource = new DOMSource(document);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
        transformer = transformerFactory.newTransformer();
        transformer.transform(domSource, result);
        return writer.toString();
    }

    /**
     * For example, a successful HTML preview gives
     * "cms_contentmgmt_ui/jsps/title_html_preview.jsp?TitlePreviewKey=" followed by the key. The
     * key is appended without encoding, which works because a UUID string holds only hex digits
     * and hyphens.
     */
    private String buildURL(PreviewOutput output, boolean isError) {
        String url = PREVIEW_URL;
        if (isError) {
            url += ERROR_PAGE;
        } else {
            url += useHtml ? HTML_PAGE : XML_PAGE;
        }
        url += "?" + PREVIEW_REQUEST_PARAM + "=" + output.previewKey;
        return url;
    }

    private String generateTitlePreviewKey() {
        // A random UUID makes clashes between preview keys in one session very unlikely.
        return UUID.randomUUID().toString();
    }

    /**
     * Holds the key, the stored contents and the URL together so that the try block and each catch
     * block can fill them in.
     */
    private static final class PreviewOutput {

        private String contents;
        private String previewKey;
        private String url;
    }

}
