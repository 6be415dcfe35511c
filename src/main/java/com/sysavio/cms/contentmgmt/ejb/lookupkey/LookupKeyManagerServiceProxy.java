/*
 * Exposes the lookup key manager as a stateless local EJB that holds no state of its own. Each
 * method fetches the ILookupKeyManager registered in the default ServiceRegistry through
 * getService and forwards its arguments unchanged. It returns that service's result as is, and a
 * LookupKeyValidationException thrown by save or delete reaches the caller unchanged.
 */
package com.sysavio.cms.contentmgmt.ejb.lookupkey;

import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.content.lookupkey.service.LookupKeyValidationException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Stateless
@Local(ILookupKeyManager.class)
public class LookupKeyManagerServiceProxy extends ServiceProxy<ILookupKeyManager> implements ILookupKeyManager
{
	@Override
	protected ILookupKeyManager getService()
	{
		// The service is looked up again on every call rather than kept in a field, so the pooled
		// bean holds no reference between calls.
		return ServiceRegistry.getDefault().lookup(ILookupKeyManager.class);
	}

	@Override
	public LookupKey get(long id)
	{
		ILookupKeyManager proxy = getService();
		// The same pattern holds for every method below: a fresh lookup, then a pass-through call.
		return proxy.get(id);
	}

	@Override
	public LookupKey save(LookupKey lookupKey) throws LookupKeyValidationException
	{
		ILookupKeyManager proxy = getService();
		return proxy.save(lookupKey);
	}

	@Override
	public List<LookupKey> getLookupKeys()
	{
		ILookupKeyManager proxy = getService();
		return proxy.getLookupKeys();
	}

	@Override
	public List<LookupKey> getLookupKeys(String sortByProperty, boolean isAscending)
	{
		ILookupKeyManager proxy = getService();
		return proxy.getLookupKeys(sortByProperty, isAscending);
	}

	@Override
	public List<LookupKey> getLookupKeysByAssetType(String assetType)
	{
		ILookupKeyManager proxy = getService();
		return proxy.getLookupKeysByAssetType(assetType);
	}

	@Override
	public int delete(long lookupKeyId) throws LookupKeyValidationException
	{
		ILookupKeyManager proxy = getService();
		return proxy.delete(lookupKeyId);
	}
}
