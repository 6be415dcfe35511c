package com.sysavio.cms.portal.content.client.title.view;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;

/**
 * Keeps paged title searches within the search index's result window: the index returns no hit
 * beyond its maximum result window (10000 unless the index is configured otherwise).
 */
public class TitlePageHelper {

    /**
     * The maximum result window of the search index (index.max_result_window)
     */
    private static int maxResultWindow = 10000;

    private TitlePageHelper() {
    }

    public static int getMaxResultWindow() {
        return maxResultWindow;
    }

    public static void setMaxResultWindow(int maxResultWindow) {
        TitlePageHelper.maxResultWindow = maxResultWindow;
    }

    /**
     * Moves the page feature back to the last page that lies wholly within the result window when
     * the requested page ends beyond it. For example, with a window of 10000 and pages of 20, page
     * 501 becomes page 500.
     * 
     * @return true if the requested page exceeded the window (and was moved back)
     */
    public static boolean enhancePageFeature(PageFeature pageFeature) {
        int pageSize = pageFeature.getPageSize();
        if (pageSize <= 0) {
            return false;
        }
        int lastPage = Math.max(1, maxResultWindow / pageSize);
        if (pageFeature.getPageNumber() > lastPage) {
            pageFeature.setPageNumber(lastPage);
            return true;
        }
        return false;
    }
}
