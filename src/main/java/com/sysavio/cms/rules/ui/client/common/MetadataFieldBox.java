/*
 * A form widget that shows one chosen metadata field in a read-only text box, with a delete icon
 * beside it. Clicking the box opens a shared field-tree selector, and only nodes that support the
 * all-conditions search in episode mode can be picked. Choosing a node stores its tree object and
 * shows its full display name; the icon clears both. On construction the widget fires four
 * asynchronous requests that refresh static field, contract, content-class and
 * subscription-profile data held by TreeCreator, PMMFieldProvider and AssetFieldTreeObject, which
 * the selector tree is built from.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldProviderResults;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelector;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelectorHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionProfilesList;
import com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProviderAsync;
import com.sysavio.cms.portal.ui.title.client.criteria.TreeCreator;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.ContentClassInfo;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProviderAsync;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.LicensingDataProviderResults;
import com.sysavio.cms.rules.ui.client.UiEnhancementRulesDataProvider;
import com.sysavio.cms.rules.ui.client.UiEnhancementRulesDataProviderAsync;
import com.sysavio.cms.rules.ui.client.UiLicenseDataProvider;
import com.sysavio.cms.rules.ui.client.UiLicenseDataProviderAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

public class MetadataFieldBox extends Composite {

	private TextBox fieldBox;
	private Image deleteImg;
	private FieldSelector fieldSelector;
	/**
	 * The currently chosen field; null means nothing is selected and the box is empty.
	 */
	private IFieldTreeObject selectedField;
	private final I18nRulesConstants constants = new I18nRulesConstants();
	/**
	 * GWT.create returns client-side RPC proxies for the four data services used by loadSpec.
	 */
	private final IMdmFieldProviderAsync specManagerService = GWT.create(IMdmFieldProvider.class);
	private final UiLicenseDataProviderAsync licFetcher = GWT.create(UiLicenseDataProvider.class);
    private final IContentClassProviderAsync contentClassProvider = GWT.create(IContentClassProvider.class);
    private final UiEnhancementRulesDataProviderAsync enhancementDataProvider = GWT.create(UiEnhancementRulesDataProvider.class);


	public MetadataFieldBox() {
		// Starts the data requests first so they run while the widget is built; the calls are
		// asynchronous and may not have returned when the user first opens the selector.
		loadSpec();
		AbsolutePanel p = new AbsolutePanel();		
		
		fieldBox = new TextBox();
		Element e = fieldBox.getElement();
		// Placeholder and readOnly are set as DOM properties; with the box read-only, its text
		// changes only through the selector or the delete icon.
		e.setPropertyString("placeholder", constants.searchFieldPlaceholder());
		e.setPropertyBoolean("readOnly", true);
		fieldBox.setVisibleLength(35);
		p.add(fieldBox);
		
		deleteImg = new Image("cms_rules_ui/images/icon_delete.png");
		// The negative left margin pulls the icon 20 pixels back over the right end of the text
		// box, and the negative bottom margin lowers it by 5 pixels.
		deleteImg.getElement().getStyle().setMarginLeft(-20, Style.Unit.PX);
		deleteImg.getElement().getStyle().setMarginBottom(-5, Style.Unit.PX);
		deleteImg.setTitle(constants.removeMetadataField());
		p.add(deleteImg);
		
		initWidget(p);
		
		addHandler();
	}
	
	private void addHandler() {
		fieldBox.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				showSelector();
			}});
		
		deleteImg.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				deleteField();				
			}});
	}
	
	private void showSelector() {	
			
		// The selector is created on the first click only and reused afterwards.
		if(fieldSelector ==null)
			fieldSelector = FieldSelector.getTree(CriteriaType.SEARCH_CONDITION_ALL, UiCriteriaMode.EPISODE);
		// The current selection is passed in along with the box, so the selector opens relative to
		// the box and knows the existing choice.
		fieldSelector.show(fieldBox, selectedField, getSelectHandler());		
	}
	
	private FieldSelectorHandler getSelectHandler() {
		return new FieldSelectorHandler() {
			public void onSelection(TreeItem item) {
				updateField(item);
			}

			public boolean isSelectable(TreeItem item) {				
				// Nodes without a user object cannot be chosen, and others only if they support
				// the same criteria type and mode the tree was requested with.
				if (item.getUserObject() != null && ((IFieldTreeObject) item.getUserObject()).supportsCriteriaType(CriteriaType.SEARCH_CONDITION_ALL, UiCriteriaMode.EPISODE))
					return true;
				else
					return false;
			}
		};
	}
	
	private void updateField(TreeItem item) {
		// A null item or a node with no user object is ignored, so the previous selection stays.
		if(item!=null){
			IFieldTreeObject itemObj = (IFieldTreeObject)item.getUserObject();
			if(itemObj!=null){
				fieldBox.setText(itemObj.getFullDisplayName());
				selectedField = itemObj;
			}
		}
	}
	
	private void deleteField() {
		// Text and selection are cleared together so the box never shows a field that
		// getSelectedField would not return.
		fieldBox.setText(null);
		selectedField = null;
	}

	public IFieldTreeObject getSelectedField() {
		return selectedField;
	}
	
	/**
	 * Null clears the widget; otherwise the field is stored and shown without checking whether the
	 * selector would allow it.
	 */
	public void setSelectedField(IFieldTreeObject selectedField) {
		if (selectedField == null) {
			deleteField();
		}
		else {
			this.selectedField = selectedField;
			fieldBox.setText(selectedField.getFullDisplayName());
		}
	}
	
	/**
	 * Load the field data used by the field selector.
	 */
	private void loadSpec() {
		loadFields();
		loadContractField();
		loadContentClassInfo();
		loadSubscritionProvides();

	}
	
	private void loadFields() {
		// Sends the date of the cached spec; the shared cache in TreeCreator is replaced only when
		// the result says an update is required, so an unchanged spec keeps the existing data.
		specManagerService.getFields(TreeCreator.getSpecLastUpdateDate(),  new NeptuneAsyncCallback<FieldProviderResults> () {

			@Override
			public void onNeptuneFailure(Throwable caught) {
			}

			@Override
			public void onNeptuneSuccess(FieldProviderResults result) {
				if(result.requiresUpdate()) {
					TreeCreator.setSpec(result);
				}
			}
			
		});
	}
	
	private void loadContractField() {
		// Same pattern for contract data: the cached update date goes out, and tree and new date
		// are stored only when needsUpdate is true.
		licFetcher.getContractField(TreeCreator.getContractLastUpdateDate(), new NeptuneAsyncCallback<LicensingDataProviderResults>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
			}

			@Override
			public void onNeptuneSuccess(LicensingDataProviderResults result) {
				if (result.needsUpdate()) {
					TreeCreator.setContractData(result.getTree(), result.getLastUpdateDate());
				}
			}			
		});
	}
    private void loadContentClassInfo() {
        // No date is sent here, so every success replaces the static content classes and field
        // options.
        contentClassProvider.getContentClassInfo(new NeptuneAsyncCallback<ContentClassInfo>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
            }
            @Override
            public void onNeptuneSuccess(ContentClassInfo result) {
                PMMFieldProvider.setContentClasses(result.getContentClasses());
                AssetFieldTreeObject.setFieldOptions(result.getContentClassOptions());       
            }

        });
    }
    private void loadSubscritionProvides() {
        // Subscription profiles follow the date-check pattern: they and their update date are
        // stored only when the result is marked refreshed.
        enhancementDataProvider.getSubscritionProvides(TreeCreator.getMeLastUpdateDate(), new NeptuneAsyncCallback<UiSubscriptionProfilesList> (){


            @Override
            public void onNeptuneFailure(Throwable caught) {
            }


            @Override
            public void onNeptuneSuccess(UiSubscriptionProfilesList result) 
            {

                if (result.isRefreshed())
                {
                    TreeCreator.setSubscriptionProfiles(result.getUiSubscriptionProfiles(), result.getLastUpdatedDate());
                }
            }


        });
    }
	

}
