/*
 * GWT-serializable rule preview request whose boxed fields may hold null; the same type goes to
 * both previewRule and previewRuleSpec.
 */
package com.sysavio.cms.portal.content.client.title.model.rules;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;

public class RulePreviewRequest implements
        IsSerializable {

    public Long titleId;
    public UITitleMetadata titleMetadata;
    public Integer ruleSetId;
    public Integer siteId;
    public String specName;
}
