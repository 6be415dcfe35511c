/*
 * Shows one validation message as an icon and a text label inside a styled container, or nothing
 * when there is no message. Each call to showMessage first hides the widget and empties the
 * container. It then rebuilds the content from the message type: an error, information or success
 * icon, plus a matching panel style. The text is kept in a field that callers read through
 * getMessage to tell whether a message was set.
 */
package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Widget for displaying validation messages.
 */

public class RefTitleValidationView extends Composite {

    /** Main container for label and image. */
    private SimpleContainer mainContainer;

    /** blankLabel. */
    private LabelWidget blankLabel;

    /**
     * Text of the last non-empty message shown; a null or empty message later does not reset it.
     */
    private String message;

    /** Style name for error panel. */
    private static final String ERROR_PANNEL_STYLE =
        "content-RefTitleValidationView-pannel-error";

    /** Style name for succeed panel. */
    private static final String SUCCEED_PANNEL_STYLE =
        "content-RefTitleValidationView-pannel-succeed";

    /** Style name for warning panel. */
    private static final String WARNING_PANNEL_STYLE =
        "content-RefTitleValidationView-pannel-warning";

    /** Style name for header image. */
    private static final String HEADER_IMAGE_STYLE =
        "content-RefTitleValidationView-header-image";

    /** Style name for message. */
    private static final String MESSAGE_STYLE =
        "content-RefTitleValidationView-message";

    /**
     * Creates a new instance of {@link RefTitleValidationView}.
     */
    public RefTitleValidationView() {
        // Starts with an empty label so the container holds a widget before any message is shown.
        initialize();
    }

    /**
     * Initializes internal widgets.
     */
    private void initialize() {
        mainContainer = new SimpleContainer();

        blankLabel = new LabelWidget("");
        mainContainer.setWidget(blankLabel);

        initWidget(mainContainer);
    }

    /**
     * Sets a validate message.
     *
     * @param message
     *            the message
     */
    public void showMessage(UITitleValidationMessage message) {
        // Hiding first and swapping in an empty label means the earlier message never remains on
        // screen, even when this call returns early.
        this.setVisible(false);
        mainContainer.setWidget(new LabelWidget(""));

        // A null or empty message leaves the widget hidden and empty.
        if (message == null || message.getMessage().isEmpty()) {
            return;
        }

        HorizontalContainer messagePanel = new HorizontalContainer();

        setMessage(message.getMessage());

        if (message.getMessageType().equals(UITitleValidationMessageType.Error)) {
            ImageWidget errorImage =
                new ImageWidget("cms_contentmgmt_ui/resources/images/error.png");
            errorImage.addStyleName(HEADER_IMAGE_STYLE);
            messagePanel.add(errorImage);

            LabelWidget messageLabel = new LabelWidget(getMessage());
            messageLabel.addStyleName(MESSAGE_STYLE);
            messagePanel.add(messageLabel);
            // The primary style name is replaced rather than added to, so the panel keeps only the
            // style of the current message type.
            mainContainer.setStylePrimaryName(ERROR_PANNEL_STYLE);

        } else if (message.getMessageType().equals(UITitleValidationMessageType.Information)) {
            ImageWidget infoImage =
                new ImageWidget("cms_contentmgmt_ui/resources/images/info.png");
            infoImage.addStyleName(HEADER_IMAGE_STYLE);
            messagePanel.add(infoImage);

            LabelWidget messageLabel = new LabelWidget(getMessage());
            messageLabel.addStyleName(MESSAGE_STYLE);
            messagePanel.add(messageLabel);
            // Information messages use the warning panel style with the info icon.
            mainContainer.setStylePrimaryName(WARNING_PANNEL_STYLE);
        } else if (message.getMessageType().equals(UITitleValidationMessageType.Succeed)) {
            ImageWidget tickImage =
                new ImageWidget("cms_contentmgmt_ui/resources/images/small_tick.png");
            tickImage.addStyleName(HEADER_IMAGE_STYLE);
            messagePanel.add(tickImage);

            LabelWidget messageLabel = new LabelWidget(getMessage());
            messageLabel.addStyleName(MESSAGE_STYLE);
            messagePanel.add(messageLabel);
            mainContainer.setStylePrimaryName(SUCCEED_PANNEL_STYLE);
        }

        // For a message type other than error, information or success, the panel is empty but
        // still shown, and the container keeps its earlier primary style.
        mainContainer.setWidget(messagePanel);
        this.setVisible(true);

    }

    /**
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the message.
     *
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
