/*
 * Declares an EJB local business interface through which callers in the same container fetch asset
 * specifications, UI specifications by type, table configurations by name, and the full list of
 * lookup keys.
 */
package com.sysavio.cms.contentmgmt.service.specification;

import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.workflow.web.table.Table;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

/**
 * Asset specification may consist of the following specification components:
 * <ul>
 *     <li>Specification</li>
 *     <li>Table configuration</li>
 * </ul>
 *
 */
@Local
public interface IAssetSpecificationManager {
    UISpecification getUISpecification(UISpecification.Type type);
    Collection<Specification> getAllSpecifications();
    /**
     * Specifications and table configurations are fetched through separate lookups, each by a
     * name.
     */
    Specification getSpecification(String name);
    Table getTableConfiguration(String name);
    List<String> getAllLookupKeys();
}
