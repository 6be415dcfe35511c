/*
 * Builds the shared layout of a metadata configuration tab and routes its messages. The layout has
 * a list section (heading, hidden message label, scrolling table, delete button), then a spacer,
 * then a create section (heading, hidden message label, empty panel for subclasses to fill).
 * Subclasses supply the controller, table, headings, create form and delete behavior through the
 * abstract methods. The constructor calls several of these, so they run before the subclass's own
 * field initializers. Every message goes through setError or setWarning, which clear both labels
 * first, so at most one message is visible at a time.
 */
package com.sysavio.cms.portal.content.client.metadataconfig;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;

import java.util.List;

/**
 * Base class for all other tabs on the Metadata Configuration form.
 */
public abstract class MetadataConfigTab<E, K, R extends Record<K>> extends Composite {
	
	/**
	 * Instance field initializers run before the constructor body, so the constants are ready when
	 * deleteButtonPanel reads the delete label.
	 */
	protected MetadataConfigConstants myConstants = (MetadataConfigConstants) GWT.create(MetadataConfigConstants.class);	

	public static final String APP_TYPE_TAB_NAME = "appType";
	public static final String CONTENT_ADVISORY_TAB_NAME = "contentAdvisory";
	public static final String GENRE_TAB_NAME = "genre";
	public static final String PRODUCT_TAB_NAME = "product";
	public static final String RATING_TAB_NAME = "rating";
	public static final String STUDIO_TAB_NAME = "studio";
	
	// CSS styles for the contents of the main window.	
	private static final String MAIN_PANEL_STYLE = "content-metadataConfigTab";
	private static final String SUB_SECTION_CONTAINER_STYLE = "content-metadataConfigTab-subsectionContainer";
	private static final String TAB_SUBSECTION_HEADING_STYLE = "content-metadataConfigTab-subHeading";
	private static final String TAB_VALIDATIONCELL_STYLE = "content-metadataConfigTab-validationCell";
	private static final String TAB_CONTAINERPANEL_STYLE = "content-metadataConfigTab-scrollContainer";
	private static final String TAB_SECION_SPACER_STYLE = "content-metadataConfigTab-spacer";
	
	// CSS styles for controls within the tab
	protected static final String BUTTON_CONTAINER_STYLE = "content-TitleMetadataTab-buttonContainer";
	private static final String DELETE_BUTTON_STYLE = "gwt-Button-dataloss-button";
	protected static final String CREATE_BUTTON_STYLE = "gwt-Button-commit-button";
	protected static final String CREATE_BUTTON_SECONDARY_STYLE = "content-metadataConfigTab-createButton";
	protected static final String TEXT_AREA_STYLE = "content-metadataConfigTab-textArea";
	protected static final String TEXT_BOX_SHORT_STYLE = "content-metadataConfigTab-shortText";					
	protected static final String TEXT_BOX_LONG_STYLE = "content-metadataConfigTab-longText";			
	
	// CSS styles for info and warning messages
	private static final String STYLE_INFO = "content-metadataConfigTab-info";
	private static final String STYLE_ERROR = "content-metadataConfigTab-error";
	
	/**
	 * Assigned by the subclass in createController. If it stays null, a delete click only clears
	 * messages and stops there.
	 */
	protected IMetadataConfigController<E> controller;
	
	protected VerticalPanel panel;
	
	protected ScrollPanel listPanel;
	protected Label listPanelError;
	
	protected Table<K, R> table;
	
	protected LabelWidget rowCountLabel;
	
	protected VerticalPanel createPanel;
	protected Label createPanelError;	
	
	protected MetadataConfigLazyView view;
	
	protected MetadataConfigTab(MetadataConfigLazyView view) {
		this.view = view;
		
		// Runs before any widget is built, so an implementation cannot use panel, table or the
		// message labels yet.
		createController();
		
		panel = new VerticalPanel();
		panel.addStyleName(MAIN_PANEL_STYLE);
		
		VerticalPanel listSectionContainer = new VerticalPanel();
		listSectionContainer.addStyleName(SUB_SECTION_CONTAINER_STYLE);
		
		Label listHeadingLabel = new Label(getListHeading());
		listHeadingLabel.addStyleName(TAB_SUBSECTION_HEADING_STYLE);
		listSectionContainer.add(listHeadingLabel);

		listPanelError = new Label("");
		listPanelError.addStyleName(TAB_VALIDATIONCELL_STYLE);
		// Both styles start on the hidden label. setError and setWarning each remove one of them
		// before showing the label.
		listPanelError.addStyleName(STYLE_ERROR);		
		listPanelError.addStyleName(STYLE_INFO);
		listPanelError.setVisible(false);
		listSectionContainer.add(listPanelError);

		listPanel = new ScrollPanel();
		listPanel.addStyleName(TAB_CONTAINERPANEL_STYLE);		
		
		// Called once. The delete handler, refresh and getTable all use this same instance.
		table = createTable();
		
		listPanel.add(table);
		listSectionContainer.add(listPanel);
		
		Widget deleteButtonPanel = deleteButtonPanel();
		listSectionContainer.add(deleteButtonPanel);

		// Add listSection to the panel
		panel.add(listSectionContainer);
		
		// Add a spacer between the listSection and the createSelection
		Label emptyLabel = new Label("");
		emptyLabel.addStyleName(TAB_SECION_SPACER_STYLE);		
		panel.add(emptyLabel);
		
		// Add the create section to the window
		VerticalPanel createSectionContainer = new VerticalPanel();
		createSectionContainer.addStyleName(SUB_SECTION_CONTAINER_STYLE);
		
		Label createHeadingLabel = new Label(getCreateHeading());
		createHeadingLabel.addStyleName(TAB_SUBSECTION_HEADING_STYLE);
		createSectionContainer.add(createHeadingLabel);
		
		createPanelError = new Label("");
		createPanelError.addStyleName(TAB_VALIDATIONCELL_STYLE);
		createPanelError.addStyleName(STYLE_ERROR);		
		createPanelError.addStyleName(STYLE_INFO);		
		createPanelError.setVisible(false);		
		createSectionContainer.add(createPanelError);		
		
		createPanel = new VerticalPanel();
		createPanel.addStyleName(TAB_CONTAINERPANEL_STYLE);						
		
		createSectionContainer.add(createPanel);
		panel.add(createSectionContainer);
		
		// Composite requires initWidget, and it is called only after the whole panel tree is
		// assembled.
		initWidget(panel);
	}

	private Widget deleteButtonPanel() {
		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.addStyleName(BUTTON_CONTAINER_STYLE);
		
		Button btnDelete = new Button(myConstants.delete());
		btnDelete.addStyleName(DELETE_BUTTON_STYLE);
		
		// The handler is attached and the button is added only if the user passes the
		// authorization check for these permissions. Otherwise the button is disabled and never
		// added, and an empty panel is returned.
		String perms[] = new String[] {"MetadataConfiguration_View", "MetadataConfiguration_Delete"};
				
		if (ClientAuthorizationManager.isAuthorized(perms)) {	
			btnDelete.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					// Get the items that have been marked for deletion
					List<R> selectedIds = table.getSelectedRecords();
					
					// Display a warning if the user hits delete without selecting
					// any records
					if (selectedIds.isEmpty()) {
						// An empty selection shows an info-styled message and never reaches the
						// subclass delete.
						setListWarning(myConstants.nothingToDelete());
						return;
					}
					
					// Clear any error messages.
					clearErrors(); 
					
					if (controller != null)
						delete(selectedIds);					
				}
			});
			buttonPanel.add(btnDelete);
		}
		else {
			btnDelete.setEnabled(false);
		}		
		return buttonPanel;
	}
	
	public MetadataConfigLazyView getView(){
		return view;
	}
	
	public void setView(MetadataConfigLazyView view){
		this.view = view;
	}
	
	protected IMetadataConfigController<E> getController(){
		return controller;
	}
		
	public void setListWarning(String listWarning){
		setWarning(listPanelError, listWarning);
	}
	
	public void setListError(String listError){
		setError(listPanelError, listError);
	}
	
	public void setCreateWarning(String createWarning){
		setWarning(createPanelError, createWarning);
	}

	public void setCreateError(String createError){
		setError(createPanelError, createError);
	}

	/**
	 * clearErrors hides and empties both labels, then only this label is shown, styled as an
	 * error. For example, setListError("timeout") makes the list label read "ERROR: timeout" and
	 * leaves the create label hidden.
	 */
	private void setError(Label label, String message){		
		clearErrors();
		
		label.setText("ERROR: " + message);
		label.removeStyleName(STYLE_INFO);
		label.addStyleName(STYLE_ERROR);		
				
		label.setVisible(true);		
			
	}
	
	/**
	 * Same as setError, but without the "ERROR: " prefix and with the info style in place of the
	 * error style.
	 */
	private void setWarning(Label label, String warning){
		clearErrors();
		label.setText(warning);	
		label.removeStyleName(STYLE_ERROR);
		label.addStyleName(STYLE_INFO);		
		label.setVisible(true);		
	
	}
	
	public void clearErrors() {
		listPanelError.setText("");
		listPanelError.setVisible(false);
		createPanelError.setText("");
		createPanelError.setVisible(false);
	}
		
	/**
	 * Clears messages, reloads the table, and resets the create form. Passing null asks for an
	 * empty form, as the controllers do after a successful save.
	 */
	public void refresh() {
		clearErrors();
		table.refresh();
		this.refreshCreateView(null);
	}
	
	public Table<K,R> getTable() {
		return table;
	}
	
	/**
	 * Separator goes between items only. For example, ["a","b","c"] gives "a, b, c", a one-item
	 * list gives just that item, and an empty list gives "".
	 */
	public String getCommaSeparatedList(List<String> itemIds) {
		StringBuffer retVal = new StringBuffer("");
		
		for (int i = 0; i < itemIds.size(); i++) {
			// Add a comma only if this is NOT the first item we are
			// adding to the list
			if (i > 0)
				retVal.append(", ");
			retVal.append(itemIds.get(i));
		}
		return retVal.toString();
	}
	
	/**
	 * True for null, "" and whitespace-only strings such as "   ".
	 */
	protected boolean isBlank(String str) {
		if ((null == str) || (str.trim().length() == 0)) return true;
		return false;
	}

	protected abstract Table<K, R> createTable();

	protected abstract void createController();
	
	/**
	 * Called with null to empty the form, or with an item to refill it, as the controller does
	 * after a failed update.
	 */
	public abstract void refreshCreateView(E item);
	
	public abstract String getListHeading();

	public abstract String getCreateHeading();
	
	public abstract String getTabName();
	
	/**
	 * Receives the records selected in the table, already checked to be non-empty. It is only
	 * reached when controller is non-null.
	 */
	public abstract void delete(List<R> selectedItems);
	
}
