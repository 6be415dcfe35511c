package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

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


	/**
	 * Gives the custom field groups, keyed by asset path, to the UI specifications and tells the
	 * listeners.
	 */
	public void updateUISpecifications(Map<String, List<CustomFieldGroup>> customFieldGroups);

	public void addUISpecificationChangeListener(UISpecificationChangeListener listener);

	/**
	 * @return for each field of the internal specification that has options (keyed by XPath), its
	 *         options: value to name.
	 */
	public Map<String, Map<String, String>> getFieldsWithOptions();
}
