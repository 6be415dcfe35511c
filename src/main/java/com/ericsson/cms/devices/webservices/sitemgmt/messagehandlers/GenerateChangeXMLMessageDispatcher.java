/*
 * Handles a workflow request that writes a change XML document for one distribution site title and
 * puts a DTD file beside it. performOperation validates the SiteTitleID and ChangeXMLFilePath
 * fields and resolves the target path, appending CHANGE.XML when the path is a directory. It then
 * loads the site title and its MSOs and hands them to processTitle. processTitle runs the override
 * ruler once per MSO, wraps each resulting asset XML in an MSO element under an MSOGROUP root, and
 * saves every reported change as an MSOOverrideHistory in one batch. The document is saved, and
 * then the DTD text, read from the classpath once per instance and cached, is written as a sibling
 * file.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.XmlUtils;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverrideHistory;
import com.ericsson.cms.sites.core.mediapath.IMSOManager;
import com.ericsson.cms.sites.core.mediapath.IMSOOverridesManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.marvin.udt.NormalizationActionChange;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GenerateChangeXMLMessageDispatcher extends AbstractMessageHandler {

    private static final String CMS_EVENT_HANDLER_LOCAL = "cms/EventHandler/local";
	private Logger logger = Logger.getLogger(GenerateChangeXMLMessageDispatcher.class);
    
    private final static String CHANGE_DTD_FILE_NAME = "CHANGE.DTD";
    private final static String CHANGE_XML_FILE_NAME = "CHANGE.XML";
    private final static String MSO_MANAGER_SERVICE = "cms/MSOManager/local";
    private final static String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
    private final static String MSOOVERRIDES_MANAGER_SERVICE = "cms/MSOOverridesManager/local";
    /**
     * Each thread gets its own SearchSchemaHelper, created on that thread's first get(), so
     * concurrent requests never use the same helper instance.
     */
    private final static ThreadLocal<SearchSchemaHelper> xsdSchemaHelper = new ThreadLocal<SearchSchemaHelper>() {
        @Override
        protected SearchSchemaHelper initialValue() {
            return new SearchSchemaHelper();
        }
    };
    
    /**
     * Holds the cached DTD text. It stays null until getDtdFileContent first reads the resource,
     * and later requests on this instance reuse it.
     */
    private String dtdFileContent;

    public GenerateChangeXMLMessageDispatcher(){
    	setLogger(logger);
    }
    
    /**
     * The case-insensitive suffix test is on "xml" without the dot, so both "/out/CHANGE.XML" and
     * "/out/fooxml" pass.
     */
    private boolean isXmlFile(String finalFilePath) {
        return StringUtils.endsWithIgnoreCase(finalFilePath, "xml");
    }

    /**
     * If the content server reports the path as a directory, CHANGE.XML is appended, so
     * "/exports/site1" becomes "/exports/site1/CHANGE.XML". Any other path is returned unchanged
     * and must already name the file.
     */
    private String getFilePath(String changeXMLFilePath) {
        if (ContentServerUtil.isDirectory(changeXMLFilePath)) {
            return Paths.get(changeXMLFilePath, CHANGE_XML_FILE_NAME).toAbsolutePath().toString();
        }
        
        return changeXMLFilePath;
    }

    /**
     * The specification comes from the site's metadata format, and the title is reloaded through
     * the title manager. For each MSO, in list order, the ruler returns an overridden title and
     * its change list. The asset is converted by the spec handler and placed under a new MSO
     * element named after the MSO. Histories are saved only after the loop, so an exception for
     * any MSO means this call saves none of them. An empty msos list gives a bare MSOGROUP root
     * and saves an empty list.
     */
    private Document processTitle(DistributionSiteTitle siteTitle, List<MSO> msos) throws NamingException, TranslationException {
        IRuleExecutionHandler ruleExec = InjectionUtil.injectInstance(CMS_EVENT_HANDLER_LOCAL, IRuleExecutionHandler.class);
        List<MSOOverrideHistory> msoOverrideHistories = new ArrayList<MSOOverrideHistory>();
        Document docChangeXML = createChangeXML();
        Specification specification = getSpecification(siteTitle.getDistributionSite().getMetadataFormat());
        ISpecHandler specHandler = specification.getSpecHandler();
        ITitleManager titleManager = getTitleManager();
        Title title = titleManager.get(siteTitle.getTitle().getId());
        // A single timestamp is taken before the loop, so every override history from this run
        // carries the same applied time.
        Date timeApplied = new Date();
        for (MSO mso : msos) {
        	long t1 = System.currentTimeMillis();
            RuleResults rulerResults = ruleExec.runMsoOverrideRuler(title, mso.getId());
            long t2 = System.currentTimeMillis();
            logger.debug("Time to runMsoOverrideRuler - time:" +(t2-t1) + "  mso=" + mso.getId());
            List<NormalizationActionChange> changes = rulerResults.getChanges();
            Title resultTitle = rulerResults.getTitle();

            Document xml = specHandler.convertAssetToXMLDocument(resultTitle.getAsset());
            long t3 = System.currentTimeMillis();
            logger.debug("Time to convertAssetToXMLDocument - time:" +(t3-t2));
            Element msoElement = docChangeXML.createElement("MSO");
            // A node owned by another Document cannot be appended directly. importNode with
            // deep=true copies the whole asset tree into docChangeXML first.
            Node importedNode = docChangeXML.importNode(xml.getDocumentElement(), true);
            long t4 = System.currentTimeMillis();
            logger.debug("Time to importNode - time:" +(t4-t3));
            msoElement.setAttribute("Name", mso.getMsoName());
            msoElement.appendChild(importedNode);
            docChangeXML.getDocumentElement().appendChild(msoElement);
            long t5 = System.currentTimeMillis();
            logger.debug("Time to append child node - time:" +(t5-t4));
            if(changes != null) {
            	logger.debug("normalization action Changes: " + changes.size());
            }
            // A null change list is treated as empty. The MSO element is still written, but no
            // history is recorded for that MSO.
            for (NormalizationActionChange change : changes != null ? changes : new ArrayList<NormalizationActionChange>()) {
            	logger.debug("Time before asset path correction:" + System.currentTimeMillis() );
                String fullPath;
                // For custom-field xpaths, the path is "ECMFSpec/", then the corrected asset path
                // for the section, then the raw xpath. For other xpaths, prepareSelectXpath
                // rebuilds the path from the section type and the xpath.
                if (SearchSchemaHelper.isCustomField(change.getXpath())) {
                    fullPath = "ECMFSpec/" + xsdSchemaHelper.get().getCorrectedAssetPath(change.getSectionType(), false) + change.getXpath();
                } else {
                    fullPath = xsdSchemaHelper.get().prepareSelectXpath(change.getSectionType(), change.getXpath(), false);
                }
                logger.debug("Time after asset path correction:" + System.currentTimeMillis() );

                // Each history records the title id, the MSO id and name, the resolved path, the
                // from and to values, the shared timestamp, the site title's distributed version
                // and the action's display-name key.
                msoOverrideHistories.add(new MSOOverrideHistory(title.getId(), mso.getId(), fullPath, change.getFrom(), change.getTo(), timeApplied, siteTitle.getDistributedVersion(), mso.getMsoName(), change.getActionDisplayNameKey()));
                logger.debug("Time after adding msoOverrideHistory:" + System.currentTimeMillis() );             
            }
            long t6 = System.currentTimeMillis();
            logger.debug("Time to log mso changes - time:" +(t6-t5));

            
        }
        getMSOOverridesManager().save(msoOverrideHistories);
        return docChangeXML;
    }

    /**
     * Borrows a builder from XmlUtil and returns a new document whose only node is the MSOGROUP
     * root. Any failure is logged and rethrown as a RuntimeException.
     */
    protected Document createChangeXML() {
        DocumentBuilder documentBuilder = null;
        Document docChangeXML = null;

        try {

            documentBuilder = XmlUtil.borrowDocumentBuilder();
            docChangeXML = documentBuilder.newDocument();

            Element rootElement = docChangeXML.createElement("MSOGROUP");
            docChangeXML.appendChild(rootElement);

        } catch (Exception e) {
            String message = "Exception creating ChangeXML document.";
            logger.error(message, e);
            throw new RuntimeException(message, e);
        }
        return docChangeXML;
    }

    /**
     * Looks up the specification manager in the default service registry. An unknown name throws a
     * RuntimeException instead of returning null, so callers can use the result without a check.
     */
    protected Specification getSpecification(String specificationName) {
        ServiceRegistry registry = ServiceRegistry.getDefault();

        // get specification manager
        ISpecificationManager manager = registry.lookup(ISpecificationManager.class);

        // get spec
        Specification specification = manager.getSpecificationByName(specificationName);
        if (specification == null) {
            String message = "The specification[" + specificationName + "] does not exist.";
            throw new RuntimeException(message);
        }

        // return the spec
        return specification;
    }

    /**
     * Despite the return type, this helper and the five that follow never return. Each one logs
     * its text and throws a RuntimeException, and none of them uses the message argument.
     */
    protected WorkflowMessage generateNackMessageIllegalChangeXMLFilePath(WorkflowMessage message, String changeXMLFilePath) {
        String errMsg = "Illegal changeXMLFilePath : " + changeXMLFilePath;
        logger.error(errMsg);
        throw new RuntimeException(errMsg);
    }

    protected WorkflowMessage generateNackMessageParentDirMissing(WorkflowMessage message, String changeXMLFilePath, String parentDir) {
        String errMsg = "Cannot generate " + changeXMLFilePath + " because parent directory " + parentDir + " does not exist.";
        logger.error(errMsg);
        throw new RuntimeException(errMsg);
    }

    protected WorkflowMessage generateNackMessageFileNotEndingWithXML(WorkflowMessage message, String changeXMLFilePath) {
        String errMsg = "Illegal changeXMLFilePath : " + changeXMLFilePath + ". changeXMLFilePath should end with .xml or .XML";
        logger.error(errMsg);
        throw new RuntimeException(errMsg);
    }

    /**
     * The site is only concatenated into the error text. performOperation passes null here, so the
     * text reads "Distribution Site : null".
     */
    protected WorkflowMessage generateNackMessageNonMediaPathSite(WorkflowMessage message, DistributionSite distSite) {
        String errMsg = "CHANGE.XML can only be generated for a MediaPath Site.";
        errMsg += " Distribution Site : " + distSite + " is not a MediaPath Distribution site.";
        logger.error(errMsg);
        throw new RuntimeException(errMsg);
    }

    protected WorkflowMessage generateNackMessageSiteNotFound(WorkflowMessage message, long siteTitleId) {
        String errMsg = "No Distribution Site found for siteTitleId : " + siteTitleId;
        logger.error(errMsg);
        throw new RuntimeException(errMsg);
    }

    protected WorkflowMessage generateNackMessageInvalidDistSiteTitle(WorkflowMessage message, long siteTitleId) {
        String errMsg = "No DIstribution Site Title could be found for siteTitleId : " + siteTitleId;
        logger.error(errMsg);
        throw new RuntimeException(errMsg);
    }

    /**
     * resolveSibling replaces the last path element, so "/exports/site1/CHANGE.XML" gives
     * "/exports/site1/CHANGE.DTD" as the write target.
     */
    void copyOverChangeDTD(String changeXMLFile) throws IOException {
        Path dtdFile = Paths.get(changeXMLFile).resolveSibling(CHANGE_DTD_FILE_NAME);
        String targetPath = dtdFile.toAbsolutePath().toString();
        ContentServerUtil.writeToContentServer(targetPath, getDtdFileContent());
    }

    /**
     * A RuntimeException from the lookup is rethrown with a message naming the service and with
     * the cause attached.
     */
    protected ITitleManager getTitleManager() {
        ITitleManager service = null;
        try {
        	service = InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE);
        } catch (RuntimeException e) {
            String msg = "Failed to lookup the Title Manager service(" + TITLE_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg, e);
        }

        return service;
    }

    protected ISiteManager getSiteManager() throws NamingException {
        return InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    }

    protected IMSOOverridesManager getMSOOverridesManager() throws NamingException {
    	return InjectionUtil.injectInstance(MSOOVERRIDES_MANAGER_SERVICE, IMSOOverridesManager.class);
    }

    /**
     * Reads CHANGE.DTD as UTF-8 from the classpath, relative to this class's package, on the first
     * call only. try-with-resources closes the stream even if the read fails.
     */
    private String getDtdFileContent() throws IOException {
        if (dtdFileContent == null) {
            try (InputStream in = getClass().getResourceAsStream(CHANGE_DTD_FILE_NAME)) {
                dtdFileContent = IOUtils.toString(in, "UTF-8");
            }
        }
        return dtdFileContent;
    }

	/**
	 * The order of steps matters. The path checks run before any service lookup, the site title
	 * must resolve before its MSOs are fetched, and the XML is saved before the DTD is copied
	 * beside it. Each nack helper throws, and the outer catch turns that, like any other
	 * exception, into a RuntimeException that keeps only the cause's message text.
	 */
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		validateRequired(message, "SiteTitleID", "ChangeXMLFilePath");
        
        Long siteTitleId = Util.getLongValue(message, "SiteTitleID");
        String changeXMLFilePath = Util.getStringValueTrimmed(message, "ChangeXMLFilePath");
        logger.info("Generating CHANGE.XML for: ");
        logger.info("siteTitleId : " + siteTitleId);
        logger.info("changeXMLFilePath : " + changeXMLFilePath);
        try {
            // A missing or empty path is rejected here, before getFilePath or the content server
            // is consulted.
            if (changeXMLFilePath == null || changeXMLFilePath.isEmpty()) {
                return generateNackMessageIllegalChangeXMLFilePath(message, changeXMLFilePath);
            }
            String finalFilePath = getFilePath(changeXMLFilePath);
            // The test runs on the resolved path, so a directory input passes once CHANGE.XML is
            // appended. The error text still shows the original input.
            if (!isXmlFile(finalFilePath)) {
                return generateNackMessageFileNotEndingWithXML(message, changeXMLFilePath);
            }

            ISiteManager siteManager = getSiteManager();
            DistributionSiteTitle distSiteTitle = siteManager.getDistributionSiteTitle(siteTitleId);
            if (distSiteTitle == null) {
                return generateNackMessageSiteNotFound(message, siteTitleId);
            }
            if (distSiteTitle.getDistributionSite() == null) {
                return generateNackMessageNonMediaPathSite(message, null);
            }
            
            IMSOManager msoManager = InjectionUtil.injectInstance(MSO_MANAGER_SERVICE, IMSOManager.class);
            // A null MSO list is passed on as an empty list. size is used only in the timing log
            // lines.
            List<MSO> msos = msoManager.getMSOsForSiteTitle(siteTitleId);
            // start performance logging
            int size = 0;
            if(msos !=null ) {
            	size = msos.size(); 
            }
            long t1 = System.currentTimeMillis();
            Document docChangeXml = processTitle(distSiteTitle, msos != null ? msos : new ArrayList<MSO>());
            long t2 = System.currentTimeMillis();
            logger.debug("Time to processTitle - time:" +(t2-t1) + "  msos=" + size);
            // The document is saved with UTF-8 encoding and the CHANGE.DTD name. copyOverChangeDTD
            // then writes a file of that name in the same directory.
            XmlUtils.saveXMLDocument(docChangeXml, finalFilePath, "UTF-8", CHANGE_DTD_FILE_NAME);
            long t3 = System.currentTimeMillis();
            logger.debug("Time to save xml - time:" +(t3-t2) + "  msos=" + size);
            // end performance logging
            try {
                copyOverChangeDTD(finalFilePath);
                long t4 = System.currentTimeMillis();
                logger.debug("Time to copyChangeDTD - time:" +(t4-t3) + "  msos=" + size);
            } catch (Exception e) {
                logger.error("Exception while copying over " + CHANGE_DTD_FILE_NAME, e);
                String errMsg = "Failed to copy over " + CHANGE_DTD_FILE_NAME + " error: " + e.getMessage();
                throw new RuntimeException(errMsg);
            }
        } catch (Exception e) {
            logger.error("Exception while generating CHANGE.XML: ", e);
            String errMsg = "Failed to generate CHANGE.XML, error: " + e.getMessage();
            throw new RuntimeException(errMsg);
        }

        // This point is reached only when every step above finished without an exception.
        response.setType(WorkflowMessage.MessageType.ack);
        return response;
	}
}
