package com.sysavio.cms.rules.service.category;

import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.List;

import javax.ejb.Local;

/**
 * An interface which outlines the available methods on the package management session bean.
 */
@Local
public interface IPackageManager {
	
	/**
	 * Retrieves an unsorted list of rule set packages.
	 * @return
	 */
	public List<TrePackage> getPackages();
	
	/**
	 * Update the given package in the database
	 * @param p
	 */
	public void updatePackage(TrePackage p);
	
	/**
	 * Get the package specified by the given id.
	 * @param id
	 * @return
	 */
	public TrePackage getPackageById(int id);
	
	/**
	 * Given a name of a package, get the specified packages.
	 * NOTE : Should only exist one name but for safety sake list is used
	 * @param name
	 * @return A list of packages matching the give name
	 */
	public List<TrePackage> getPackageByName(String name);
	
	/**
	 * To avoid issues with duplicates in the data model when searching we retrieve the first occurance.
	 * @param name
	 * @return
	 */
	public TrePackage getPackageByNameFirstMatching(String name) throws PackageRetrievalException;

	/**
	 * Returns a list of rule sets for the given package name.
	 * @param packageName
	 * @return
	 */
	public List<TreRuleSet> getRulesByPackage(String packageName) throws PackageRetrievalException;
}
