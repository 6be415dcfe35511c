package com.ericsson.cms.scheduling.ui.client.common;

import com.ericsson.cms.scheduling.ui.client.Action;
import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

/**
 * Helpers shared by the scheduler screens.
 */
public final class Common {

    private static final String REFERENCE_PREFIX = "$";
    private static final String REQUIRED_MARK = " *";

    private Common() {
    }

    /** The text appended to a failure message: the cause's message, if any. */
    public static String getFailureMessageSuffix(Throwable caught) {
        if (caught == null || caught.getMessage() == null) {
            return "";
        }
        return " " + caught.getMessage();
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** The label of a required field: its name with the required mark. */
    public static Widget getRequiredFieldName(String name) {
        LabelWidget label = new LabelWidget(name + REQUIRED_MARK);
        label.addStyleName("required-field");
        return label;
    }

    /**
     * Whether the user may take the action on schedules of the entity type, as the scheduler
     * client of that type answers; types without a client need no more than the scheduler roles.
     */
    public static boolean isUserAuthorized(String entityType, Action action) {
        for (IUISchedulerClient client : NeptuneApplication.getApplication().getServiceLoader()
                .loadServices(IUISchedulerClient.class)) {
            if (client.getName().equals(entityType)) {
                return client.isUserAuthorized(action);
            }
        }
        return true;
    }

    /**
     * The display form ("$" and the display names) of a stored field reference ("$" and the
     * names); the reference itself when the tree does not hold it.
     */
    public static String getMetadataFieldDisplayName(UiMetadataTree tree, String value) {
        if (tree == null || value == null || !value.startsWith(REFERENCE_PREFIX)) {
            return value;
        }
        UiMetadataTree node = find(tree, value.substring(REFERENCE_PREFIX.length()));
        return node == null ? value : REFERENCE_PREFIX + node.getFullDisplayName();
    }

    private static UiMetadataTree find(UiMetadataTree tree, String fullName) {
        if (fullName.equals(tree.getFullName())) {
            return tree;
        }
        for (UiMetadataTree child : tree.getChildren()) {
            UiMetadataTree found = find(child, fullName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
