/*
 * Exposes the content-class operations as a local stateless EJB with no logic or state of its own.
 * Each overriding method obtains an IContentClassService from ServiceRegistry.getDefault() through
 * getProxy and forwards its arguments unchanged. It returns the delegate's result and lets any
 * ContentClassPersistenceException or runtime exception pass straight through. Because the
 * delegate is looked up again on every call and no field is kept, nothing depends on which pooled
 * instance serves a call. Whichever implementation the registry holds at call time is the one that
 * answers, and getServiceName, start and stop are the only methods that do not delegate.
 */
package com.sysavio.cms.contentmgmt.ejb.contentclass;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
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
 * Registers the bean under the IContentClassService local view, so clients injecting that
 * interface reach this forwarding layer.
 */
@Local(IContentClassService.class)
@Stateless
public class ContentClassService implements IContentClassService {
	

	/**
	 * Returns the list exactly as the delegate builds it; this layer neither filters nor rebuilds
	 * it, so which metadata is left out is decided by the delegate.
	 */
	@Override
	public List<ContentClass> getAllContentClassesWithoutMetadata() throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getAllContentClassesWithoutMetadata();
	}

	@Override
	public ContentClass getContentClassById(long id) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getContentClassById(id);
	}

	/**
	 * No cache refresh is triggered here after a save; updateContentClassCache is a separate call,
	 * so whether it runs is up to the delegate or the caller.
	 */
	@Override
	public void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		proxy.saveContentClass(contentClass);
		
	}

	@Override
	public void deleteContentClassById(long id) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		proxy.deleteContentClassById(id);		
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
	
	/**
	 * All three arguments go through untouched, so the meaning of enforceCCPartnerAssociation,
	 * such as what comes back for an unassociated pair, rests entirely with the delegate.
	 */
	@Override
	public ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean enforceCCPartnerAssociation) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getContentClassPartner(contentClassId, partnerId, enforceCCPartnerAssociation);
	}

	/**
	 * userName is forwarded as given, including null or empty values, with no check before the
	 * delegate sees it.
	 */
	@Override
	public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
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
		IContentClassService proxy = getProxy();
		return proxy.getDefaultContentClassId();	
	}

	/**
	 * Constant name reported for this service; it does not vary per instance.
	 */
	public String getServiceName() {
		return "ContentClassService";
	}

	/**
	 * Left empty because the bean holds no resources to open; the delegate is fetched per call
	 * instead.
	 */
	public void start() {
	} 

	/**
	 * Empty for the same reason: nothing is acquired, so nothing needs releasing.
	 */
	public void stop() {
	}
	
	/**
	 * Resolves the delegate on every call with no caching, so a registry change is visible to the
	 * next call; if the registry yields null, the calling method fails with a NullPointerException
	 * when it invokes the delegate.
	 */
	private IContentClassService getProxy() {
		return (IContentClassService)ServiceRegistry.getDefault().lookup(IContentClassService.class);
	}

	/**
	 * The ingest and view variants are separate delegate calls with identical arguments; which
	 * metadata each merges is decided by the delegate, not here.
	 */
	@Override
	public ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getMergedContentClassPartnerMetadataForIngest(contentClassId, partnerId);
	}

	@Override
	public ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getMergedContentClassPartnerMetadataForView(contentClassId, partnerId);
	}

	/**
	 * The whole collection goes over in one call rather than a loop over deleteContentClassById,
	 * so the delegate sees the batch at once; an empty collection is forwarded as well.
	 */
	@Override
	public void deleteContentClassesById(Collection<Long> ids)	throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		proxy.deleteContentClassesById(ids);			
	}

	/**
	 * The Title is handed over by reference and nothing is returned, so anything the delegate
	 * applies can only reach the caller as changes to that same object.
	 */
	@Override
	public void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException {	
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

	@Override
	public List<ContentClassPartner> getContentClassPartnersByContentClassId(long id, boolean fetchMetadata, boolean isValidate) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getContentClassPartnersByContentClassId(id, fetchMetadata, isValidate);	
	}

	/**
	 * Marshal and unmarshal pairs convert between ContentClass and a string form purely in the
	 * delegate; the partner variants add the partner list as an extra argument.
	 */
	@Override
	public String marshalContentClass(ContentClass cc) throws ContentClassPersistenceException {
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
	 * Unlike the other methods this one declares no ContentClassPersistenceException, so a
	 * delegate failure can reach the caller only as an unchecked exception.
	 */
	@Override
	public void updateContentClassCache(long contentClassId, boolean isDelete) {
		IContentClassService proxy = getProxy();
		proxy.updateContentClassCache(contentClassId, isDelete);
		
	}

	@Override
	public ContentClass.Type getContentClassTypeById(long id) throws ContentClassPersistenceException {
		IContentClassService proxy = getProxy();
		return proxy.getContentClassTypeById(id);
	}
}
