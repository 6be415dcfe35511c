/*
 * Sets the tooltip title of a status image from a distribution status code, using localized
 * messages for the listed codes and the given failure reason otherwise.
 */
package com.sysavio.cms.portal.content.client.util;

import com.sysavio.cms.portal.content.client.title.view.I18nTitleViewMessages;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;

/**
 * <p>Editor of TitleVersionStatusImage</p>
 *
 */
public class StatusImageEditor {

    /**
     * One message bundle is shared by all calls.
     */
    private static I18nTitleViewMessages messages = new I18nTitleViewMessages();

    private StatusImageEditor() {
        // prevent instantiating
    }

    public static void setDistributionFailureReason(ImageWidget statusImage, int statusDetail, String failureReason) {
        switch (statusDetail) {
            case 0:
                // no status detail: the title stays unchanged
                break;
            case 3:
                // missing dependency after timeout
                statusImage.setTitle(messages.distDependencyTimeout());
                break;
            case 4:
                // timeout
                statusImage.setTitle(messages.distributionTimeout());
                break;
            case 5:
                // system crash
                statusImage.setTitle(messages.distSystemCrash());
                break;
            // Any code not listed, such as 1, 2 or a negative value, shows the raw failureReason,
            // which is read only here.
            default:
                statusImage.setTitle(failureReason);
                break;
        }
    }
}
