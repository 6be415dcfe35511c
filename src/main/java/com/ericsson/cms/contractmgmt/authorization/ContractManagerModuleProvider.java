/*
 * Publishes the Contract Manager authorization module, with View, Create, Modify and Delete
 * permissions, only when the license property enables it. getModules calls isLicensed, which reads
 * the property through the injected license manager, and adds the module built by
 * buildContractManagerModule only when that check passes; otherwise the returned collection is
 * empty.
 */
package com.ericsson.cms.contractmgmt.authorization;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Provides module authorization permissions for the Contract Manager.
 */
public class ContractManagerModuleProvider implements IModuleProvider {
	
	/**
	 * The license manager is looked up through InjectionUtil by the name
	 * "cms/LicenseManager/local" when each provider instance is created.
	 */
	private ILicenseManager neptuneLicenseManager = (ILicenseManager) InjectionUtil
			.injectInstance(
					"cms/LicenseManager/local",
					ILicenseManager.class);

	/**
	 * Key of the license property whose value switches the module on or off.
	 */
	private static final String CM_LICENSE = "ContractMgrLicense";
	
	private static final Log log = LogFactory
			.getLog(ContractManagerModuleProvider.class);
	
	
	/**
	 * <p>
	 * Gets Contract Manager module with list of permissions.
	 * 
	 * @return Contract Manager module.
	 */
	@Override
	public Collection<IModule> getModules() {
		// The collection is created before the license check, so an unlicensed or failed check
		// still returns an empty collection rather than null.
		Collection<IModule> modules = new ArrayList<IModule>();
		try {
			if (isLicensed()) {
				modules.add(buildContractManagerModule());
			}
		} catch(InvalidLicenseException e) {
			// An InvalidLicenseException from reading the property is logged here and not
			// rethrown, so callers only ever see the empty collection.
			log.error("Error in obtaining the license for Contract Manager " + e.getLocalizedMessage(), e);
		}	
		return modules;
	}
	
	/**
	 * Checks whether the license property enables the CM module.
	 * @return true if the license property is set to true
	 * @throws InvalidLicenseException
	 */
	private boolean isLicensed() throws InvalidLicenseException {
        String value = neptuneLicenseManager.getProperty(CM_LICENSE);
        // A missing or blank property means unlicensed, without calling the parser.
        if (value == null || value.trim().isEmpty())
            return false;
        // Boolean.parseBoolean ignores case, so "TRUE" enables the module, while "yes" or "1"
        // return false.
        return Boolean.parseBoolean(value);
    }
	/**
	 * Build the CM module
	 * @return the CM module
	 */
	private IModule buildContractManagerModule() {
		String moduleName = "ContractManager";
		String displayName = Messages.getString("ContractManagerModule.DisplayName");
		BasicModule module = new BasicModule(moduleName, displayName);
		
		List<IPermission> permissions = module.getPermissions();
		displayName = Messages.getString("ContractManagerModule.Permissions.View");
		// Each permission gets a key, a localized label from Messages, and the module name
		// "ContractManager" as its third argument.
		permissions.add(new BasicPermission("View", displayName, moduleName));
		displayName = Messages.getString("ContractManagerModule.Permissions.Create");
		permissions.add(new BasicPermission("Create", displayName, moduleName));
		displayName = Messages.getString("ContractManagerModule.Permissions.Modify");
		permissions.add(new BasicPermission("Modify", displayName, moduleName));
		displayName = Messages.getString("ContractManagerModule.Permissions.Delete");
		permissions.add(new BasicPermission("Delete", displayName, moduleName));
		
		return module;
	}

}
