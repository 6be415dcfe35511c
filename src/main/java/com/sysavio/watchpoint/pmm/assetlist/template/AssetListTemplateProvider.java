/*
 * Serves the asset list workflow templates by passing a list of variable names to a new
 * TemplateProvider on each call. The list is loaded from a resource bundle when the service
 * starts.
 */
package com.sysavio.watchpoint.pmm.assetlist.template;

import com.sysavio.watchpoint.pmm.assetlist.IAssetListTemplateProvider;
import com.sysavio.watchpoint.pmm.util.TemplateProvider;
import com.sysavio.workflow.core.WorkflowTemplate;

import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * The work-order templates that take the variables named in the bundle
 * com.sysavio.watchpoint.pmm.assetlist.template.variable (key "name", comma separated), read at
 * start.
 */
public class AssetListTemplateProvider implements IAssetListTemplateProvider
{
    /**
     * Set only by start, so before start runs getTemplates passes null.
     */
    private Collection<String> variableNames;

    public Collection<WorkflowTemplate> getTemplates()
    {
        return new TemplateProvider().getTemplates(variableNames);
    }

    public String getServiceName()
    {
        return "Asset List Template Provider";
    }

    public void start()
    {
        ResourceBundle bundle = ResourceBundle.getBundle(getClass().getPackage().getName() + ".variable");
        // split does not trim, so "a, b" yields "a" and " b"; the list from Arrays.asList is
        // fixed-size.
        variableNames = Arrays.asList(bundle.getString("name").split(","));
    }

    public void stop()
    {
    }
}
