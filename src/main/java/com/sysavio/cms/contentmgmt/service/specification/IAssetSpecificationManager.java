package com.sysavio.cms.contentmgmt.service.specification;

import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.workflow.web.table.Table;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

/**
 * Exposed only as a local EJB business interface, so components deployed in the same application
 * can inject or look it up, but remote clients cannot. Specifications are fetched by name, UI
 * specifications by type, and table configurations by table name.
 */
@Local
public interface IAssetSpecificationManager {

	/**
	 * Retrieves the UI specification of the given type.
	 * 
	 * @param specType - the type of the UI specification to retrieve
	 * @return The UI specification
	 */
	public UISpecification getUISpecification (UISpecification.Type specType);

	/**
	 * This method will retrieve all specifications
	 * 
	 * @return A collection containing the specifications
	 */
	public Collection<Specification> getAllSpecifications();

	/**
	 * Retrieves all the specifications that have a from-TTV translator designated.
	 * 
	 * @return a collection of specifications that do reverse translations
	 */
	public Collection<Specification> getSpecsWithFromTTVTranslator();

	/**
	 * Retrieves a specific specification by name.
	 * 
	 * @param strName - the name of the specification to retrieve
	 * @return The specification requested
	 */
	Specification getSpecification (String strName);

	/**
	 * Retrieves a table configuration by name.
	 * 
	 * @param strTableName - the name of the table configuration to retrieve
	 * @return The table configuration requested
	 */
	Table getTableConfiguration (String strTableName);

	/**
	 * Retrieves the keys of all lookups.
	 * 
	 * @return a list of the lookup keys
	 */
	List<String> getAllLookupKeys();
}
