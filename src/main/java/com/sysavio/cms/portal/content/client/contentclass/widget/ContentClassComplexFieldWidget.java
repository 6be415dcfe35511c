/*
 * Renders one field group as a form. Each non-group field becomes a label and editor row in a
 * table, and child groups are rendered recursively by new instances placed below that table.
 * Groups that have a path are wrapped in a disclosure container titled with the group's display
 * name, next to a context-menu icon and a disabled-state icon. The menu offers Enable or Disable
 * depending on the group's current state, plus a properties dialog for multi-value groups. enable
 * and disable write the disabled flag straight into the group model and toggle the icon, which
 * keeps the two in step.
 */
package com.sysavio.cms.portal.content.client.contentclass.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.bundle.IContentClassResourceBundle;
import com.sysavio.cms.portal.content.client.contentclass.dialog.ComplexFieldPropertiesDialog;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassFieldGroup;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;

import java.util.List;

/**
 * Responsible for rendering nested field groups
 */
public class ContentClassComplexFieldWidget extends Composite {

	private static final IContentClassResourceBundle bundle = GWT.create(IContentClassResourceBundle.class);
		
	/**
	 * Model shown by this widget; enable and disable change it in place, and the menu handler and
	 * properties dialog reach it through getGroup.
	 */
	private UIContentClassFieldGroup group;
	private SimplePanel rootPanel;
	/**
	 * Created only when the group has a path, so enable and disable may be called only on such
	 * widgets.
	 */
	private Image disabledImage;
	
	public ContentClassComplexFieldWidget(UIContentClassFieldGroup group, boolean isEditable, UIContentClass cc) {
		
		this.group = group;
		
		// rootPanel wraps the whole content of this composite
		rootPanel = new SimplePanel();
		// The composite is initialised before the data checks, so the early "No Data" returns
		// still leave a usable widget.
		initWidget(rootPanel);
		addStyleName("ContentClassComplexFieldWidget");
		
		// check data
		if(group == null){
			rootPanel.setWidget(new Label("No Data"));
			return;
		}
		
		List<UIContentClassField> fields = group.getFields();
		if(fields == null || fields.isEmpty()){
			rootPanel.setWidget(new Label("No Data"));
			return;
		}
		
		// handle the simple fields
		VerticalPanel vp = new VerticalPanel();
		
		FlexTable table = new FlexTable();
		table.addStyleName("FormFieldTable");
		// Counts only non-group fields, so table rows stay contiguous; for fields [text, group,
		// number] the rows used are 0 and 1.
		int row = 0;
		
		for(UIContentClassField field : fields){
			
			if(!(field instanceof UIContentClassFieldGroup)){
				
				// add the label widget
				HTML label = new HTML();
				// An empty HTML label is placed in column 0 and handed to the field widget, which
				// receives it as its label.
				table.setWidget(row, 0, label);
				table.getCellFormatter().setAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT, HasVerticalAlignment.ALIGN_MIDDLE);
				
				// add the ContentClassFieldWidget
				ContentClassFieldWidget widget = new ContentClassFieldWidget(ContentClassFieldWidget.Type.ContentClass, field, isEditable, cc, label);
				table.setWidget(row, 1, widget);
				// The editor's required state mirrors the model field's required flag.
				if(field.isRequired()){
					widget.setRequired(true);
				} else {
					widget.setRequired(false);
				}
				row++;
			}
		}
		vp.add(table);
		
		// handle nested groups
		for(UIContentClassField field : fields){

			if(field instanceof UIContentClassFieldGroup){
				UIContentClassFieldGroup childGroup = (UIContentClassFieldGroup)field;
				// Recursion depth follows the nesting of groups in the model.
				Widget groupWidget = new ContentClassComplexFieldWidget(childGroup, isEditable, cc);
				vp.add(groupWidget);
			}
		}
		
		RoundedDisclosureContainer rdc = new RoundedDisclosureContainer(group.getDisplayName());
		
		rdc.setContent(vp);
		
		// Without a path the plain panel is shown with no container, menu or disabled icon.
		if(group.getPath() != null){
			
			HorizontalPanel hp = new HorizontalPanel();
			hp.addStyleName("Content");
			hp.add(rdc);
			
			// add the context menu anchor
			Anchor contextMenuAnchor = new ImageAnchor(createContextMenuImage());
			ContextMenuClickHandler contextMenuHandler = new ContextMenuClickHandler(this);
			contextMenuAnchor.addClickHandler(contextMenuHandler);
			hp.add(contextMenuAnchor);
			
			// add disabled image
			disabledImage = new Image(bundle.getDisabledImage());
			hp.add(disabledImage);
			
			// Shows the group's stored state on the icon; the call also writes the same value back
			// into the group.
			if(group.isDisabled()){
				disable();
			} else {
				enable();
			}
			rootPanel.setWidget(hp);
		}else{
			rootPanel.setWidget(vp);
		}
	}
	
	public void disable() {
		group.setDisabled(true);
		disabledImage.setVisible(true);
	}
	
	public void enable() {
		group.setDisabled(false);
		disabledImage.setVisible(false);
	}
	
	public UIContentClassFieldGroup getGroup() {
		return group;
	}
	
	private Image createContextMenuImage() {
		Image img = new Image(bundle.contextMenuImage());
		
		img.addStyleName("ContextMenuImage");
		
		return img;
	}
	
	/**
	 * Builds a fresh popup menu on each click, so the items always reflect the group's state at
	 * that moment.
	 */
	private static class ContextMenuClickHandler implements ClickHandler {
		
		private ContentClassComplexFieldWidget widget;
		
		public ContextMenuClickHandler(ContentClassComplexFieldWidget widget) {
			this.widget = widget;
		}
		
		@Override
		public void onClick(ClickEvent event) {
			
			// Auto-hide is on, so a click outside the popup closes it without running a command.
			final PopupPanel menuPanel = new PopupPanel(true);
			menuPanel.addStyleName("ContentClassPopupPanel");
		
			// show next to the mouse
			int x = event.getNativeEvent().getClientX() + Window.getScrollLeft();
			int y = event.getNativeEvent().getClientY() + Window.getScrollTop();
			menuPanel.setPopupPosition(x, y);
			
			MenuBar menu = new MenuBar(true);
			// add menu commands based on the group's state
			if(widget.getGroup().isDisabled()){
				menu.addItem("Enable", new Command() {
					public void execute() {
						widget.enable();
						menuPanel.hide();
					}
				});
			} else {
				menu.addItem("Disable", new Command() {
					public void execute() {
						widget.disable();
						menuPanel.hide();
					}
				});
			}
			
			// add properties item for multi-value groups
			if(widget.getGroup().isMultiValue()){
				// The popup is hidden before the dialog opens, and the dialog gets the widget so
				// it can reach the group.
				menu.addItem("Properties...", new Command() {
					public void execute() {
						menuPanel.hide();
						
						// display the properties dialog
						ComplexFieldPropertiesDialog dialog = new ComplexFieldPropertiesDialog(widget);
						dialog.center();
					}
				});
			}
			
			// add the MenuBar to the panel
			menuPanel.add(menu);
			
			menuPanel.show();
		}
	}
	
}
