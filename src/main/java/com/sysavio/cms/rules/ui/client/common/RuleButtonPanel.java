/*
 * Builds the save and cancel button row for a rule editor. Save is added only when the user holds
 * MODIFY, or holds CREATE while the rule is new; cancel is always added. Click behaviour is
 * attached from outside through the handler setters.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class RuleButtonPanel extends HorizontalContainer {
    private ButtonWidget saveButton;
    private ButtonWidget cancelButton;
    private RulesConstants myConstants;

    public RuleButtonPanel( boolean isNewRule )
    {
        myConstants = GWT.create( RulesConstants.class );
        saveButton = createSaveButton();
        cancelButton = createCancelButton();

        NeptuneSecurity security = RulesComponent.getInstance( ).getSecurity( );
        // Example: a user with CREATE but without MODIFY gets save on a new rule but only cancel
        // when editing an existing one.
        if ( security.isUserInRole( Permissions.MODIFY ) || ( isNewRule && security.isUserInRole( Permissions.CREATE ) ) )
        {
            add( saveButton );
        }
        add( cancelButton );
    }

    private ButtonWidget createCancelButton()
    {
        ButtonWidget button = new ButtonWidget( myConstants.cancel() );
        button.addStyleDependentName("dataloss-button");
        return button;
    }

    private ButtonWidget createSaveButton()
    {
        ButtonWidget button = new ButtonWidget( myConstants.save() );
        button.addStyleDependentName("commit-button");
        return button;
    }

    /**
     * Appended after the buttons already added, so it follows cancel.
     */
    public void addButton( ButtonWidget button )
    {
        add( button );
    }

    /**
     * Each call adds another handler rather than replacing earlier ones; if save was not added,
     * the handler is kept but the button is never shown.
     */
    public void setSaveClickHandler( ClickHandler handler )
    {
        saveButton.addClickHandler( handler );
    }

    public void setCancelClickHandler( ClickHandler handler )
    {
        cancelButton.addClickHandler( handler );
    }
}
