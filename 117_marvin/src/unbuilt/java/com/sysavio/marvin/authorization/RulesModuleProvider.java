/*
 * Supplies the authorization framework with one module named "RulesManagement", which holds View,
 * Create, Modify and Delete permissions. getModules wraps the module from buildAssetModule in a
 * new list on each call. Display names come from Messages lookups, while module and permission
 * names are fixed strings.
 */
package com.sysavio.marvin.authorization;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Authorization support for the Metadata Rules Editor
 *
 */
public class RulesModuleProvider implements IModuleProvider
{
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.neptune.authorization.service.IModuleProvider#getModules()
	 */
	@Override
	public Collection<IModule> getModules()
	{
		Collection<IModule> modules = new ArrayList<IModule>();

		modules.add(buildAssetModule());

		return modules;
	}

	/**
	 * Constructs the collection of permissions to access rules
	 * 
	 * @return a module defining permissions to access rules
	 */
	private IModule buildAssetModule()
	{
		String moduleName = "RulesManagement";
		// The internal names stay fixed, and only the shown display text is looked up by key.
		String displayName = Messages.getString("Rules.DisplayName");

		BasicModule module = new BasicModule(moduleName, displayName);
		// Each permission is appended to the list returned by the module, and each one is given
		// the same moduleName as the module itself.
		List<IPermission> permissions = module.getPermissions();

		displayName = Messages.getString("Rules.Permissions.View");
		permissions.add(new BasicPermission("View", displayName, moduleName));

		displayName = Messages.getString("Rules.Permissions.Create");
		permissions.add(new BasicPermission("Create", displayName, moduleName));

		displayName = Messages.getString("Rules.Permissions.Modify");
		permissions.add(new BasicPermission("Modify", displayName, moduleName));

		displayName = Messages.getString("Rules.Permissions.Delete");
		permissions.add(new BasicPermission("Delete", displayName, moduleName));
		
		return module;
	}
}
