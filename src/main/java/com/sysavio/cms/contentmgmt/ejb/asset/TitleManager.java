/*
 * Exposes title operations as a stateless session bean. Each public method is guarded by a view,
 * create, modify or delete role. The work is delegated to services fetched from the
 * ServiceRegistry on every call, or to the thread-local AssetsManager for unmapped files. Create,
 * update and rollback calls pass along a fixed component name, a null entity name and the caller's
 * principal name from the injected SessionContext. Preview is the only method with logic of its
 * own: it gets a preview DOM from the title service and serializes it, applying the
 * specification's XSLT stylesheet when one is supplied.
 */
package com.sysavio.cms.contentmgmt.ejb.asset;

import com.sysavio.cms.contentmgmt.service.asset.ITitleManager;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.core.IPMMUIService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.AssociatedToTitleListException;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.jms.JMSException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * Implementation of {@link ITitleManager}.
 */
@Stateless
public class TitleManager implements ITitleManager {

	/**
	 * Component name handed to every create, update and rollback call, together with ENTITY_NAME
	 * and the caller name.
	 */
	private static final String COMPONENT_NAME = "Content Management";

	/**
	 * Entity name passed as null to those same calls; the services receive it exactly as given.
	 */
	private static final String ENTITY_NAME = null;

	/**
	 * Injected by the container and read on each call, so every request records its own caller's
	 * principal name.
	 */
	@Resource private SessionContext sessionContext;

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_View")
	public Title getTitle(final Long titleId) {
		return getTitlePersistenceService().get(titleId);
	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_View")
	public Title getTitle(final Long titleId, final String version) throws SearchException {
		// Fetches the title as of the named version rather than the current one; SearchException
		// from the persistence layer propagates unchanged.
		return getTitlePersistenceService().get(titleId, version);

	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_Create")
	public SaveResult createTitle(final Title title) throws TitleValidationException, JMSException {
		// Full save through the PMM UI service, which may raise TitleValidationException or
		// JMSException; the draft variant below declares no JMSException.
		return getPMMUIService().createTitle(title, COMPONENT_NAME, ENTITY_NAME, sessionContext.getCallerPrincipal().getName());
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_Create")
	public Title createTitleAsDraft(final Title title) throws TitleValidationException {
		return getPMMUIService()
				.createTitleAsDraft(title, COMPONENT_NAME, ENTITY_NAME, sessionContext.getCallerPrincipal().getName());
	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_Modify")
	public SaveResult updateTitleMetadata(final Title title, final Long requestKey, final String action, final String listOfAssetIds) throws TitleValidationException, JMSException {
		// requestKey, action and listOfAssetIds are passed through untouched; this bean neither
		// checks nor parses them.
		return getPMMUIService().updateTitleMetadata(title, requestKey, action, listOfAssetIds, COMPONENT_NAME, ENTITY_NAME, sessionContext.getCallerPrincipal().getName());
	}


	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_Modify")
	public Title updateTitleMetadataAsDraft(final Title title) throws TitleValidationException {
		return getPMMUIService().updateTitleMetadataAsDraft(title, COMPONENT_NAME, ENTITY_NAME, sessionContext.getCallerPrincipal().getName());
	}


	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_Delete")
	public boolean deleteTitle(final Long titleId, final boolean dissociateFromTitleLists) throws AssociatedToTitleListException {
		// The dissociateFromTitleLists flag and AssociatedToTitleListException come straight from
		// the title service, and the boolean result is whatever that service reports.
		return getTitleService().delete(titleId, dissociateFromTitleLists);
	}	

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_Modify")
	public Title rollbackTitle(final Long titleId, final String version) throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException {
		// The title service performs the rollback to the given version; the draft variant below
		// differs only in the service method it calls.
		return getTitleService().rollback(titleId, version, COMPONENT_NAME, ENTITY_NAME, sessionContext.getCallerPrincipal().getName());
	}

	
	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_Modify")
	public Title rollbackAndSaveAsDraft(final Long titleId, final String version) throws MetadataException, SearchException, TranslationException,
	InvalidRevisionException, TitleValidationException {
		return getTitleService().rollbackAndSaveAsDraft(titleId, version, COMPONENT_NAME, ENTITY_NAME, sessionContext.getCallerPrincipal().getName());
	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_View")
	public String previewTitle(final Title title, final Specification specification) throws TranslationException {
		// The alias, not the Specification object, names the preview format for the title service,
		// and the stylesheet stream decides which serialization path follows.
		String specName = specification.getAlias();
		InputStream styleSheetStream = specification.getPreviewStylesheet();
		Document doc = getTitleService().previewTitle(title, specName);
		String assetXmlStr = "";
		// With a stylesheet the DOM is run through that XSLT; without one it is written out as
		// plain XML text. Either helper yields null if the transform fails, and that null is
		// returned to the caller.
		if (styleSheetStream != null) {
			assetXmlStr = transformDocument(doc, styleSheetStream);
		} else {
			assetXmlStr = getStringFromDocument(doc);
		}
		return assetXmlStr;
	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_View")
	public File getUnmappedFileRepository() {
		return getAssetsManager().getUnmappedFilesDirectory();
	}

	/**
	 * {@inheritDoc}
	 */
	@RolesAllowed("AssetManagement_View")
	public List<File> getUnmappedFiles() throws IOException {
		return getAssetsManager().getUnmappedFiles();
	}

	/**
	 * Retrieves the service for managing persistence of titles.
	 * @return Title Persistence Service.
	 */
	private ITitlePersistenceService getTitlePersistenceService() {
		// Looked up by interface class on each call; the bean keeps no reference to the service.
		return ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class);
	}

	/**
	 * Retrieves the service for managing title business objects.
	 * @return Title Service.
	 */
	private ITitleService getTitleService() {
		return ServiceRegistry.getDefault().lookup(ITitleService.class);
	}

	/**
	 * Retrieves the thread local instance of AssetsManager.
	 * @return the thread local instance of AssetsManager.
	 */
	private AssetsManager getAssetsManager() {
		return AssetsManager.getThreadLocalInstance();
	}

	/**
	 * Looks up the PMM UI Service.
	 * @return The PMM UI Service.
	 */
	private IPMMUIService getPMMUIService() {
		return ServiceRegistry.getDefault().lookup(IPMMUIService.class);
	}

	/**
	 * Gets the String from the passed in Document.
	 * 
	 * @param doc The document to get the string from.
	 * @return The String from the document.
	 */
	private String getStringFromDocument(final Document doc) {
		// A Transformer created without a stylesheet performs an identity copy of the DOM into the
		// StringWriter, yielding the document's XML text.
		try {
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * transform {@link Document} with a preview stylesheet and return transformed document.
	 * 
	 * @param doc original document
	 * @param stylesheetStream stylesheet to transform document
	 * @return transformed document after applying preview stylesheet
	 */
	private String transformDocument(final Document doc, final InputStream stylesheetStream) {
		// Same steps as getStringFromDocument, except that the Transformer is compiled from the
		// supplied stylesheet stream, so the output is whatever that XSLT produces from the
		// preview DOM.
		try {
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer(new StreamSource(stylesheetStream));
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
