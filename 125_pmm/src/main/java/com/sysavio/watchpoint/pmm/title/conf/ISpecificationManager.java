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

	/**
	 * @return the specification of the product's own (TTV) metadata.
	 */
	public Specification getInternalSpecification();

	public Specification getSpecificationByAlias(String alias);

	/**
	 * @return the part of the internal specification that the console shows for titles of the
	 *         given kind.
	 */
	public UISpecification getUISpecification(UISpecification.Type type);

}
