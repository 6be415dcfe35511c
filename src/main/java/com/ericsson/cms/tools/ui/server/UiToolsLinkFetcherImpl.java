/*
 * Serves the Tools link list to the client over GWT RPC. Links are read from conf/tools/links.xml
 * under the directory named by the product-directory system property, and the file is validated
 * against the ToolLinks.xsd schema. Display names are resolved from LinkName resources in that
 * same directory. Results are cached per client locale, and the whole cache is dropped when any
 * file in that directory is newer than the last rebuild.
 */
package com.ericsson.cms.tools.ui.server;

import com.ericsson.cms.tools.ui.client.Link;
import com.ericsson.cms.tools.ui.client.UiToolsLinkFetcher;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UiToolsLinkFetcherImpl implements UiToolsLinkFetcher, NeptuneRemoteService
{
    public static final String LINK_FILE_DIRECTORY = "conf" + File.separator + "tools";
    public static final String LINK_FILE_RELATIVE_PATH = LINK_FILE_DIRECTORY + File.separator + "links.xml";
    public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    private static final String RESOURCE_BUNDLE_BASE_NAME = "LinkName";
    private LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("tools");
    /**
     * This field is static, so all instances of this class share it, whereas linkCache belongs to
     * each instance. A null value means the cache must be rebuilt.
     */
    private static Date lastUpdateDate = null;
    private Map<Locale, List<Link>> linkCache = new HashMap<Locale, List<Link>>();

    private static final Logger logger = Logger.getLogger(UiToolsLinkFetcherImpl.class);

    @Override
    public List<Link> getLinks() throws NeptuneException
    {
        String installFolder = System.getProperty(PRODUCT_DIR);
        File linksFile = new File(installFolder + File.separator + LINK_FILE_RELATIVE_PATH);

        // A missing links file yields an empty list and resets lastUpdateDate, so the cache is
        // rebuilt once the file appears.
        if (!linksFile.exists())
        {
            lastUpdateDate = null;
            return new ArrayList<Link>();
        }

        Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();

        // The result is computed once so that the purge and the rebuild below act on the same
        // answer.
        boolean cacheIsStale = cacheIsStale();

        if (cacheIsStale)
        {
            // Purge the link cache
            linkCache.clear();
        }

        // A locale not yet cached is parsed even when nothing changed, and adding its entry also
        // moves lastUpdateDate forward to now.
        if (cacheIsStale || !linkCache.containsKey(locale))
        {
            // Add to the link cache
            linkCache.put(locale, getLinks(locale));

            // Update the last update date
            lastUpdateDate = new Date();
        }

        // Return from the cache
        return linkCache.get(locale);
    }
    
    /**
     * Check if the cache is stale by comparing the last modified dates of the files in the tools directory
     * and the last update time of the cache.
     * @return true if the cache must be rebuilt
     */
    private boolean cacheIsStale()
    {
        if(lastUpdateDate == null)
        {
            return true;
        }
        
        String installFolder = System.getProperty(PRODUCT_DIR);
        File directory = new File(installFolder + File.separator + LINK_FILE_DIRECTORY);
        // Any file in the directory counts, including any LinkName resource files there. Example:
        // with the last rebuild at 1000 ms, a file modified at 1500 ms makes compareTo return a
        // negative value, so the cache is stale.
        for(File f : directory.listFiles())
        {
            Date currentModifiedDate = new Date(f.lastModified());
            if(lastUpdateDate.compareTo(currentModifiedDate) < 0)
            {
                return true;
            }
        }
        
        return false;
    }

    private List<Link> getLinks(Locale locale)
    {
        List<Link> links = new ArrayList<Link>();

        String installFolder = System.getProperty(PRODUCT_DIR);
        File linksFile = new File(installFolder + File.separator + LINK_FILE_RELATIVE_PATH);

        DocumentBuilder builder;
        Element e;
        try
        {
            // The schema is loaded from the classpath and set on the factory, so the parser
            // validates the file while parsing it.
            URL schemaUrl = UiToolsLinkFetcherImpl.class.getResource("/com/ericsson/cms/tools/ui/ToolLinks.xsd");
            Schema schema = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema").newSchema(schemaUrl);
            DocumentBuilderFactory dbmFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            dbmFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbmFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // setFeature throws ParserConfigurationException when the parser does not support a
            // feature. That exception is caught below and the result is an empty list.
            dbmFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbmFactory.setExpandEntityReferences(false);
            dbmFactory.setSchema(schema);
            builder = dbmFactory.newDocumentBuilder();

            Document doc = builder.parse(linksFile);
            NodeList nodes = doc.getElementsByTagName("link");

            for (int i = 0; i < nodes.getLength(); i++)
            {
                e = (Element) nodes.item(i);
                String href = e.getAttribute("href");
                String displayNameKey = e.getAttribute("displayName");
                // Each link's displayName attribute is a key into the LinkName resources beside
                // links.xml, and the resolved text becomes the link label.
                String displayName = messageUtil.getMessageValueFromExternalResource(
                        System.getProperty(PRODUCT_DIR) + File.separator + LINK_FILE_DIRECTORY, RESOURCE_BUNDLE_BASE_NAME, displayNameKey);
                links.add(new Link(href, displayName));
            }

        }
        catch (ParserConfigurationException e1)
        {
            // Errors are logged rather than thrown. The caller still caches whatever list comes
            // back, which is empty if parsing failed.
            logger.error("Error while building tools links", e1);
        }
        catch (SAXException e1)
        {
            logger.error("Error while building tools links", e1);
        }
        catch (IOException e1)
        {
            logger.error("Error while building tools links", e1);
        }

        return links;
    }

    @Override
    public String getRelativePath()
    {
        // This is the same path as the @RemoteServiceRelativePath on UiToolsLinkFetcher, which the
        // client proxy calls.
        return "service/tools/uiToolsLinkFetcher";
    }

    @Override
    public Class<?> getServiceImplementation()
    {
        return getClass();
    }

}
