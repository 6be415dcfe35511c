/*
 * Draws one of three views into a single vertical panel, each first clearing whatever was shown:
 * the profile list, a blank form, or the form of a loaded profile. Navigation runs both ways: an
 * outside anchor change picks the view through the anchor listener, and user actions report the
 * new anchor through the reverse listener and then draw the view themselves. The form fills in
 * asynchronously, first the plug-in list, then the fields of the selected plug-in. Save copies the
 * form into the shown profile object and sends it; the reply redraws the form with the saved
 * profile.
 */
package com.ericsson.cms.me.client.view.subscriptionprofile;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.me.client.Permissions;
import com.ericsson.cms.me.client.i18n.MEConstantsWrapper;
import com.ericsson.cms.me.client.model.SubscriptionProfileSearchResult;
import com.ericsson.cms.me.client.model.UiEnhancedField;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.client.rpc.IMEManagerService;
import com.ericsson.cms.me.client.rpc.IMEManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

/**
 * Content > Enhancement: the list of metadata enhancement subscription profiles, and the form to
 * create, change or delete one (its name, plug-in, enhanced fields and whether its conflicts
 * must be resolved). The history anchor is empty for the list, "new" for a new profile and
 * "id=N" for a profile.
 */
public class SubscriptionProfileListPanel extends Composite {

  /**
   * Anchor forms: "new" for a blank form, "id=" followed by the id, for example "id=42", for one
   * profile.
   */
  private static final String NEW_ANCHOR = "new";
  private static final String ID_ANCHOR = "id=";

  private final IMEManagerServiceAsync service = (IMEManagerServiceAsync) GWT.create(IMEManagerService.class);
  private final MEConstantsWrapper constants = new MEConstantsWrapper();
  private final VerticalPanel main = new VerticalPanel();
  /**
   * May stay null; changeAnchor then reports nothing.
   */
  private WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener;
  /** The fields the selected plug-in offers, in the order of the check boxes. */
  private List<UiEnhancedField> currentFields = new ArrayList<UiEnhancedField>();
  /** Counts the field requests, so that only the reply to the latest one is shown. */
  private int fieldsRequest;

  /**
   * Any anchor that is null, unknown or carries a non-numeric id, such as "id=abc", falls back to
   * the list.
   */
  private final WidgetMenuItem.AnchorChangeListener anchorChangeListener = new WidgetMenuItem.AnchorChangeListener() {
    public void anchorChanged(String anchor) {
      if (NEW_ANCHOR.equals(anchor)) {
        showProfile(new UiSubscriptionProfile());
      } else if (anchor != null && anchor.startsWith(ID_ANCHOR)) {
        try {
          loadProfile(Long.parseLong(anchor.substring(ID_ANCHOR.length())));
        } catch (NumberFormatException e) {
          showList();
        }
      } else {
        showList();
      }
    }
  };

  public SubscriptionProfileListPanel() {
    main.setWidth("100%");
    initWidget(main);
    // The list is drawn at construction whatever the anchor is; a later anchor change replaces it.
    showList();
  }

  public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
    return anchorChangeListener;
  }

  public void setReverseAnchorChangeListener(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener) {
    this.reverseAnchorChangeListener = reverseAnchorChangeListener;
  }

  /**
   * Only reports the anchor outward; callers draw the matching view themselves right after.
   */
  private void changeAnchor(String anchor) {
    if (reverseAnchorChangeListener != null) {
      reverseAnchorChangeListener.anchorChanged(anchor);
    }
  }

  private void showList() {
    main.clear();
    main.add(new Label(constants.subscriptionProfileListViewHeader()));
    // Row 0 holds the headings; final so the reply callback can add the data rows below it.
    final FlexTable table = new FlexTable();
    table.setText(0, 0, constants.profileId());
    table.setText(0, 1, constants.profileName());
    table.setText(0, 2, constants.pluginName());
    main.add(table);
    // The new-profile button is only added when the user holds the create permission.
    if (ClientAuthorizationManager.isAuthorized(Permissions.ME_CREATE)) {
      main.add(new Button(constants.newProfileHeading(), new ClickHandler() {
        public void onClick(ClickEvent event) {
          changeAnchor(NEW_ANCHOR);
          showProfile(new UiSubscriptionProfile());
        }
      }));
    }
    // Rows arrive with the reply; a failure only alerts, leaving the table with its heading row
    // alone.
    service.getSubscriptionProfileList(new AsyncCallback<SubscriptionProfileSearchResult>() {
      public void onFailure(Throwable caught) {
        Window.alert(caught.getLocalizedMessage());
      }

      public void onSuccess(SubscriptionProfileSearchResult result) {
        // Data rows start at 1, below the heading row.
        int row = 1;
        for (final UiSubscriptionProfile profile : result.getUiSubscriptionProfileList()) {
          table.setText(row, 0, String.valueOf(profile.getId()));
          // Each name is a button whose handler captures its own profile and opens it by id.
          Button open = new Button(profile.getName(), new ClickHandler() {
            public void onClick(ClickEvent event) {
              changeAnchor(ID_ANCHOR + profile.getId());
              loadProfile(profile.getId());
            }
          });
          table.setWidget(row, 1, open);
          table.setText(row, 2, profile.getPluginName());
          row++;
        }
      }
    });
  }

  private void loadProfile(long profileId) {
    service.getSubscriptionProfile(profileId, new AsyncCallback<UiSubscriptionProfile>() {
      public void onFailure(Throwable caught) {
        Window.alert(caught.getLocalizedMessage());
      }

      public void onSuccess(UiSubscriptionProfile profile) {
        // A null reply, a profile that no longer exists for example, shows the list instead of a
        // form.
        if (profile == null) {
          showList();
        } else {
          showProfile(profile);
        }
      }
    });
  }

  /**
   * The profile object given here is the one save fills and sends, so the form edits it in place.
   */
  private void showProfile(final UiSubscriptionProfile profile) {
    main.clear();
    // A null id marks a new profile, which gets the generic heading instead of its name.
    main.add(new Label(profile.getId() == null ? constants.newProfileHeading() : profile.getName()));
    FlexTable form = new FlexTable();
    final TextBox name = new TextBox();
    name.setText(profile.getName() == null ? "" : profile.getName());
    final ListBox plugin = new ListBox();
    final CheckBox force = new CheckBox(constants.forceConflictResolution());
    force.setValue(profile.isForceConflictResolution());
    final VerticalPanel fields = new VerticalPanel();
    // Filled by loadFields in the same order as currentFields, which the save handler relies on.
    final List<CheckBox> fieldBoxes = new ArrayList<CheckBox>();
    form.setText(0, 0, constants.profileName());
    form.setWidget(0, 1, name);
    form.setText(1, 0, constants.pluginName());
    form.setWidget(1, 1, plugin);
    form.setWidget(2, 1, force);
    form.setText(3, 0, constants.enhancementFields());
    form.setWidget(3, 1, fields);
    main.add(form);

    // Every change of plug-in reloads the field check boxes for the newly chosen one.
    plugin.addChangeHandler(new ChangeHandler() {
      public void onChange(ChangeEvent event) {
        loadFields(plugin, profile, fields, fieldBoxes);
      }
    });
    service.getPluginsList(new AsyncCallback<List<String>>() {
      public void onFailure(Throwable caught) {
        Window.alert(caught.getLocalizedMessage());
      }

      public void onSuccess(List<String> names) {
        // The first entry is a placeholder whose value is "", which save and loadFields treat as
        // no plug-in.
        plugin.addItem(constants.select(), "");
        for (String pluginName : names) {
          plugin.addItem(pluginName);
          // The profile's own plug-in, when listed, becomes the selection; a null plug-in name
          // never matches.
          if (pluginName.equals(profile.getPluginName())) {
            plugin.setSelectedIndex(plugin.getItemCount() - 1);
          }
        }
        // Fields are loaded only after the list is filled, so the profile's saved plug-in decides
        // which check boxes appear first.
        loadFields(plugin, profile, fields, fieldBoxes);
      }
    });

    HorizontalPanel buttons = new HorizontalPanel();
    // A new profile needs the create permission and an existing one the modify permission; without
    // it no save button is added.
    boolean canSave = ClientAuthorizationManager.isAuthorized(
        profile.getId() == null ? Permissions.ME_CREATE : Permissions.ME_MODIFY);
    if (canSave) {
      buttons.add(new Button(constants.saveButton(), new ClickHandler() {
        public void onClick(ClickEvent event) {
          // addItem with one argument uses the name as the item value, so this reads the plug-in
          // name, or "" for the placeholder.
          String pluginName = plugin.getSelectedIndex() < 0 ? "" : plugin.getValue(plugin.getSelectedIndex());
          // A blank name after trimming or no plug-in alerts and leaves the profile unchanged.
          if (name.getText().trim().isEmpty() || pluginName.isEmpty()) {
            Window.alert(constants.emptyFieldMessage());
            return;
          }
          profile.setName(name.getText().trim());
          profile.setPluginName(pluginName);
          // getValue may return null; Boolean.TRUE.equals maps that to false.
          profile.setForceConflictResolution(Boolean.TRUE.equals(force.getValue()));
          List<UiEnhancedField> selected = new ArrayList<UiEnhancedField>();
          // Box i stands for currentFields entry i, for example fields [actors, year] with only
          // the second box ticked give [year].
          for (int i = 0; i < fieldBoxes.size(); i++) {
            if (Boolean.TRUE.equals(fieldBoxes.get(i).getValue())) {
              selected.add(currentFields.get(i));
            }
          }
          profile.setEnhancedFields(selected);
          save(profile);
        }
      }));
    }
    // Delete is offered only for a stored profile (non-null id) and with the delete permission.
    if (profile.getId() != null && ClientAuthorizationManager.isAuthorized(Permissions.ME_DELETE)) {
      buttons.add(new Button(constants.deleteButton(), new ClickHandler() {
        public void onClick(ClickEvent event) {
          if (Window.confirm(constants.deleteProfileConfirmMessage(profile.getName()))) {
            delete(profile);
          }
        }
      }));
    }
    buttons.add(new Button(constants.cancelButton(), new ClickHandler() {
      public void onClick(ClickEvent event) {
        // Cancel reports the empty anchor, which stands for the list, and draws it.
        changeAnchor("");
        showList();
      }
    }));
    main.add(buttons);
  }

  private void loadFields(ListBox plugin, final UiSubscriptionProfile profile, final VerticalPanel fields,
      final List<CheckBox> fieldBoxes) {
    // Boxes are cleared before the request, so fields of a previous plug-in never stay visible.
    fields.clear();
    fieldBoxes.clear();
    currentFields = new ArrayList<UiEnhancedField>();
    // Choosing plug-in A then B quickly gives requests 1 and 2; A's late reply sees 1 != 2 and is
    // dropped.
    final int request = ++fieldsRequest;
    String pluginName = plugin.getSelectedIndex() < 0 ? "" : plugin.getValue(plugin.getSelectedIndex());
    // The placeholder sends no request, but the counter was still raised, so a reply still pending
    // for an earlier plug-in is dropped as well.
    if (pluginName.isEmpty()) {
      return;
    }
    service.getEnhancedFields(pluginName, new AsyncCallback<List<UiEnhancedField>>() {
      public void onFailure(Throwable caught) {
        Window.alert(caught.getLocalizedMessage());
      }

      public void onSuccess(List<UiEnhancedField> result) {
        if (request != fieldsRequest) {
          return;
        }
        currentFields = result;
        for (UiEnhancedField field : result) {
          String fieldName = field.getFieldDefinition().getName();
          CheckBox box = new CheckBox(fieldName);
          for (UiEnhancedField chosen : profile.getEnhancedFields()) {
            // A box starts ticked when the profile already holds a field of that name; entries
            // without a definition are skipped.
            if (chosen.getFieldDefinition() != null && fieldName.equals(chosen.getFieldDefinition().getName())) {
              box.setValue(true);
            }
          }
          fieldBoxes.add(box);
          fields.add(box);
        }
      }
    });
  }

  private void save(UiSubscriptionProfile profile) {
    service.saveSubscriptionProfile(profile, new AsyncCallback<UiSubscriptionProfile>() {
      public void onFailure(Throwable caught) {
        Window.alert(caught.getLocalizedMessage());
      }

      // The saved copy replaces the form and the anchor becomes its id, so a new profile's form
      // now shows its assigned id and the delete button.
      public void onSuccess(UiSubscriptionProfile saved) {
        Window.alert(constants.saveProfileSuccessMessage(saved.getName()));
        changeAnchor(ID_ANCHOR + saved.getId());
        showProfile(saved);
      }
    });
  }

  private void delete(UiSubscriptionProfile profile) {
    // The service deletes by list, so the single profile is wrapped in one; the Boolean reply is
    // not inspected.
    List<UiSubscriptionProfile> profiles = new ArrayList<UiSubscriptionProfile>();
    profiles.add(profile);
    service.deleteSubscriptionProfiles(profiles, new AsyncCallback<Boolean>() {
      public void onFailure(Throwable caught) {
        Window.alert(caught.getLocalizedMessage());
      }

      public void onSuccess(Boolean deleted) {
        Window.alert(constants.deleteProfileSuccessMessage());
        changeAnchor("");
        showList();
      }
    });
  }
}
