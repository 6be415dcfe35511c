/*
 * Diffs two title filters by their root nodes. Both missing counts as the same, exactly one
 * missing as fully different, and two present roots are cast to list nodes and handed to the node
 * list comparator. Both filters must be non-null, since their roots are read first.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

public class TitleFilterComparator extends BaseComparator<UITitleFilter>
{
    private TitleFilterNodeListComparator titleFilterNodeListComparator = new TitleFilterNodeListComparator();

    @Override
    public Diff compare(UITitleFilter titleFilter1, UITitleFilter titleFilter2)
    {
        IUITitleFilterNode rootNode1 = titleFilter1.getRootNode();
        IUITitleFilterNode rootNode2 = titleFilter2.getRootNode();

        if (rootNode1 == null && rootNode2 == null)
        {
            return Diff.builder().completeSame().build();
        }
        if (rootNode1 != null && rootNode2 != null)
        {
            return titleFilterNodeListComparator.compareTitleFilterNode((UITitleFilterListNode) rootNode1,
                    (UITitleFilterListNode) rootNode2);
        }

        return Diff.builder().completeDiff().build();
    }

}
