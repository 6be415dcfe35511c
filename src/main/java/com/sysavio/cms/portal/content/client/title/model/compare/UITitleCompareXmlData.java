package com.sysavio.cms.portal.content.client.title.model.compare;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Data structure for Title metadata XML representation.
 *
 */
public class UITitleCompareXmlData implements IsSerializable {

    /**
     * Public fields with no default; null until assigned.
     */
    public String preview1URL;
    public String preview2URL;

}
