/*
 * Declares the local EJB operations on Field entities, which are looked up through the ScreenName
 * and FieldType enumerations. It covers persist, merge and remove, lookup by id, a sorted listing
 * per screen, a search by type and value, an existence check, and lookup by name within a screen.
 */
package com.ericsson.service;

import com.ericsson.ejb.Field;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;
import java.util.List;
import javax.ejb.Local;

/**
 * Local view of FieldManager.
 */
@Local
public interface IFieldManager {

    public void persist(final Field transientInstance) throws ContractManagerValidationException;

    public void remove(final Field persistentInstance);

    public Field merge(final Field detachedInstance) throws ContractManagerValidationException;

    public Field findById(final long id);

    /**
     * sortProperty and isAscending set the order of the fields listed for the one screen.
     */
    public List<Field> findByScreenName(final ScreenName name, final String sortProperty, final boolean isAscending);

    public List<Field> findByTypeAndValue(final FieldType type, final String value);

    /**
     * exists takes a whole Field instance rather than an id or a name.
     */
    public boolean exists(final Field transientInstance);

    public Field findByNameAndScreen(final String name, final ScreenName screenName);

}
