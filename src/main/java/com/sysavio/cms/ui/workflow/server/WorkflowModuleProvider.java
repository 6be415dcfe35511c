package com.sysavio.cms.ui.workflow.server;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.auth.AuthorizationConfReader;
import com.sysavio.workflow.auth.Module;
import com.sysavio.workflow.auth.Permission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * Supplies the workflow authorization modules and permissions, read from auth.xml.
 */
public class WorkflowModuleProvider implements IModuleProvider {

	private static final String PACKAGE_NAME = "com/sysavio/workflow/util/";
	private static final String AUTH_FILE_NAME = "auth.xml";
	private static final String RCS_ONLY_LICENSE = "IsRCSOnly";

	private ILicenseManager neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class); 
	
	@Override
	public Collection<IModule> getModules() {

		Collection<IModule> modules = new ArrayList<IModule>();
		
		// RCS-only deployments get no workflow modules, and so no workflow permissions.
		if (isRCSOnlyDeployment()){
			return modules;
		}
		
		File dir = new File(System.getProperty("java.io.tmpdir"));
		if( !dir.exists() ) dir.mkdirs();
		
		File file;
		try {
			file = File.createTempFile("auth", ".xml", dir);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// The bundled file is copied to a newly created temp file on each call, and the copy is
		// deleted once read, so changes to the bundled file are always picked up.
		Set<Module> workflowModules;
		try {
			write(file, PACKAGE_NAME + AUTH_FILE_NAME);
			workflowModules = AuthorizationConfReader.getInstance().read(file);
		} finally {
			file.delete();
		}
		for( Module module : workflowModules ) {
			String moduleName = module.getName();
			BasicModule basicModule = new BasicModule( moduleName, module.getDisplayName() );
			Collection<Permission> permissions = module.getPermissions();
			for( Permission permission : permissions) {
				basicModule.getPermissions().add(new BasicPermission( permission.getName(), 
								permission.getDisplayName(), moduleName ) );
			}
			modules.add(basicModule);
		}
		return modules;
	}
	
	/**
	 * Copies a classpath resource to the file in 4 KB chunks. Read or write failures become
	 * RuntimeException, and close failures are ignored.
	 */
	void write(File file, String resource) {
		
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = this.getClass().getClassLoader().getResourceAsStream(resource);
		    fos = new FileOutputStream(file);
		    byte[] buf = new byte[4096];
		    int read = 0;
		    while( (read=is.read(buf)) > 0 ) {
		    	fos.write(buf, 0, read);
		    }
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally	{
			if( is != null ) {
				try {
					is.close();
				} catch (IOException e) {}
			}
			if( fos != null ) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Any failure reading the license, or a null or blank value, counts as not RCS-only. Only a
	 * value parsing as true, ignoring case, returns true.
	 */
	private boolean isRCSOnlyDeployment(){
		
		String value = "false";
		
		try {
			value = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);
		}
		catch(Exception ex){
		}
		if ( value != null && !value.trim().isEmpty()){
			return Boolean.parseBoolean(value);
		}
		else {
			return false;
		}
	}
}
