/*
 * Turns each lookup key from the injected asset specification manager into a value option, passing
 * the key as both constructor arguments and keeping the manager's order.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the lookup keys of the asset specifications as string options.
 */
public class LookupKeyOptionsProvider implements IUIValueOptionProvider {

	private IAssetSpecificationManager specManager;
	
	public LookupKeyOptionsProvider() {
		super();
		
		specManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
	}
	
	@Override
	public List<UIValueOption> getOptions() {
		List<String> keys = specManager.getAllLookupKeys();
		
		if(keys != null && !keys.isEmpty()) {
			List<UIValueOption> options = new ArrayList<UIValueOption>();
			
			for (String key : keys) {
				UIValueOption option = new UIValueOption(key, key);
				options.add(option);
			}
			
			return options;
		}
		
		// A null or empty key list gives null, not an empty list, so callers must check for null.
		return null;
	}

}
