package com.ericsson.service;

import com.ericsson.ejb.CopyHolderContacts;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of CopyHolderContactsManager.
 */
@Local
public interface ICopyHolderContactsManager {

    public void persist(CopyHolderContacts transientInstance) throws ContractManagerValidationException;

    public void remove(CopyHolderContacts persistentInstance);

    public CopyHolderContacts merge(CopyHolderContacts detachedInstance) throws ContractManagerValidationException;

    public CopyHolderContacts findById(long id);

    /**
     * The holder id is a primitive long here but a boxed Long in getCopyrightHoldersContacts.
     */
    public List<CopyHolderContacts> findByCopyrightHolder(long copyrightHolderId);

    public List<CopyHolderContacts> getCopyrightHoldersContacts(Long copyrightHolderKey, String sortProperty, boolean isAscending);

}
