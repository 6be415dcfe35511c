/*
 * Shows a modal popup for editing a regular expression and checking it on the server through the
 * async regex service. "Try it out" sends the regex and a sample value, then shows either an
 * invalid-regex message or the returned boolean. "Proceed" asks the server to validate the regex
 * alone. On true it fires a RegexDoneEvent carrying the regex text to handlers added through
 * addRegexDoneHandler, then hides the popup. The two labels hold state shared by both paths:
 * setRegex and a new run replace what a previous run left there.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.regex;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DecoratedPopupPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.ui.title.client.I18nTitleMessages;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

/**
 * This class provides the basic implementation for creating and editing regular
 * expressions.
 */
public class RegexEditor extends DecoratedPopupPanel
{
    private static final I18nTitleMessages MESSAGES = new I18nTitleMessages();

    /**
     * GWT.create on the service interface yields the client proxy used for both server calls.
     */
    protected final UiRegexValidatorAsync regexService = GWT.create(UiRegexValidator.class);

    /** The CSS that indicate an error */
    private static final String ERR_TEXT_CSS = "red-txt";

    private TextBox regexBox;

    private TextBox valueBox;

    private Label validLabel;

    private Label resultValue;

    /**
     * Constructor of the regex editor
     */
    public RegexEditor()
    {
        // The DecoratedPopupPanel arguments turn auto-hide off and modal on, so only Proceed or
        // Cancel closes the popup. The UI is then built, so every field exists before any other
        // method uses it.
        super(false, true);

        buildUi();
    }

    /**
     * Constructor of the regex editor
     * 
     * @param regex
     *            as INPUT
     */
    public RegexEditor(String regex)
    {
        // The no-argument constructor must run first, because setRegex writes into boxes that
        // buildUi creates.
        this();
        setRegex(regex);
    }

    /**
     * set regex from outside
     * 
     * @param regex
     *            regex
     */
    public void setRegex(String regex)
    {
        regexBox.setValue(regex);
        // Clears the labels so results from an earlier regex are not shown for the new one.
        validLabel.setText("");
        resultValue.setText("");
    }

    /**
     * Builds up the UI content
     */
    private void buildUi()
    {
        // create all UI
        regexBox = new TextBox();
        regexBox.setWidth("550px");
        valueBox = new TextBox();
        valueBox.setWidth("550px");
        validLabel = new Label();
        resultValue = new Label();

        // form layout container
        FlexTable container = new FlexTable();
        container.setWidget(0, 0, new Label(MESSAGES.LabelRegExp()));
        container.setWidget(0, 1, regexBox);

        container.setWidget(1, 0, new Label(MESSAGES.labelSampleValue()));
        container.setWidget(1, 1, valueBox);
        container.setWidget(2, 0, new Label(MESSAGES.labelValidationCheck()));
        container.setWidget(2, 1, validLabel);
        container.setWidget(3, 0, new Label(MESSAGES.labelResultOfRegex()));
        container.setWidget(3, 1, resultValue);

        // buttons
        HorizontalPanel buttonPanel = new HorizontalPanel();
        buttonPanel.addStyleName("cms_button_container");

        // proceed button
        Button proceed = new Button(MESSAGES.buttonProceed());
        // Swaps the default GWT button style for the page's own button class. The same is done for
        // each button below.
        proceed.removeStyleName("gwt-Button");
        proceed.addStyleName("ebBtn");
        proceed.addClickHandler(getProceedClickHandler());

        Button tryRegex = new Button(MESSAGES.buttonTryItOut());
        tryRegex.removeStyleName("gwt-Button");
        tryRegex.addStyleName("ebBtn");
        tryRegex.addClickHandler(getCheckClickHandler());

        Button cancel = new Button(MESSAGES.buttonCancel());
        cancel.removeStyleName("gwt-Button");
        cancel.addStyleName("ebBtn");
        cancel.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                hide();
            }
        });

        buttonPanel.add(tryRegex);
        buttonPanel.add(proceed);
        buttonPanel.add(cancel);

        // vbox to put components together
        VerticalPanel verticalContainer = new VerticalPanel();
        verticalContainer.add(container);
        verticalContainer.add(buttonPanel);

        setWidget(verticalContainer);
    }

    private ClickHandler getProceedClickHandler()
    {
        return new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // The value is sent exactly as typed. The popup only closes and notifies handlers
                // once the server answers true.
                regexService.validateRegex(regexBox.getValue(), new NeptuneAsyncCallback<Boolean>()
                {
                    // Every failure here gets the generic alert, whatever the exception type.
                    public void onNeptuneFailure(Throwable caught)
                    {
                        Window.alert(MESSAGES.errorUnexpectedErrorWhileValidateRegExp());
                    }

                    @Override
                    public void onNeptuneSuccess(Boolean result)
                    {
                        if (result)
                        {
                            // fire event about we have a new regular expression
                            // and hide this UI
                            RegexDoneEvent event = new RegexDoneEvent(regexBox.getValue());
                            // The event is fired before hiding, so handlers get the regex while
                            // the popup is still showing.
                            fireEvent(event);
                            hide();
                        }
                        else
                        {
                            // A false answer marks the regex invalid and leaves the popup open for
                            // editing.
                            updateUiForInvalidRegExp();
                        }
                    }
                });
            }
        };
    }

    private ClickHandler getCheckClickHandler()
    {
        return new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                regexService.tryRegex(regexBox.getValue(), valueBox.getValue(), new NeptuneAsyncCallback<Boolean>()
                {
                    @Override
                    public void onNeptuneFailure(Throwable caught)
                    {
                        // A UiRegexValidationException means the server rejected the regex itself,
                        // so it is shown inline as an invalid regex. Other failures are unexpected
                        // and get an alert.
                        if (caught instanceof UiRegexValidationException)
                        {
                            updateUiForInvalidRegExp();
                        }
                        else
                        {
                            Window.alert(MESSAGES.errorUnexpectedErrorWhileValidateRegExp());
                        }
                    }

                    @Override
                    public void onNeptuneSuccess(Boolean result)
                    {
                        validLabel.setText(MESSAGES.labelRegExpValid());
                        // Removes the error style that an earlier invalid run may have added.
                        validLabel.removeStyleName(ERR_TEXT_CSS);
                        // Shows the returned boolean as "true" or "false".
                        resultValue.setText(result.toString());
                    }
                });
            }
        };
    }

    /**
     * Sets the invalid message in error style and clears any earlier result.
     */
    private void updateUiForInvalidRegExp()
    {
        validLabel.setText(MESSAGES.labelRegExpInvalid());
        validLabel.addStyleName(ERR_TEXT_CSS);
        resultValue.setText("");
    }

    /**
     * Registers a handler notified when a regular expression has been accepted.
     */
    public HandlerRegistration addRegexDoneHandler(RegexDoneHandler handler)
    {
        // Each registered handler receives the RegexDoneEvent fired from Proceed once the server
        // accepts the regex.
        return addHandler(handler, RegexDoneEvent.TYPE);
    }
}
