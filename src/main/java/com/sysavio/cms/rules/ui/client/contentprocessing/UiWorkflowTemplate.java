/*
 * Carries one workflow template name as a GWT-serializable value; the empty constructor leaves the
 * name null for serialization.
 */
package com.sysavio.cms.rules.ui.client.contentprocessing;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UiWorkflowTemplate implements IsSerializable {
    private String templateName;
    
    public UiWorkflowTemplate() {
    
    }
    public UiWorkflowTemplate(String templateName) {
        super();
        setTemplateName(templateName);
    }
    
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateName() {
        return templateName;
    }

}
