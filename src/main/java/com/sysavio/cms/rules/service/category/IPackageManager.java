package com.sysavio.cms.rules.service.category;

import com.sysavio.marvin.udt.TrePackage;

import java.util.Date;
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
	 * To avoid issues with duplicates in the data model when searching we retrieve the first occurance.
	 * @param name
	 * @return
	 */
	public TrePackage getPackageByNameFirstMatching(String name) throws PackageRetrievalException;

	/**
	 * The update date of the package with this name.
	 */
	public Date getLastUpdateTime(String packageName);

	/**
	 * The latest update date over all packages.
	 */
	public Date getMaxUpdateTimeOfAll();
}
