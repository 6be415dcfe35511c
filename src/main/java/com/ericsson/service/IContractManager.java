package com.ericsson.service;

import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.ExpiringDetail;
import java.util.List;
import java.util.Set;
import javax.ejb.Local;

/**
 * Local view of ContractManager.
 */
@Local
public interface IContractManager {

    public void persist(final Contract transientInstance) throws ContractManagerValidationException;

    public void remove(final Contract persistentInstance);

    /**
     * Takes the deals as a Set and returns Audit rows as a List; remove itself declares no checked
     * exception, unlike persist and merge.
     */
    public List<Audit> logAuditDeleteCascade(Set<Deal> deals);

    public Contract merge(final Contract detachedInstance) throws ContractManagerValidationException;

    public Contract findById(long id);

    /**
     * getFullContractById takes a boxed Long, while findById takes a primitive long.
     */
    public Contract getFullContractById(final Long id);

    public Contract getFullContractByExternalId(final String id);

    public Contract getContractByName(final String name, final String excludeExternalId);

    public List<Contract> getAllContracts();

    public List<Contract> findByCopyrightHolder(final long copyrightHolderId);

    public List<Contract> getContracts(final int start, final int length, final String sortProperty, final boolean isAscending);

    public int count();

    public List<ExpiringDetail> getAllContractsWithExpiringDeals();

}
