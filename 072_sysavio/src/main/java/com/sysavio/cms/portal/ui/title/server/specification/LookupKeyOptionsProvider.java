package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIStringOption;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the lookup keys of the asset specifications as string options.
 */
public class LookupKeyOptionsProvider implements IUIValueOptionProvider<UIStringOption> {

	private IAssetSpecificationManager specManager;
	
	public LookupKeyOptionsProvider() {
		super();
		
		specManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
	}
	
	@Override
	public List<UIStringOption> getOptions() {
		List<String> keys = specManager.getAllLookupKeys();
		
		// When the manager reports no lookup keys, this returns null rather than an empty list, so
		// callers must check for null.
		if(keys != null && !keys.isEmpty()) {
			List<UIStringOption> options = new ArrayList<UIStringOption>();
			
			for (String key : keys) {
				// The key is passed as both constructor arguments, so each option's label and
				// value are the same text.
				UIStringOption option = new UIStringOption(key, key);
				options.add(option);
			}
			
			return options;
		}
		
		return null;
	}

}
