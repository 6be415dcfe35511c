package com.ericsson.service;

import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.ExpiringDetail;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of CopyrightHolderManager.
 */
@Local
public interface ICopyrightHolderManager {

    public void persist(CopyrightHolder transientInstance) throws ContractManagerValidationException;

    public void remove(CopyrightHolder persistentInstance);

    public CopyrightHolder merge(CopyrightHolder detachedInstance) throws ContractManagerValidationException;

    public CopyrightHolder findById(long id);

    public List<CopyrightHolder> getAllCopyrightHolders();

    public List<CopyrightHolder> getCopyrightHolders(int start, int length, String sortProperty, boolean isAscending);

    public int count();

    public List<ExpiringDetail> getAllCopyrightHoldersWithExpiringContracts();

    /**
     * The XML fetch comes in two forms, by Long key and by external id text; remove declares no
     * checked exception, unlike persist and merge.
     */
    public CopyrightHolder getFullCopyritghHolderForXml(Long key);

    public CopyrightHolder getFullCopyritghHolderForXmlByExternalId(String externalId);

    public CopyrightHolder findByName(String name);

    public CopyrightHolder findByExternalId(String externalId);

}
