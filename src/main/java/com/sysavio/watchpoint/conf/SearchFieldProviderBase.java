package com.sysavio.watchpoint.conf;

import com.sysavio.watchpoint.pmm.util.ExternalLocalizedMessageResolver;

import java.io.File;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base of the providers of search field definitions. A definition file lists its fields as
 * <code>&lt;mdmsearchfield assetType="..." xpath="..." displayName="key" isMultiValued="true|false"/&gt;</code>
 * elements; the display name is a message key, resolved through the provider's message resolver.
 * An outside definition file stands in the content-management folder of the product directory.
 */
public abstract class SearchFieldProviderBase
{
    /** The folder of the outside definition files, under the product directory. */
    public static final String BSEARCH_FILE_DIRECTORY = "conf" + File.separator + "contentMgmt";

    public static final String CONTENT_MGMT_CONFIG_DIR_FULL_PATH = System.getProperty("com.sysavio.cms.product.dir")
            + File.separator + BSEARCH_FILE_DIRECTORY;

    /** Takes each field of a definition file. */
    public interface SearchFieldHandler
    {
        void field(String assetType, String xpath, String displayName, boolean isMultiValue) throws Exception;
    }

    /**
     * @return a builder per thread, namespace aware, that validates against the schema (none when
     *         the schema is null)
     */
    protected static ThreadLocal<DocumentBuilder> getThreadLocalDocumentBuilder(final URL schemaUrl)
    {
        return ThreadLocal.withInitial(() -> {
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                if (schemaUrl != null)
                {
                    factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaUrl));
                }
                return factory.newDocumentBuilder();
            }
            catch (Exception e)
            {
                throw new IllegalStateException("Cannot make a parser for the schema " + schemaUrl, e);
            }
        });
    }

    /**
     * Hands each field element of the document, in document order, to the handler; what the
     * handler throws ends the walk.
     */
    protected void processDocument(Document doc, ExternalLocalizedMessageResolver messageResolver,
            SearchFieldHandler handler) throws Exception
    {
        NodeList fields = doc.getElementsByTagNameNS("*", "mdmsearchfield");
        for (int i = 0; i < fields.getLength(); i++)
        {
            Element field = (Element) fields.item(i);
            handler.field(field.getAttribute("assetType"), field.getAttribute("xpath"),
                    messageResolver.resolve(field.getAttribute("displayName")),
                    Boolean.parseBoolean(field.getAttribute("isMultiValued")));
        }
    }
}
