package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

/**
 * Registry of Specification objects, looked up by name or listed in full.
 */
public interface ISpecificationManager extends Service{
	
	public Collection<Specification> getAllSpecifications();
	
	public Specification getSpecificationByName(String specName);
	
	public void addSpecification(Specification specification);

}
