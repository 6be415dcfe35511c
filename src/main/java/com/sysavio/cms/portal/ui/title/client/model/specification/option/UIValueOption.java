package com.sysavio.cms.portal.ui.title.client.model.specification.option;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One choice offered for a field value: the name shown to the user and the value stored.
 */
public class UIValueOption implements IsSerializable
{
    private String name;
    private String value;

    public UIValueOption()
    {
    }

    public UIValueOption(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
