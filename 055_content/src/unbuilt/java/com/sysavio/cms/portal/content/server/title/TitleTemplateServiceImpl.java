/*
 * Lists the work-order templates a user may use and queues work orders for titles from one
 * template. Template names come from a registry provider by category, then pass a permission
 * filter built from the template access-control setting group. Sending reruns that filter on the
 * chosen template before queuing each title id on its own. The request sender is looked up once,
 * in the constructor, and reused by every send.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.neptune.configuration.settings.client.CachedNeptuneSettingProvider;
import com.ericsson.neptune.configuration.settings.client.ISettingsProvider;
import com.ericsson.neptune.configuration.settings.client.TemplateAccessControl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sysavio.cms.contentmgmt.service.template.IWorkOrderRequestSender;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleTemplateService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Implementation for title template service 
 * 
 */
public class TitleTemplateServiceImpl implements NeptuneRemoteService, ITitleTemplateService {
	
	private Logger logger = Logger.getLogger(TitleTemplateServiceImpl.class);
	
	private static final ISettingsProvider SETTINGS_PROVIDER = new CachedNeptuneSettingProvider();
	
	private static final String TEMPLATE_ACCESS_GROUP = "com.sysavio.workflow.templateaccesscontrol";
	
	private static final Gson gson = new GsonBuilder().create();
	
	private IWorkOrderRequestSender requestSender;
	
	public TitleTemplateServiceImpl() {
		requestSender = InjectionUtil.<IWorkOrderRequestSender> injectInstance(
				"cms/WorkOrderRequestSender/local", IWorkOrderRequestSender.class);
	}

	@Override
	public List<String> getTemplates() throws NeptuneException {
		// The plain template list is the "ContentProcessing" category.
		return getTemplatesWithAnnotation("ContentProcessing");
	}
	
	@Override
	public List<String> getTemplatesWithAnnotation(String annotation) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[]{"WorkOrderManagement_Create"});
		List<String> templates = new ArrayList<String>();
		// Any failure here, the permission filter included, reaches the caller as a
		// NeptuneException that carries the original message.
		try {
			ITitleTemplateProvider service = ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
			templates = service.getTemplateNamesByCategory(annotation);
			templates = filterTemplateByPermission(templates);
			logger.debug("templates list:"+String.join(",", templates));
		} catch (Exception e) {
			logger.error(e);
			throw new NeptuneException(e.getMessage());
		}
		return templates;
	}

	/**
	 * A template with no access mapping is kept for everyone. A mapped template is kept only when
	 * hasPermission accepts its trimmed, comma-split permission list.
	 */
	private List<String> filterTemplateByPermission(List<String> templates) {
		String settingJson = SETTINGS_PROVIDER.getPropertiesAsJSON(TEMPLATE_ACCESS_GROUP);
		TemplateAccessControl setting = gson.fromJson(settingJson, TemplateAccessControl.class);
		
		List<TemplateAccessControl.AccessMappingGroup> groups = setting.getAccessmapping().getGroups();
		Map<String, String> templatePermissionMap = new HashMap<>();
		
		// Groups with blank permissions or blank templates are dropped, so their templates count
		// as unmapped.
		groups = groups.stream().filter(group -> StringUtils.isNotBlank(group.getPermissions()) && StringUtils.isNotBlank(group.getTemplates()))
				.collect(Collectors.toList());
		
		groups.forEach(group -> {
			// Each listed template maps to its group's whole permission string. For example,
			// templates "A, B" with permissions "X,Y" give A and B both mapped to "X,Y". A
			// template listed in several groups keeps the last group's string, because put
			// overwrites.
			String [] configTemplates = group.getTemplates().split(",");
			// Trimming lets "A, B" match the names "A" and "B" as the provider returns them.
			Arrays.asList(configTemplates).forEach(item -> templatePermissionMap.put(item.trim(), group.getPermissions()));
		});
		
		logger.debug("templatePermissionMap == "+templatePermissionMap.entrySet());
		
		return templates.stream()
			.filter(template -> (!templatePermissionMap.containsKey(template) || NeptuneAuthorizationManager.hasPermission(Arrays.stream(templatePermissionMap.get(template).split(","))
						.map(String::trim).toArray(String[]::new))))
			.collect(Collectors.toList()) ;
	}
	
	@Override
	public WorkOrderCreateResponse sendWorkOrderCreateMessage(List<Long> titleIds, String templateName) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[]{"WorkOrderManagement_Create"});
		
		// The template is checked once before any title is queued, so a refused template queues
		// nothing.
		if (!isTemplatePermitted(templateName)) {
			throw new NeptuneException("Not authorized to use template: " + templateName);
		}
		
		WorkOrderCreateResponse response = new WorkOrderCreateResponse();
		
		for (long id : titleIds) {
			// Each title is sent on its own. A failure is logged and recorded against its id with
			// the exception message, and the loop moves on to the next title.
			try {
				requestSender.sendWorkOrderCreateMessage(id, templateName);
				response.getQueuedWorkOrders().add(id);
			} catch (Exception e) {
				logger.error(new StringBuilder().append("Failed to queue work order for title: ").append(id).toString(), e);
				response.getFailedIds().put(id, e.getLocalizedMessage());
			}
		}
		
		return response;
	}

	private boolean isTemplatePermitted(String templateName) throws NeptuneException {
		try {
			// The filter keeps the single name or returns an empty list, so an empty result means
			// the template is refused.
			return !filterTemplateByPermission(Collections.singletonList(templateName)).isEmpty();
		} catch (Exception e) {
			logger.error(e);
			throw new NeptuneException(e.getMessage());
		}
	}

	@Override
	public String getRelativePath() {
		return "service/content/titleTemplateProvider";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

}
