/*
 * Serves a remote UI for content classes and their partner settings. It turns stored content
 * classes into UI models and back, and maps storage failures to user-facing NeptuneException
 * messages. Reads go through IContentClassService, then pick a SERIES or PACKAGE UI specification
 * by the class type, and hand both to a builder. Saves convert the UI model with a factory before
 * calling the service; saveAndValidateContentClass first checks each stored partner through
 * CCPValidator and saves only when no error was collected. getCauseMessage unwraps exception
 * chains so that database error text can be matched and shown.
 */
package com.sysavio.cms.portal.content.server.contentclass;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.contentclass.model.CCPValidationError;
import com.sysavio.cms.portal.content.client.contentclass.model.SaveStatus;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassPartner;
import com.sysavio.cms.portal.content.client.contentclass.service.IContentClassViewService;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.server.specification.IUIValueOptionProvider;
import com.sysavio.cms.portal.ui.title.server.specification.UIAssetSpecificationBuilder;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.exception.ConstraintViolationException;

public class ContentClassViewService implements IContentClassViewService, NeptuneRemoteService
{
	/**
	 * Both collaborators are looked up by registry name once per instance, when it is constructed,
	 * and every method uses them as resolved here.
	 */
	private final IAssetSpecificationManager specificationManager = 
			ServiceLocator.getService("AssetSpecificationManager", IAssetSpecificationManager.class);

	private final IContentClassService contentClassService = 
			ServiceLocator.getService("ContentClassService", IContentClassService.class);


	/**
	 * Path under which this implementation is exposed for the client-side service interface.
	 */
	@Override
	public String getRelativePath()
	{
		return "service/content/contentclass/IContentClassViewService";
	}



	@Override
	public Class<?> getServiceImplementation()
	{
		return this.getClass();
	}

	/**
	 * Deletes all given ids in one service call. On success it returns the refreshed list, which
	 * is null when no classes remain (see getContentClassListWithoutMetadata).
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UIContentClass> deleteContentClassesById(Collection<Long> ids) throws NeptuneException
	{
		try {
			contentClassService.deleteContentClassesById(ids);
		} catch (Exception ex) {
			String msg = getCauseMessage(ex);
			// A root cause carrying the ORA-02292 code means other rows still refer to a selected
			// class. The wording then depends on how many ids were passed: two ids give the plural
			// text, one id the singular. Any other failure is rethrown with the raw root message
			// appended.
			if (msg != null && msg.contains("ORA-02292:")) {
				if (ids.size() > 1) {
					msg = "Unable to delete selected content classes. Other entities such as a title or a partner are associated with at least one selected content class.";
				} else {
					msg = "Unable to delete selected content class. Other entities such as a title or a partner are associated with this content class.";
				}
				throw new NeptuneException(msg);
			} else {
				throw new NeptuneException("Unable to delete content class. " + msg);
			}
		}
		return getContentClassListWithoutMetadata();
	}

	
	/**
	 * Builds the edit model for an existing class. Only ContentClassPersistenceException is
	 * translated; the NeptuneExceptions thrown inside the try pass straight out unchanged.
	 */
	@Override
	public UIContentClass getContentClassById(long contentClassId) throws NeptuneException
	{
		try {
			ContentClass contentClass = contentClassService.getContentClassById(contentClassId);
			if (contentClass == null) {
				throw new NeptuneException("Unable to get content class with id = " + contentClassId);
			}
			
			ContentClass.Type ccType = contentClass.getType();
			// Series maps to SERIES. Any other type, including a null type (the equality test is
			// then false), maps to PACKAGE.
			UISpecification.Type specType = (ContentClass.Type.Series == ccType) ? UISpecification.Type.SERIES : UISpecification.Type.PACKAGE;
			UISpecification spec = specificationManager.getUISpecification(specType);
			if (spec == null) {
				throw new NeptuneException("Unable to get UI spec");
			}
			// A spec without a root title conf is rejected before building, although the builder
			// receives the whole spec.
			TitleConf rootTitle = spec.getRootTitleConf();
			if (rootTitle == null) {
				throw new NeptuneException("Unable to get root asset definition for default spec");
			}
			UIContentClassBuilder builder = new UIContentClassBuilder(spec, contentClass);
			UIContentClass uiContentClass = builder.build();
			// Whether a title uses the class is not part of the entity, so it is fetched with a
			// separate service call and set on the built model.
			boolean isAssociatedWithTitle = contentClassService.contentClassAssociatedWithTitle(contentClassId);
			uiContentClass.setAssociatedWithTitle(isAssociatedWithTitle);
			return uiContentClass;
		} catch (ContentClassPersistenceException ex) { 
			throw new NeptuneException("Unable to get content class with id " + contentClassId + ". " + getCauseMessage(ex));
		}
	}


	/**
	 * Returns null, not an empty list, when the service yields null or no classes, so callers must
	 * handle null. Every exception, checked or unchecked, becomes a NeptuneException carrying the
	 * root cause message.
	 */
	@Override
	public List<UIContentClass> getContentClassListWithoutMetadata() throws NeptuneException
	{
		try {
			List<ContentClass> list = contentClassService.getAllContentClassesWithoutMetadata();
			if (list == null || list.isEmpty()) {
				return null;
			}
			List<UIContentClass> uiList = new ArrayList<UIContentClass>();
			for (ContentClass cc : list) {
				UIContentClass uiCc = UIContentClassFactory.createUIContentClassWithoutMetadata(cc);
				uiList.add(uiCc);
			}
			return uiList;
		} catch (Exception ex) { 
			throw new NeptuneException("Unable to get a list of content classes. " + getCauseMessage(ex));
		}
	}


	/**
	 * A new class has no type yet, so it always starts from the PACKAGE specification, and the
	 * builder is given the spec alone.
	 */
	@Override
	public UIContentClass getNewContentClass() throws NeptuneException
	{
		UISpecification spec = specificationManager.getUISpecification(UISpecification.Type.PACKAGE);
		if (spec == null) {
			throw new NeptuneException("Unable to get UI spec");
		}
		TitleConf rootTitle = spec.getRootTitleConf();
		if (rootTitle == null) {
			throw new NeptuneException("Unable to get root asset definition for default spec");
		}
		UIContentClassBuilder builder = new UIContentClassBuilder(spec);
		UIContentClass contentClass = builder.build();
		return contentClass;
	}

	
	/**
	 * Converts and saves without any partner validation, then returns the id read from the entity
	 * after the save. A Hibernate constraint violation is reported as a duplicate name. Otherwise,
	 * a root message holding both the ORA-00001 code and CONTENT_CLASS_NAME gets the same
	 * duplicate-name meaning; any other failure keeps its raw message.
	 */
	@Override
	public long saveContentClass(UIContentClass uiContentClass) throws NeptuneException
	{
		ContentClassFactory factory = new ContentClassFactory();
		ContentClass cc = factory.createContentClass(uiContentClass);
		try {
			contentClassService.saveContentClass(cc);
			return cc.getId();
		} catch (ConstraintViolationException ex) {
			throw new NeptuneException("Content class with this name already exists.");
		} catch (Exception ex) { 
			String msg = getCauseMessage(ex);
			if (msg != null && msg.contains("ORA-00001:") && msg.contains("CONTENT_CLASS_NAME")) {
				throw new NeptuneException("Unable to save content class. Content class with this name already exists.");
			}
			throw new NeptuneException("Unable to save content class. " + msg);
		}
	}

	
	/**
	 * Uses the same conversion and error mapping as saveContentClass, but saves only if
	 * validatePartners added no errors. When errors exist, the returned status carries them and
	 * contentClassId is not assigned here, so callers must check errors before using the id.
	 */
	@Override
	public SaveStatus saveAndValidateContentClass(UIContentClass uiContentClass) throws NeptuneException
	{
		ContentClassFactory factory = new ContentClassFactory();
		ContentClass cc = factory.createContentClass(uiContentClass);
		try {
			SaveStatus status = new SaveStatus();
			validatePartners(cc, status.errors);
			if (status.errors == null || status.errors.isEmpty()) {
				contentClassService.saveContentClass(cc);
				status.contentClassId = cc.getId();
			}
			return status;
		} catch (ConstraintViolationException ex) {
			throw new NeptuneException("Content class with this name already exists.");
		} catch (Exception ex) { 
			String msg = getCauseMessage(ex);
			if (msg != null && msg.contains("ORA-00001:") && msg.contains("CONTENT_CLASS_NAME")) {
				throw new NeptuneException("Unable to save content class. Content class with this name already exists.");
			}
			throw new NeptuneException("Unable to save content class. " + msg);
		}
	}


	/**
	 * Checks the class about to be saved against every partner already stored for its id. It
	 * returns without adding errors when the list is null, the class has no metadata, or no
	 * partners are found. Errors are appended to the caller's list rather than returned.
	 */
	private void validatePartners(ContentClass cc, List<CCPValidationError> errors) throws Exception 
	{
		if (errors == null) {
			return;
		}

		ContentClassMetadata ccMeta = cc.getMetadata();
		if (ccMeta == null) {
			return;
		}
		
		long ccId = cc.getId();
		List<ContentClassPartner> list = contentClassService.getContentClassPartnersByContentClassId(ccId, false, true);
		if (list == null || list.isEmpty()) {
			return;
		}
		
		UISpecification spec = null;
		if (cc.getType() == ContentClass.Type.Series) {
			spec = specificationManager.getUISpecification(UISpecification.Type.SERIES);
		} else {
			spec = specificationManager.getUISpecification(UISpecification.Type.PACKAGE);
		}
		if (spec == null) {
			throw new NeptuneException("Unable to get UI spec");
		}

		// One validator, built from the unsaved class and its type's spec, is reused for every
		// partner in the loop.
		CCPValidator validator = new CCPValidator(cc, spec); 
		
		for (ContentClassPartner ccp : list) {
			// Each partner is reloaded individually by class and partner id, and that reloaded
			// record is the one validated, not the list entry itself.
			ContentClassPartner partner = contentClassService.getContentClassPartner(ccId, ccp.getPartnerId(), false);
			validator.validate(partner, errors);
		}
	}


	/**
	 * Loads the class and its partner settings (third argument true here, false during
	 * validation). The partner model is built from the root title conf, not the whole spec. A
	 * missing class, partner, spec or root title each throws with its own message.
	 */
	@Override
	public UIContentClassPartner getContentClassPartner(long contentClassId, long partnerId) throws NeptuneException
	{
		try {
			ContentClass contentClass = contentClassService.getContentClassById(contentClassId);
			if (contentClass == null) {
				throw new NeptuneException("Unable to get content class with id = " + contentClassId);
			}
			ContentClassPartner contentClassPartner = contentClassService.getContentClassPartner(contentClassId, partnerId, true);
			if (contentClassPartner == null) {
				throw new NeptuneException("Unable to get content class partner with id = " + partnerId);
			}
			
			ContentClass.Type ccType = contentClass.getType();
			UISpecification.Type specType = (ContentClass.Type.Series == ccType) ? UISpecification.Type.SERIES : UISpecification.Type.PACKAGE;
			UISpecification spec = specificationManager.getUISpecification(specType);
			if (spec == null) {
				throw new NeptuneException("Unable to get default spec");
			}
			TitleConf rootTitle = spec.getRootTitleConf();
			if (rootTitle == null) {
				throw new NeptuneException("Unable to get root asset definition for default spec");
			}
			
			UIContentClassPartnerBuilder builder = new UIContentClassPartnerBuilder(rootTitle, contentClass, contentClassPartner);
			UIContentClassPartner uiContentClassPartner = builder.build();
			return uiContentClassPartner;
		} catch (ContentClassPersistenceException ex) { 
			throw new NeptuneException("Unable to get content class partner. " + getCauseMessage(ex));
		}
	}


	@Override
	public void saveContentClassPartner(UIContentClassPartner uiccp) throws NeptuneException
	{
		ContentClassPartnerFactory factory = new ContentClassPartnerFactory();
		ContentClassPartner ccp = factory.createContentClassPartner(uiccp);
		try {
			contentClassService.saveContentClassPartner(ccp);
		} catch (Exception ex) { 
			throw new NeptuneException("Unable to save content class partner. " + getCauseMessage(ex));
		}
	}

	/**
	 * Builds the asset specification from a class's own metadata. Id 0 is rejected before any
	 * service call, and a missing class gets the same "Invalid content class id" text followed by
	 * the id.
	 */
	@Override
	public UIAssetSpecification getContentClassSpec(long contentClassId) throws NeptuneException
	{
		if (contentClassId == 0) {
			throw new NeptuneException("Invalid content class id: 0");
		}
		try {
			ContentClass cc = contentClassService.getContentClassById(contentClassId);
			if (cc == null) {
				throw new NeptuneException("Invalid content class id: " + contentClassId);
			}
			ContentClass.Type ccType = cc.getType();
			UISpecification.Type specType = (ContentClass.Type.Series == ccType) ? UISpecification.Type.SERIES : UISpecification.Type.PACKAGE;
			UISpecification spec = specificationManager.getUISpecification(specType);
			UIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
			UIAssetSpecification uiSpec = builder.build(spec, cc.getMetadata());
			uiSpec.setContentClassName(cc.getName());
			// The type id sent to the client is the enum ordinal, so reordering the constants of
			// ContentClass.Type changes these ids.
			uiSpec.setContentClassTypeId(cc.getType().ordinal());
			uiSpec.setContentClassId(contentClassId);
			return uiSpec;
		} catch (ContentClassPersistenceException ex) { 
			throw new NeptuneException(getCauseMessage(ex)); 
		}
	}


	/**
	 * Partner variant: the service returns the partner with class metadata already merged for
	 * viewing, and that merged metadata drives the spec. The class name and type come from the
	 * partner record. The partner and provider ids are also set on the result.
	 */
	@Override
	public UIAssetSpecification getContentClassSpec(long contentClassId, long partnerId) throws NeptuneException
	{
		if (contentClassId == 0) {
			throw new NeptuneException("Invalid content class id: 0");
		}
		try {
			ContentClassPartner contentClassPartner = contentClassService.getMergedContentClassPartnerMetadataForView(contentClassId, partnerId);
			ContentClassMetadata ccMetadata = contentClassPartner.getMetadata();
			
			ContentClass.Type ccType = contentClassPartner.getContentClassType();
			UISpecification.Type specType = (ContentClass.Type.Series == ccType) ? UISpecification.Type.SERIES : UISpecification.Type.PACKAGE;
			UISpecification spec = specificationManager.getUISpecification(specType);
			UIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
			UIAssetSpecification uiSpec = builder.build(spec, ccMetadata);
			uiSpec.setContentClassName(contentClassPartner.getContentClassName());
			uiSpec.setContentClassTypeId(contentClassPartner.getContentClassType().ordinal());
			uiSpec.setContentClassId(contentClassId);
			uiSpec.setPartnerId(partnerId);
			uiSpec.setProviderId(contentClassPartner.getProviderId());
			return uiSpec;
		} catch (ContentClassPersistenceException ex) { 
			throw new NeptuneException(getCauseMessage(ex)); 
		}
	}


	/**
	 * Follows getCause to the innermost throwable and returns its message; for example, a wrapper
	 * around a SQL error yields the SQL message. It returns "" only for a null argument. The
	 * innermost message itself may be null, which is why the error-code checks test msg != null
	 * before matching.
	 */
	private String getCauseMessage(Throwable t)
	{
		if (t == null) {
			return "";
		}
		while(t.getCause() != null) {
		    t = t.getCause();  
		}
		return t.getMessage();
	}
	
	@SuppressWarnings("unused")
	private List<UIValueOption> loadOptions(final String providerClass) 
	{
		Object providerInstance = null;
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			Class<?> clazz = classLoader.loadClass(providerClass);
			providerInstance = clazz.newInstance();
		} catch (Exception e) {
			final String msg = "Failed to load option provider class: " + providerClass;
			throw new RuntimeException(msg, e);
		}
		if (!(providerInstance instanceof IUIValueOptionProvider)) {
			final String className = IUIValueOptionProvider.class.getName();
			final String msg = "The option provider class: " + providerClass + " does not implement interface: " + className;
			throw new RuntimeException(msg);
		}
		final IUIValueOptionProvider provider = (IUIValueOptionProvider)providerInstance;
		return provider.getOptions();
	}
}
