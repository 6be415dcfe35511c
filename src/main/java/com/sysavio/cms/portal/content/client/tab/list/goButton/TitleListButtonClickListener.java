package com.sysavio.cms.portal.content.client.tab.list.goButton;

import com.sysavio.cms.portal.content.client.tab.list.actionlist.ServiceMap;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;

/**
 * The GO button handler of the search results list: runs the chosen action on the selected
 * titles, asking for confirmation where the action wants it.
 */
public class TitleListButtonClickListener extends ButtonClickListener {

    public TitleListButtonClickListener(ListBoxWidget<String> list, ListBoxWidget<String> parameterList, IView view,
            ServiceMap serviceMap) {
        super(list, parameterList, view, serviceMap);
    }
}
