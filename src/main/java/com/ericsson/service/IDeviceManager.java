/*
 * Declares the local EJB operations on Device entities: persist, merge and remove, lookups by id,
 * by platform id or by name within a platform, and a paged, sorted listing next to a count.
 */
package com.ericsson.service;

import com.ericsson.ejb.Device;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of DeviceManager.
 */
@Local
public interface IDeviceManager {

    public void persist(Device transientInstance) throws ContractManagerValidationException;

    public void remove(Device persistentInstance);

    public Device merge(Device detachedInstance) throws ContractManagerValidationException;

    public Device findById(long id);

    public List<Device> getAllDevices();

    /**
     * start and length pick the slice to return, and sortProperty with isAscending set its order.
     */
    public List<Device> getDevices(int start, int length, String sortProperty, boolean isAscending);

    public int count();

    public List<Device> findByPlatform(long platformId);

    public Device findByNameAndPlatform(String name, long platformId);

}
