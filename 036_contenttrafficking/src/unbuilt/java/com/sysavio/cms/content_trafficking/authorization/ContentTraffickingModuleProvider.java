/*
 * Builds the authorization modules for the content trafficking product, but only when the license
 * check passes. LicenseManager decides whether the product is licensed. If it is, the
 * configuration service locates the auth.xml file in the pmm folder and AuthorizationConfReader
 * parses it into Module objects. Each module and its permissions are then copied into BasicModule
 * and BasicPermission entities.
 */
package com.sysavio.cms.content_trafficking.authorization;

import com.sysavio.cms.content_trafficking.authorization.licensing.InvalidLicenseException;
import com.sysavio.cms.content_trafficking.authorization.licensing.LicenseManager;
import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.auth.AuthorizationConfReader;
import com.sysavio.workflow.auth.Module;
import com.sysavio.workflow.auth.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Logger;

public class ContentTraffickingModuleProvider implements IModuleProvider {

	private static final String AUTH_FILE_NAME = "auth.xml";
	private static final String PMM_FOLDER_NAME = "pmm";
	private static Logger logger = Logger.getLogger(ContentTraffickingModuleProvider.class);
	
	@Override
	public Collection<IModule> getModules() {
		ArrayList<IModule> modules = new ArrayList<IModule>();
		try {
			// A false result or an InvalidLicenseException both end with an empty list, but a
			// RuntimeException thrown while decrypting the license file is not caught here and
			// propagates.
			if(LicenseManager.getInstance().isLicensed()){
				IConfigurationService configReaderService = (IConfigurationService)InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
				File authFile = configReaderService.getFile(PMM_FOLDER_NAME, AUTH_FILE_NAME);
				Set<Module> pmmModules = AuthorizationConfReader.getInstance().read(authFile);
				for(Module module : pmmModules){
					String moduleName = module.getName();
					// The module name is used for both constructor arguments, and each permission
					// also carries its module's name; for example, permission X in module M
					// becomes (X, X, M).
					BasicModule basicModule = new BasicModule(moduleName, moduleName);
					Collection<Permission> authPermissions = module.getPermissions();
					for(Permission authPerm : authPermissions){
						basicModule.getPermissions().add(new BasicPermission(authPerm.getName(), authPerm.getName(), moduleName));
					}
					modules.add(basicModule);
				}
				return modules;
			}
		} catch (InvalidLicenseException e) {
			logger.error("Error while obtaining the license.", e);
		}
		return modules;
	}
}
