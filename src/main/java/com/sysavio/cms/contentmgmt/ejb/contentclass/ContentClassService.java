/*
 * Exposes content-class operations as a local stateless EJB: content classes, their partner links,
 * ingest and view metadata, XML conversion and id or type lookups. Each interface operation calls
 * getProxy and then makes exactly one call on what it returns, so no operation depends on another
 * and callers need no call order. The facade works only once some IContentClassService is held in
 * the default ServiceRegistry. The delegate must not be this facade, because every operation would
 * then call itself until the stack overflows.
 */
package com.sysavio.cms.contentmgmt.ejb.contentclass;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * Stateless local EJB facade. Every operation forwards its arguments unchanged to the
 * IContentClassService instance held in the ServiceRegistry. It returns that instance's result and
 * lets its ContentClassPersistenceException pass through. This class has no state, caching or
 * validation of its own.
 */
@Local(IContentClassService.class)
@Stateless
public class ContentClassService implements IContentClassService {

	@Override
	public List<ContentClass> getAllContentClassesWithoutMetadata() throws ContentClassPersistenceException {
		// The delegate is fetched into a local for this single call only; two operations made one
		// after the other may reach different instances if the registry changes between them.
		IContentClassService proxy = getProxy();
		return proxy.getAllContentClassesWithoutMetadata();
	}

	@Override
	public ContentClass getContentClassById(long id) throws ContentClassPersistenceException {
		// The id is a primitive long, so a null id cannot arrive through this method; what a
		// missing id yields is decided by the delegate.
		IContentClassService proxy = getProxy();
		return proxy.getContentClassById(id);
	}

	@Override
	public ContentClass getContentClassByName(String name) throws ContentClassPersistenceException {
		// The name goes on as given, with no trimming, case folding or null check here.
		IContentClassService proxy = getProxy();
		return proxy.getContentClassByName(name);
	}

	@Override
	public void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException {
		// The caller's own object is handed over; nothing is copied or validated before the save.
		IContentClassService proxy = getProxy();
		proxy.saveContentClass(contentClass);
	}

	@Override
	public void deleteContentClassById(long id) throws ContentClassPersistenceException {
		// No result comes back, so a caller learns of an unknown id only if the delegate throws.
		IContentClassService proxy = getProxy();
		proxy.deleteContentClassById(id);
	}

	/**
	 * enforceCCPartnerAssociation is passed through as given; this facade never checks the
	 * association itself.
	 */
	@Override
	public ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean enforceCCPartnerAssociation) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getContentClassPartner(contentClassId, partnerId, enforceCCPartnerAssociation);
	}

	/**
	 * Fixed name that identifies this facade. It is not derived from the class name, so renaming
	 * the class does not change it.
	 */
	public String getServiceName() {
		return "ContentClassService"; 
	}

	/**
	 * Lifecycle hooks do nothing. The delegate found in the registry manages its own lifecycle.
	 */
	public void start() {
	}

	public void stop() {
	}
	
	/**
	 * The instance is looked up on every call and never stored. If the registry entry changes, the
	 * next call uses the new instance. If the lookup yields an object of another type, the cast
	 * throws ClassCastException. If it yields null, the caller gets a NullPointerException at the
	 * forwarded call.
	 */
	private IContentClassService getProxy() {
		// The lookup is keyed by the interface class, so the name returned by getServiceName plays
		// no part in finding the delegate.
		return ServiceRegistry.getDefault().lookup(IContentClassService.class);
	}

	@Override
	public void saveContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		proxy.saveContentClassPartner(ccp);
	}

	@Override
	public void deleteContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		proxy.deleteContentClassPartner(ccp);
	}

	@Override
	public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
		// The userName is forwarded untouched; which partners the returned map holds for that user
		// is decided by the delegate.
		IContentClassService proxy = getProxy();
		return proxy.getContentClassPartnerMap(userName);
	}

	@Override
	public Long getContentClassIdByName(String name) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getContentClassIdByName(name);
	}

	@Override
	public Long getDefaultContentClassId() throws ContentClassPersistenceException {
		// The boxed Long is returned as is, so a caller that unboxes it must allow for a null
		// coming from the delegate; the same holds for the other Long id lookups.
		IContentClassService proxy = getProxy();
		return proxy.getDefaultContentClassId();
	}

	@Override
	public ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		// The ingest and view variants are separate delegate operations; this facade never chooses
		// between them or merges anything itself.
		IContentClassService proxy = getProxy();
		return proxy.getMergedContentClassPartnerMetadataForIngest(contentClassId, partnerId);
	}

	@Override
	public ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getMergedContentClassPartnerMetadataForView(contentClassId, partnerId);
	}

	/**
	 * Passes the whole collection in one call. Duplicate, empty or null handling is left to the
	 * delegate.
	 */
	@Override
	public void deleteContentClassesById(Collection<Long> ids) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		proxy.deleteContentClassesById(ids);
	}

	@Override
	public void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException {
		// Nothing is returned, so the caller sees the outcome only through the Title it passed in,
		// if the delegate changes it.
		IContentClassService proxy = getProxy();
		proxy.applyContentClassMetadataForIngest(title);
	}

	@Override
	public void applyContentClassMetadataForView(Title title) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		proxy.applyContentClassMetadataForView(title);
	}

	@Override
	public List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getPartnerContentClassesWithoutMetadata(partnerId);
	}

	@Override
	public List<Long> getPartnerContentClassIds(long partnerId) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getPartnerContentClassIds(partnerId);
	}

	@Override
	public boolean contentClassNameExists(String name) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.contentClassNameExists(name);
	}

	@Override
	public boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.contentClassAssociatedWithTitle(contentClassId);
	}

	@Override
	public boolean contentClassPartnerExists(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.contentClassPartnerExists(contentClassId, partnerId);
	}

	/**
	 * Both flags reach the delegate untouched. Their effect on what is loaded or checked is
	 * decided there.
	 */
	@Override
	public List<ContentClassPartner> getContentClassPartnersByContentClassId(long id, boolean fetchMetadata, boolean isValidate) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getContentClassPartnersByContentClassId(id, fetchMetadata, isValidate);
	}

	@Override
	public String marshalContentClass(ContentClass cc) throws ContentClassPersistenceException {
		// No XML handling happens here; marshalling and unmarshalling are done entirely by the
		// delegate.
		IContentClassService proxy = getProxy();
		return proxy.marshalContentClass(cc);
	}

	@Override
	public ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.unmarshalContentClass(xml);
	}

	@Override
	public String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.marshalContentClassWithPartners(cc, partners);
	}

	@Override
	public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
		// The partners list is the caller's own list, handed over unchanged; whether the delegate
		// reads it or fills it is not decided here.
		IContentClassService proxy = getProxy();
		return proxy.unmarshalContentClassWithPartners(xml, partners);
	}

	@Override
	public Long getPartnerIdByName(String name) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getPartnerIdByName(name);
	}

	@Override
	public Long getSeriesContentClassId() throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getSeriesContentClassId();
	}
	
	@Override
	public Long getCategoryContentClassId() throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getCategoryContentClassId();
	}

	@Override
	public Long getOfferContentClassId() throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getOfferContentClassId();
	}

	@Override
	public List<Long> getTitleGroupContentClassesIds() throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getTitleGroupContentClassesIds();
	}

	@Override
	public Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getCategoryContentClassPartnerMap(userName);
	}

	@Override
	public Map<String, Map<String, String>> getFieldsWithOptions() throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getFieldsWithOptions();
	}

	@Override
	public Date getContentClassLastUpdateDate() throws ContentClassPersistenceException {
		// The Date object is returned exactly as the delegate gives it.
		IContentClassService proxy = getProxy();
		return proxy.getContentClassLastUpdateDate();
	}

	@Override
	public boolean isCategoryPackage(long titleId) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.isCategoryPackage(titleId);
	}

	@Override
	public List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata() throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getAllContentClassPartnersWithoutMetadata();
	}

	@Override
	public ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getContentClassPartnerMetadata(contentClassId, partnerId);
	}

	/**
	 * Unlike the other operations, this one declares no checked exception. Only unchecked failures
	 * from the delegate reach the caller.
	 */
	@Override
	public void updateContentClassCache(long contentClassId, boolean isDelete) {
		// The id and the isDelete flag are forwarded unchanged; which cache entries change is
		// decided by the delegate.
		IContentClassService proxy = getProxy();
		proxy.updateContentClassCache(contentClassId, isDelete);
		
	}

	@Override
	public boolean isTitleAssociatedBetweenContentClasses(long parentContentClassId, long allowedContentClassId) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.isTitleAssociatedBetweenContentClasses(parentContentClassId, allowedContentClassId);
	}

	@Override
	public ContentClass.Type getContentClassTypeById(long id) throws ContentClassPersistenceException {
		// This lookup takes a long id and returns the nested ContentClass.Type. The lookup below
		// takes an int id and returns a ContentClassType entity, and neither id is converted here.
		IContentClassService proxy = getProxy();
		return proxy.getContentClassTypeById(id);
	}

	@Override
	public ContentClassType getContentClassType(int id) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getContentClassType(id);
	}
	
}
