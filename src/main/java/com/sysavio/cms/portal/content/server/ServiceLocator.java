/*
 * Resolves a service by turning its name into a "cms/<name>/local" lookup name and passing that,
 * with the expected class, to InjectionUtil.
 */
package com.sysavio.cms.portal.content.server;

import com.sysavio.neptune.util.InjectionUtil;

/**
 * Locates a service
 * 
 */
public class ServiceLocator  {

    /**
     * Private, so the class is only used through its static method.
     */
    private ServiceLocator() {}
    
    
    @SuppressWarnings("unchecked")
	public static <T> T getService (String name, Class<T> serviceClass) {
        // For example, "AssetSpecificationManager" resolves to
        // "cms/AssetSpecificationManager/local".
        String jndiName = "cms/" + name + "/local";
        return InjectionUtil.injectInstance(jndiName, serviceClass);
    }    
    
}
