package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

/**
 * The work-order templates that run on title lists.
 */
public interface IAssetListTemplateProvider extends Service
{
    Collection<WorkflowTemplate> getTemplates();
}
