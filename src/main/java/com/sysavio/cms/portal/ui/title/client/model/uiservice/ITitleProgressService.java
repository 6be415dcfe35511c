package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.sysavio.neptune.widgettoolkit.client.application.Service;

/**
 * Offered by a component whose work shows in a title's progress: the link to where the user sees
 * that work.
 */
public interface ITitleProgressService extends Service {

    /**
     * The link for a progress item of the named component; null when the component is not this
     * service's.
     */
    Hyperlink getLink(String componentName, String entityName, String sourceId, String titleRevision);

    /**
     * Text shown for a progress item and the history token it leads to (null for none).
     */
    public static class Hyperlink {

        private final String text;

        private final boolean asHTML;

        private final String targetHistoryToken;

        /**
         * Plain (not HTML) text.
         */
        public Hyperlink(String text, String targetHistoryToken) {
            this(text, false, targetHistoryToken);
        }

        public Hyperlink(String text, boolean asHTML, String targetHistoryToken) {
            this.text = text;
            this.asHTML = asHTML;
            this.targetHistoryToken = targetHistoryToken;
        }

        public String getText() {
            return text;
        }

        public boolean isAsHTML() {
            return asHTML;
        }

        public String getTargetHistoryToken() {
            return targetHistoryToken;
        }
    }
}
