/*
 * Local EJB contract for reading asset specifications: the UI specification, all specifications,
 * one specification or table configuration by string id, and lookup keys.
 */
package com.sysavio.cms.contentmgmt.service.specification;

import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.workflow.web.table.Table;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

/**
 * As a local EJB view, callers must run in the same application.
 */
@Local
public interface IAssetSpecificationManager {

    UISpecification getUISpecification();
    Collection<Specification> getAllSpecifications();

    Specification getSpecification(String id);

    Table getTableConfiguration(String id);
    List<String> getAllLookupKeys();


}
