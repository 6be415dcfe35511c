package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

// Marker interface for serializable title filter nodes.
public interface IUITitleFilterNode extends IsSerializable
{
}
