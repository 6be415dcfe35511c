package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.ContentClassInfo;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProvider;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.content.contentclass.service.IContentClassOptionsProvider;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Provides content class information from the content class options provider and the specification manager.
 */
public class ContentClassProvider implements IContentClassProvider, NeptuneRemoteService {

	private IContentClassOptionsProvider optionsProvider = InjectionUtil.injectInstance(
			"cms/ContentClassOptionsProviderService/local", IContentClassOptionsProvider.class);

	ISpecificationManager specManager = ServiceRegistry.getDefault().lookup(
			ISpecificationManager.class);

	@Override
	public ContentClassInfo getContentClassInfo() throws NeptuneException {
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		Map<Long, String> contentClasses = getContentClasses(userName);
		List<UIValueOption> uiCC = convertContentClasses(contentClasses);
		Map<String, Map<String, String>> options = getSuggestedValues();
		return new ContentClassInfo(uiCC, options);
	}

	/**
	 * Get available content classes for the user from CC service.
	 * 
	 * @param userName
	 * @return Map<Long, String> content classes
	 */
	private Map<Long, String> getContentClasses(String userName) {

		return optionsProvider.getContentClasses(userName);
	}

	/**
	 * Convert map of content classes into lightweight UI classes.
	 * 
	 * @param contentClasses
	 *            Map<Long, String>
	 * @return List<UIValueOption>
	 * @throws NeptuneException
	 */
	private List<UIValueOption> convertContentClasses(Map<Long, String> contentClasses) throws NeptuneException {
		List<UIValueOption> result = new ArrayList<UIValueOption>();
		for (Map.Entry<Long, String> cc : contentClasses.entrySet()) {
			result.add(new UIValueOption(cc.getValue(), cc.getKey().toString()));
		}

		return result;
	}

	/**
	 * Get suggested values of the fields with options from the specification manager.
	 * 
	 * @return Map suggested values
	 */
	private Map<String, Map<String, String>> getSuggestedValues() {
		return specManager.getFieldsWithOptions();
	}

	@Override
	public String getRelativePath() {
		return "service/title/contentClassProvider";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

}
