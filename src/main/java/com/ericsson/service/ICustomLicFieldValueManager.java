/*
 * Declares the custom licence-field value operations; no method declares a checked exception.
 */
package com.ericsson.service;

import com.ericsson.ejb.CustomLicFieldValue;
import javax.ejb.Local;

/**
 * Local view of CustomLicFieldValueManager.
 */
@Local
public interface ICustomLicFieldValueManager {

    public void persist(CustomLicFieldValue transientInstance);

    public void remove(CustomLicFieldValue persistentInstance);

    public CustomLicFieldValue merge(CustomLicFieldValue detachedInstance);

    public CustomLicFieldValue findById(long id);

    /**
     * Takes the field id as a Long and the entity as a plain Object.
     */
    public CustomLicFieldValue findByFieldIdEntityId(Long id, Object entity);

}
