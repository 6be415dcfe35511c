/*
 * Local EJB contract for saving, updating, removing and querying Deal entities, including lookups
 * by id, name, external id or contract, paged listing, and deals with expiring licenses.
 */
package com.ericsson.service;

import com.ericsson.ejb.Deal;
import com.ericsson.ejb.ExpiringDetail;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IDealManager{
    
    /**
     * Declared to throw ContractManagerValidationException, so callers must handle a rejected
     * deal.
     */
    public void persist(final Deal deal) throws ContractManagerValidationException;
    
    public void remove(final Deal deal);
    
    public Deal merge(final Deal newORUpdatedDeal) throws ContractManagerValidationException;
    
    public Deal findById(final long dealId);
    
    public List<Deal> findByName(final String dealName);
    
    public Deal getFullDealById(final long dealId);
    
    public Deal getFullDealByExternalId(final String externalDealId);
    
    public List<Deal> getAllDeals();
    
    public List<Deal> findByContract(final long contractId);
    
    /**
     * Paged listing is driven by start, limit, sort and asc.
     */
    public List<Deal> getDeals( int start, int limit, String sort, boolean asc );
    
    public int count();
    
    public List<ExpiringDetail> getAllDealsWithExpiringLicenses();
    
}
