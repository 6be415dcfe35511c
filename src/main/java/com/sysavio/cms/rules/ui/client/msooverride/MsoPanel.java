package com.sysavio.cms.rules.ui.client.msooverride;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.UiRulesSiteFetcher;
import com.sysavio.cms.rules.ui.client.UiRulesSiteFetcherAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageEmitter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * MSO selection panel for MSO override rules.
 */
public class MsoPanel extends VerticalPanel implements Validatable, IMessageEmitter
{
    /** Constants. */
    private I18nRulesConstants myConstants = new I18nRulesConstants();
    /** Busy Indicator. */
    private BusyIndicator busyIndicator = new BusyIndicator();

    /** Rules Site Fetcher. */
    private UiRulesSiteFetcherAsync siteFetcher = GWT.create(UiRulesSiteFetcher.class);

    /** Parent rule panel, may be null. */
    private MsoOverrideRuleSetPanel parent;

    /** MSO Select Panel. */
    private VerticalPanel msoSelectPanel = new VerticalPanel();
    /** Validation Messages for individual elements on the page. */
    private List<String> validationMessages = new ArrayList<String>();

    /** Interface for listener to display different types of feedback messages. */
    private IMessageListener messageListener;

    /** Selected Mso Set. */
    private Set<Integer> selectedMsos;

    /**
     * Constructor.
     *
     * @param selectedMsos
     * @param parent
     */
    public MsoPanel(Set<Integer> selectedMsos, MsoOverrideRuleSetPanel parent)
    {
        this(selectedMsos);
        this.parent = parent;
    }

    /**
     * Constructor.
     *
     * @param selectedMsos
     */
    public MsoPanel(Set<Integer> selectedMsos)
    {
        // Kept as given. It must not be null, because selectMsos calls contains() on it.
        this.selectedMsos = selectedMsos;
    }

    /**
     * Load the MSOs and pre-select the ones of the rule set.
     */
    public void selectMsos()
    {
        busyIndicator.center();
        // The checkboxes exist only after this callback runs. Until then getSelectedMsos returns
        // an empty set and validate() fails.
        siteFetcher.getMsos(new NeptuneAsyncCallback<List<UiMso>>()
        {
            public void onNeptuneFailure(Throwable caught)
            {
                RulesComponent.getInstance().getCurrentTab().setPanelInError(myConstants.errLoadingMsos());
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(List<UiMso> msos)
            {
                for (UiMso mso : msos)
                {
                    // An MSO is pre-checked when its id is among the rule set's selected MSOs.
                    msoSelectPanel.add(new MsoCheckBox(mso, selectedMsos.contains(mso.getId())));
                }

                // buildUi adds the header row and the list to this panel, so calling it a second
                // time would add them again.
                buildUi();

                if (parent != null)
                {
                    // The rollback check needs the loaded MSO list, so it has to wait until the
                    // checkboxes are built.
                    parent.validateMsoRollback();
                }

                busyIndicator.hide();
            }
        });
    }

    /**
     * Build the UI.
     */
    public void buildUi()
    {
        HorizontalPanel checkPanel = new HorizontalPanel();

        String labelText = myConstants.siteSelectLabel();

        HTML checkLabel = new HTML("<div style=\"margin-right: 5px;\">" + labelText + "</div>");
        checkPanel.add(checkLabel);

        checkPanel.add(buildCheckWidget(myConstants.all(), true));
        checkPanel.add(buildCheckWidget(myConstants.none(), false));

        add(checkPanel);
        add(msoSelectPanel);
    }

    /**
     * Validates the Panel.
     */
    @Override
    public boolean validate()
    {
        // Clear any previous messages.
        validationMessages.clear();

        //At least one MSO must be selected.
        if (getSelectedMsos().isEmpty())
        {
            String errorMsg = myConstants.mustSelectMSO();

            validationMessages.add(errorMsg);
            showErrorMessage(errorMsg);

            // Returns before resetMessagePanel, so the error stays visible.
            return false;
        }

        // Clears an error left by an earlier failed validation.
        resetMessagePanel();

        return true;
    }

    @Override
    public List<String> getValidationMessages()
    {
        // The same list instance is returned each time, and it is cleared at the start of every
        // validate().
        return validationMessages;
    }

    /**
     * Return selected MSO ids to build config to save.
     * @return Integer.
     */
    public Set<Integer> getSelectedMsos()
    {
        // A new set is built on every call from the current checkbox states, so edits made after
        // loading are included.
        Set<Integer> results = new HashSet<Integer>();
        for (int i = 0; i < msoSelectPanel.getWidgetCount(); i++)
        {
            // The cast requires that msoSelectPanel holds only MsoCheckBox widgets.
            MsoCheckBox checkBox = (MsoCheckBox) msoSelectPanel.getWidget(i);
            if (checkBox.getValue())
            {
                results.add(checkBox.getId());
            }
        }
        return results;
    }

    /**
     * Simple wrapper for checkbox that contains the MSO id.
     */
    private class MsoCheckBox extends CheckBox
    {
        private int id;

        public MsoCheckBox(UiMso mso, boolean checked)
        {
            super(mso.getName());
            id = mso.getId();
            setValue(checked);
        }

        public int getId()
        {
            return id;
        }
    }

    /**
     * Build a select widget that checks or unchecks all MSOs.
     *
     * @param text
     * @param checked
     * @return Label.
     */
    private Label buildCheckWidget(String text, final boolean checked)
    {
        Label label = new Label(text);
        label.setStyleName("site-selector-check-all");

        label.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // Applies to every loaded MSO. Before the MSOs load, the panel is empty and this
                // does nothing.
                for (int i = 0; i < msoSelectPanel.getWidgetCount(); i++)
                {
                    ((MsoCheckBox) msoSelectPanel.getWidget(i)).setValue(checked);
                }
            }
        });

        return label;
    }

    /**
     * Register the messageListener.
     */
    @Override
    public void registerMessageListener(IMessageListener messageListener)
    {
        this.messageListener = messageListener;
    }

    /**
     * Tells the listener to show an error message.
     *
     * @param errorMessage
     */
    protected void showErrorMessage(String errorMessage)
    {
        // Does nothing until a listener is registered.
        if (messageListener != null)
        {
            messageListener.setErrorMessage(errorMessage);
        }
    }

    /**
     * Reset the message panel (via the listener).
     */
    protected void resetMessagePanel()
    {
        if (messageListener != null)
        {
            messageListener.reset();
        }
    }
}
