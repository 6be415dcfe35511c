/*
 * Declares a local EJB contract for reading Specification objects (all of them, a default one, or
 * one by name) and a Table found by specification name plus a second name.
 */
package com.sysavio.cms.contentmgmt.service.specification;

import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.web.table.Table;

import java.util.Collection;

import javax.ejb.Local;

@Local
public interface IAssetSpecificationManager {

  public Collection<Specification> getAllSpecifications();

  public Specification getDefaultSpecification();

  public Specification getSpecification(String name);

  public Table getTableConfiguration(String specName, String name);
}
