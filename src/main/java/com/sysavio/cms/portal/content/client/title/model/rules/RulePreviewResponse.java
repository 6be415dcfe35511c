package com.sysavio.cms.portal.content.client.title.model.rules;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;

/**
 * Result of a rule preview: the differences between the title before and after the rule ran, or
 * the XML previews of both.
 */
public class RulePreviewResponse implements IsSerializable {

    public UITitleCompareData diffData;
    public UITitleCompareXmlData xmlData;
}
