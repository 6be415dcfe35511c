/*
 * Converts a Title's progress items into a history model for the client. Each item is copied, its
 * timestamp is formatted with a date format taken from preferences, and it is marked as belonging
 * to the latest revision when its title revision equals the title asset's version. The items are
 * then sorted newest first, with same-time items ordered by name.
 */
package com.sysavio.cms.portal.content.server.title.modelbuilder;

import com.sysavio.cms.portal.content.client.title.model.history.UIProgressItem;
import com.sysavio.cms.portal.content.client.title.model.history.UITitleHistory;
import com.sysavio.cms.portal.content.server.infoprovider.PreferenceProvider;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Builds UITitleHistory DTO and its field from the Title
 * 
 */
public class UITitleHistoryBuilder {

    /**
     * Preference key that names the date format used to display each progress item's timestamp.
     */
    private final static String DATE_FORMAT_KEY = "ContentComponent.portlets.dateFormat";
    PreferenceProvider preferenceProvider = new PreferenceProvider();

    /**
     * Builds UITitleHistory object from the Title provided
     * @param title populated with progress items that should be included in UITitleHistory
     * @return populated UITitleHistory
     */
    public UITitleHistory build(Title title) {
        UITitleHistory uiHistory = new UITitleHistory();
        // The title must have an asset; its version is also compared against each item's revision.
        uiHistory.setLatestTitleVersion(title.getAsset().getVersion());
        buildProgressItems(title, uiHistory);
        return uiHistory;
    }

    private void buildProgressItems(Title title, UITitleHistory history) {

        // A null collection leaves the history's list untouched and unsorted. Items are appended
        // to the list the history returns, which must be mutable because it is sorted in place
        // afterwards.
        Collection<ProgressItem> progressItems = title.getAllProgressItems();
        if (progressItems != null) {
            for (ProgressItem progressItem : progressItems) {
                UIProgressItem uiProgressItem = buildProgressItem(title, progressItem);
                history.getProgressItems().add(uiProgressItem);
            }
            // Sorts in descending timestamp order, because date2 is compared with date1, so every
            // timestamp must be non-null. Ties are broken by ascending name, with a null name
            // treated as "", so a nameless item comes before one named "B" at the same time.
            Collections.sort(history.getProgressItems(), new Comparator<UIProgressItem>() {
                @Override
                public int compare(UIProgressItem o1, UIProgressItem o2) {
                    Date date1 = o1.getTimestamp();
                    Date date2 = o2.getTimestamp();

                    int compare = date2.compareTo(date1);
                    if (compare == 0) {
                        String name1 = o1.getName();
                        String name2 = o2.getName();
                        if (name1 == null) {
                            name1 = "";
                        }
                        if (name2 == null) {
                            name2 = "";
                        }
                        compare = name1.compareTo(name2);
                    }
                    return compare;

                }
            });
        }
    }

    private UIProgressItem buildProgressItem(Title title, ProgressItem progressItem) {
        // The date format is fetched again for each item, using the portlet date format
        // preference.
        DateFormat dateFormat = preferenceProvider.getDateFormat(DATE_FORMAT_KEY);
            UIProgressItem uiProgressItem = new UIProgressItem();

            uiProgressItem.setId(progressItem.getId());
            uiProgressItem.setTitleId(progressItem.getTitleId());
            uiProgressItem.setAssetListId(progressItem.getAssetListId());
            uiProgressItem.setName(progressItem.getName());
            uiProgressItem.setValue(progressItem.getValue());
            uiProgressItem.setSuccess(progressItem.getIsSuccess());
            // The raw Date is kept for sorting, and the formatted string is for display.
            uiProgressItem.setTimestamp(progressItem.getTimestamp());
            uiProgressItem.setFormattedTimestamp(dateFormat.format(progressItem.getTimestamp()));
            uiProgressItem.setTitleRevision(progressItem.getTitleRevision());
            uiProgressItem.setSourceComponentName(progressItem.getSourceComponentName());
            uiProgressItem.setSourceEntityName(progressItem.getSourceEntityName());
            uiProgressItem.setSourceId(progressItem.getSourceId());
            //check if the progress item is for the latest revision of the title
            String latestVersion = title.getAsset().getVersion();
            String version = progressItem.getTitleRevision();
            // True only when the title version is non-null and equals the item's revision string
            // exactly; an item with a null revision is never marked as latest.
            uiProgressItem.setLatestRevision(latestVersion != null && latestVersion.equals(version));
        return uiProgressItem;
    }
}
