/*
 * GWT-serializable result of getInitData for a rule preview: site-title flag, site id, and
 * name/value lists of sites and rules.
 */
package com.sysavio.cms.portal.content.client.title.model.rules;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.NameValuePair;

import java.util.List;

public class RulePreviewInitData implements
        IsSerializable {

    public boolean isSiteTitle;
    public int siteId;
    public List<NameValuePair> sites;
    public List<NameValuePair> rules;
};
