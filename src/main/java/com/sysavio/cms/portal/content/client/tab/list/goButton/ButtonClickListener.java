/*
 * Runs the title action picked in a drop-down when its button is clicked. onClick finds the action
 * in the ServiceMap by its displayed text, rejects the click if the action needs selected titles
 * and none are selected, and then either executes the action at once or hands it to
 * getConfirmation. getConfirmation picks a prompt for each action type, for some types only after
 * a remote check through the title sites service. getConfirmationDetails adds Yes and No buttons
 * to the popup, and Yes executes the action with the parameter list's selection. One
 * OperationCompletedAsyncCallback is built per click and receives both results and errors.
 */
package com.sysavio.cms.portal.content.client.tab.list.goButton;

import com.ericsson.cms.ui.common.client.util.UIPopupUtils;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.services.title.DeleteService;
import com.sysavio.cms.portal.content.client.services.title.TargetSites;
import com.sysavio.cms.portal.content.client.services.title.TargetToFailedSites;
import com.sysavio.cms.portal.content.client.services.title.TitleSearchResultsExportService;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ServiceMap;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesService;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesServiceAsync;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleActionService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.OperationCompletedAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This ClickHandler returns the selected value from the drop-down and then executes the selected request.
 */
public class ButtonClickListener implements ClickHandler {
    /**         
     * List of actions to be performed on titles
     * 
     */
    private ListBoxWidget<String> list;
    
    /**
     * List of parameterized values for current action
     */
    private ListBoxWidget<String> parameterList;
    
    /**
     * Reference to main view
     */
    private IView view; 

    /**
     * Reference to the ServiceMap containing all ITitleActionServiceImpl
     */
    private ServiceMap serviceMap;

    /*
     * display resource for error messages, etc.
     */
    private I18nContentConstants displayConstants = new I18nContentConstants("content");
    
    /*
     * display resource for error messages, etc.
     */
    private I18nContentMessages displayMessages = new I18nContentMessages();
    
    /**
     * Title sites Service.
     */
    private ITitleSitesServiceAsync titleSitesService=(ITitleSitesServiceAsync) GWT.create(ITitleSitesService.class);
    
    /**
     * Target service name
     */
    private static final String  TARGET_SERVICE_IMPL = "Target Title(s)";
    
    /**
     * Initializes with the required parameters from the Action list View
     * @param list the List of Actions
     * @param parameterList the parameterList the List of Parameters and Values
     * @param view the IView instance
     * @param serviceMap the ServiceMap instance
     */
    public ButtonClickListener( ListBoxWidget<String> list, ListBoxWidget<String> parameterList, IView view, ServiceMap serviceMap ) {
        this.list = list;
        this.parameterList = parameterList;
        this.view = view;
        this.serviceMap = serviceMap;
    }

    /**
     * @param parameterList the parameterList to set
     */
    public void setParameterList( ListBoxWidget<String> parameterList ) {
        // The replacement list is used by every later click, since execution and getSelectedSite
        // read this field each time.
        this.parameterList = parameterList;
    }

    @Override
    public void onClick( ClickEvent event ) {

        int selectedIndex = list.getSelectedIndex();
        String displayName = list.getItemText( selectedIndex );
        // The lookup uses the visible item text, so each drop-down label must match a key in the
        // ServiceMap; an unmatched label throws at once with the label in the message.
        ITitleActionService serviceImpl = serviceMap.getService( displayName );
        if ( serviceImpl == null ) {
            throw new RuntimeException( displayMessages.errorServiceNotFound( displayName ) );
        }

        List<Long> ids = view.getSeletedRecordIds();
        // The callback is created before the selection check, so the "at least one title" error
        // goes through the same failure path as errors from the action itself.
        OperationCompletedAsyncCallback callback = new OperationCompletedAsyncCallback( serviceImpl, view );
        // Actions that do not need selected titles run even with an empty id list.
        if ( serviceImpl.needTitlesTobeSelected() && ids.isEmpty() ) {
            callback.onFailure( new RuntimeException( displayConstants.atLeastOneTitleSelectionRequired() ) );
            return;
        }

        IActionInput input = view.getInputToExecution();
        
        // view.show(false) comes before the prompt, and every branch in getConfirmation later
        // calls view.show(true): on remote failure, on a refused retarget, when an export runs
        // directly, or from the Yes and No buttons.
        if ( serviceImpl.getConfirmation() ) {
            view.show( false );
            getConfirmation(serviceImpl, ids, input, callback);
        }
        else {
            // Without confirmation, only the single selected parameter is passed, even when the
            // list allows several selections.
            serviceImpl.execute( ids, parameterList.getSelectedItem(), input, (AsyncCallback) callback );
        }
    }

    /**
     * Show a confirmation from user
     * 
     * @param serviceImpl a ITitleActionServiceImpl instance
     * @param ids the selected IDs
     * @param input IActionInput instance
     * @param callback the call back
     */
    protected void getConfirmation(final ITitleActionService serviceImpl, final List<Long> ids, final IActionInput input, final OperationCompletedAsyncCallback callback ) {      
        final PopupContainer confirmation = new PopupContainer( false, true );
        final VerticalContainer popContainer = new VerticalContainer();
        
        /**
         * Display target confirmation message based on the selection of sites
         */
        if(serviceImpl instanceof TargetSites){
            // getSelectedSite fills parmList with the selected site names joined by commas, which
            // are then split back into a list; for example, sites A and C selected gives "A,C" and
            // then the list [A, C].
            StringBuilder parmList=new StringBuilder();
            List<String> selectedSiteNames = new ArrayList<String>(Arrays.asList(getSelectedSite(parmList).split(",")));
            titleSitesService.getAreAllDependencySitesSelectedWithSiteNames(selectedSiteNames,new NeptuneAsyncCallback<Boolean>() {
                
                @Override
                public void onNeptuneSuccess(Boolean result) {
                    // Only an explicit FALSE gives the dependency warning; TRUE, and also null,
                    // give the plain confirmation message.
                    if(Boolean.FALSE.equals(result)){
                        // Both target messages name the action with the fixed TARGET_SERVICE_IMPL
                        // text rather than the service's own name.
                        popContainer.add( new LabelWidget( displayMessages.targetConfirmMessageWithSiteDependency(TARGET_SERVICE_IMPL) ) );
                    }else{
                        popContainer.add( new LabelWidget( displayMessages.confirmationMessage(TARGET_SERVICE_IMPL) ) );
                    }
                    getConfirmationDetails( serviceImpl, ids, input, callback, confirmation, popContainer );
                }
                // A failed check restores the view and reports through the shared callback, so no
                // popup is shown.
                public void onNeptuneFailure(Throwable caught ) {
                    view.show( true );
                    callback.onFailure( new RuntimeException( caught.getMessage() ) );
                }
            
            });
        }else if(serviceImpl instanceof TargetToFailedSites){
            titleSitesService.targetToFailedSitesValidation( ids, new NeptuneAsyncCallback<Boolean>() {
                @Override
                public void onNeptuneFailure( Throwable caught ) {
                    view.show( true );
                    callback.onFailure( new RuntimeException( caught.getMessage() ) );
                }
    
                @Override
                public void onNeptuneSuccess( Boolean allowRetarget ) {
                    // Only an explicit TRUE leads to the confirmation popup; FALSE or null show
                    // the retarget warning, restore the view and execute nothing.
                    if ( Boolean.TRUE.equals( allowRetarget ) ) {
                        popContainer.add( new LabelWidget( displayMessages.confirmationMessage( serviceImpl.getName() ) ) );
                        getConfirmationDetails( serviceImpl, ids, input, callback, confirmation, popContainer );
                        
                    }
                    else{
                        view.show( displayConstants.runTargetToFailedSitesValidationWarning() );
                        view.show( true );
                    }
                }
    
            } );
        }else if(serviceImpl instanceof TitleSearchResultsExportService){
            /**
             * If the selected ids is empty, display a warning in a dialogue, seek user confirmation before exporting all the titles
             */
            if(ids == null || ids.isEmpty()){
                // An empty selection shows the export-all prompt and the normal Yes and No popup.
                popContainer.add(new LabelWidget(displayMessages.exportAllTitlesConfirmationMessage()));
                getConfirmationDetails(serviceImpl, ids, input, callback, confirmation, popContainer);
            }
            else{
                // With titles selected, the export runs at once without a popup, after the view is
                // restored.
                view.show(true);
                serviceImpl.execute( ids, parameterList.getSelectedItem(), input, (AsyncCallback) callback );
            }
            
        }else if(serviceImpl instanceof DeleteService){
            // Delete uses its own fixed message rather than a message built from the service name.
            popContainer.add( new LabelWidget( displayConstants.runDeleteConfirmationMsg() ) );
            getConfirmationDetails( serviceImpl, ids, input, callback, confirmation, popContainer );
        }else{
            // Every other confirmed action gets the generic message built from its own name.
            popContainer.add( new LabelWidget( displayMessages.confirmationMessage( serviceImpl.getName() ) ) );
            getConfirmationDetails( serviceImpl, ids, input, callback, confirmation, popContainer );
        }
    }

    /**
    * Show a confirmation from user popup alert
    * 
    * @param serviceImpl a ITitleActionServiceImpl instance
    * @param ids the selected IDs
    * @param input IActionInput instance
    * @param callback the call back
    * @param confirmation the popup under to display confirmation messages
    * @param popContainer the vertical container in which confirmation item should get displayed
    */
    protected void getConfirmationDetails( final ITitleActionService serviceImpl, final List<Long> ids, final IActionInput input, final OperationCompletedAsyncCallback callback,
            final PopupContainer confirmation, final VerticalContainer popContainer ) {
        // The buttons are added after the message label that getConfirmation placed in
        // popContainer, so they appear below it.
        HorizontalContainer buttonContainer = new HorizontalContainer();
        buttonContainer.addStyleName( "cms_button_container" );

        ButtonWidget yesButton = new ButtonWidget( displayConstants.confirmationYes() );
        yesButton.removeStyleName( "gwt-Button" );
        yesButton.addStyleName( "ebBtn" );
        yesButton.addStyleName( "ebBtn_color_green" );
        

        yesButton.addClickHandler( new ClickHandler() {

            @Override
            public void onClick( ClickEvent event ) {
                // The view is restored and the popup closed before execute is called, so neither
                // waits on the action's result.
                view.show( true );
                confirmation.hide();
                // For multi-select lists the action receives every selected item text joined by
                // commas, for example "A,C"; for single-select lists it receives just the selected
                // item, and this string is not used.
                String params=getSelectedSite(new StringBuilder());
                if ( parameterList.isMultipleSelect() ) {
                    serviceImpl.execute( ids, params, input, (AsyncCallback) callback );
                } else {
                    serviceImpl.execute( ids, parameterList.getSelectedItem(), input, (AsyncCallback) callback );
                }
            }
        } );

        buttonContainer.add( yesButton );

        ButtonWidget noButton = new ButtonWidget( displayConstants.confirmationNo() );
        noButton.removeStyleName( "gwt-Button" );
        noButton.addStyleName( "ebBtn" );
        noButton.addClickHandler( new ClickHandler() {

            @Override
            public void onClick( ClickEvent event ) {
                // No executes nothing; it restores the view and shows the cancelled message
                // instead of going through the callback.
                view.show( true );
                view.show( displayConstants.cancelledOperation() );
                confirmation.hide();
            }

        } );

        buttonContainer.add( noButton );
        popContainer.add( buttonContainer );
        popContainer.setCellHorizontalAlignment( buttonContainer, HasHorizontalAlignment.ALIGN_CENTER );

        confirmation.add( popContainer );
        // The popup appears only now, once the message and buttons are in place.
        UIPopupUtils.showPopupSupportDiffBrowsers( confirmation );
    }
    
    /**
     * Appends the text of each selected item to paramList, with a comma before every item except
     * the first, and returns the builder's whole contents. For a single-select list nothing is
     * appended, so a fresh builder gives an empty string. Items are visited in list order, so the
     * result follows display order, not the order in which they were clicked.
     */
    private String getSelectedSite(StringBuilder paramList ) {
        boolean isFirst=true;
        if(parameterList.isMultipleSelect()){
            int l=parameterList.getItemCount();
            for ( int i=0; i<l ; i++ ) {
                if(parameterList.isItemSelected(i)){
                    String selectedParameter = parameterList.getItemText(i);
                    if(!isFirst){
                        paramList.append(",");
                    }else{
                        isFirst=false;
                    }
                    paramList.append(selectedParameter);
                }
            }
        }
        return paramList.toString();
    }

    /**
     * @return the list
     */
    protected ListBoxWidget<String> getList() {
        return list;
    }

    /**
     * @param list the list to set
     */
    protected void setList( ListBoxWidget<String> list ) {
        this.list = list;
    }

    /**
     * @return the view
     */
    protected IView getView() {
        return view;
    }

    /**
     * @param view the view to set
     */
    protected void setView( IView view ) {
        this.view = view;
    }

    /**
     * @return the serviceMap
     */
    protected ServiceMap getServiceMap() {
        return serviceMap;
    }

    /**
     * @param serviceMap the serviceMap to set
     */
    protected void setServiceMap( ServiceMap serviceMap ) {
        this.serviceMap = serviceMap;
    }

    /**
     * @return the displayConstants
     */
    protected I18nContentConstants getDisplayConstants() {
        return displayConstants;
    }

    /**
     * @return the parameterList
     */
    protected ListBoxWidget<String> getParameterList() {
        return parameterList;
    }

}
