/*
 * Declares a local EJB contract for content specifications: reading all of them, the default one,
 * or one by name. It also reads one table's configuration inside a specification and lists the
 * lookup keys.
 */
package com.sysavio.cms.contentmgmt.service.specification;

import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.web.table.Table;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

/**
 *
 * This interface represents a SessionBean interface for the management of
 * content specifications.
 *
 *
 */
@Local
public interface IAssetSpecificationManager {

    Collection<Specification> getAllSpecifications();

    Specification getDefaultSpecification();

    Specification getSpecification(String name);
    
    /**
     * The table is found with two keys: the specification name and the table name within it.
     */
    Table getTableConfiguration(String specName, String tableName);

    List<String> getAllLookupKeys();
}
