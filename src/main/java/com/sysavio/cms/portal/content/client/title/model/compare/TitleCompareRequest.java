package com.sysavio.cms.portal.content.client.title.model.compare;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;

/**
 * Data structure for Title compare requests for the business logic layer.
 *
 */
public class TitleCompareRequest implements IsSerializable {

    /**
     * 1st title object to be compared.
     */
    public UIActionTitle title1;

    /**
     * 2nd title object to be compared.
     */
    public UIActionTitle title2;


    /**
     * The name of the asset specification to be used or null if none.
     */
    public String specName;

}
