/*
 * Shows a "Create Content" form with a content provider list, a content class list, and Next and
 * Cancel buttons. refresh fills the provider list from ContentCreateData and keeps that data, so
 * changing the provider can look up that provider's classes and refill the class list. Next reads
 * both selected values as numeric ids and passes them to the controller to open the title view.
 * Cancel navigates to the content search anchor.
 */
package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.create.model.ContentCreateData;
import com.sysavio.cms.portal.content.client.create.model.UISourcePartner;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.List;

public class ContentSelectorView extends Composite {

  private SimpleContainer rootContainer = new SimpleContainer();
  private ListBox lbSourcePartner;
  private ListBox lbContentClass;
  /**
   * The data from the last refresh call, which the provider change handler needs for lookups, so
   * refresh must run before the user changes the provider.
   */
  private ContentCreateData data;

  public ContentSelectorView(final ContentCreateController controller) {
    initWidget(rootContainer);
    addStyleName("ContentSelectorView");

    VerticalPanel vp = new VerticalPanel();

    Label lblTitle = new Label("Create Content");
    lblTitle.addStyleName("Title");
    vp.add(lblTitle);

    FlexTable dropdownPanel = new FlexTable();

    lbSourcePartner = new ListBox();
    lbSourcePartner.addChangeHandler(new ChangeHandler() {
      public void onChange(ChangeEvent event) {
        // Each provider item's value is its id as a string, set in refresh, and that string is the
        // key used to find the provider.
        String strPartnerId = lbSourcePartner.getValue(lbSourcePartner.getSelectedIndex());
        // The old classes are cleared first so the list never mixes classes from two providers.
        lbContentClass.clear();
        UISourcePartner partner = data.getSourcePartnerById(strPartnerId);
        addClasses(partner);
      }
    });
    dropdownPanel.setWidget(0, 0, new Label("Content Provider:"));
    dropdownPanel.setWidget(0, 1, lbSourcePartner);

    lbContentClass = new ListBox();
    dropdownPanel.setWidget(1, 0, new Label("Content Class:"));
    dropdownPanel.setWidget(1, 1, lbContentClass);

    vp.add(dropdownPanel);

    // Initialize the ClickHandler for the button
    Button btnNext = new Button("Next", new ClickHandler() {
      public void onClick(ClickEvent event) {
        // Reading the selections and parsing them sit in one try block, so any failure shows the
        // prompt below instead of opening the title view. For example, a value such as "" or "abc"
        // makes Long.parseLong throw.
        try {
          String strPartnerId = lbSourcePartner.getValue(lbSourcePartner.getSelectedIndex());
          String strContentClassId = lbContentClass.getValue(lbContentClass.getSelectedIndex());
          long partnerId = Long.parseLong(strPartnerId);
          long contentClassId = Long.parseLong(strContentClassId);
          // With no controller, a valid selection is parsed but nothing happens.
          if (controller != null) {
            controller.showTitleView(partnerId, contentClassId);
          }
        } catch (Exception ex) {
          Window.alert("Please select a source partner and a content class");
        }
      }
    });

    Button btnCancel = new Button("Cancel", new ClickHandler() {

      public void onClick(ClickEvent event) {
        // Cancel navigates the same way as the title view's cancel handler.
        History.newItem("Content.Search");
      }
    });

    HorizontalPanel buttonPanel = new HorizontalPanel();
    buttonPanel.addStyleName("ButtonPanel");
    buttonPanel.add(btnNext);
    buttonPanel.add(btnCancel);

    vp.add(buttonPanel);
    rootContainer.setWidget(vp);
  }
  
  public void refresh(ContentCreateData data) {
    // add options to controls
    this.data = data; // maintain a reference to pertinent data
    
    // Both lists are cleared so that repeated refresh calls replace the options rather than
    // appending to them.
    lbSourcePartner.clear();
    lbContentClass.clear();
    
    List<UISourcePartner> partners = data.getSourcePartnerList();
    if (partners != null && !partners.isEmpty()) {
      for (UISourcePartner partner : partners) {
        // The id goes in as the item value, so id 42 is stored as "42" and later parsed back by
        // the Next handler.
        lbSourcePartner.addItem(partner.getDisplayName(), "" + partner.getId());
      }
    }
    // The class list is filled for the provider listed first. With a null or empty provider list,
    // addClasses gets null and the class list stays empty.
    UISourcePartner partner = null;
    if (partners != null && !partners.isEmpty()) {
      partner = partners.get(0);
    }
    addClasses(partner);
  }

  /**
   * Appends to the class list without clearing it, so each caller clears first. The class name is
   * shown and its key is stored as the item value, which Next parses as the content class id.
   */
  private void addClasses(UISourcePartner partner) {
    // A null provider, which the change handler can pass when no provider matches the id, leaves
    // the list unchanged.
    if (partner == null) {
      return;
    }
    List<KeyValuePair> classes = partner.getContentClassList();
    if (classes != null && !classes.isEmpty()) {
      for (KeyValuePair cc : classes) {
        lbContentClass.addItem(cc.getValue(), cc.getKey());
      }
    }
  }
}
