/*
 * Builds a panel with an introduction, a right-aligned button row and a tab container, then fills
 * one tab per profile once the service returns the request's profiles. The profiles list and the
 * panels list are filled in the same loop and the same order, so index i of either matches tab i.
 * Saving with enhancement walks the profiles one asynchronous check at a time and only tells the
 * callback to save when every check passed. The other three buttons hand control straight to the
 * callback.
 */
package com.ericsson.cms.me.client.view.metadatadeconflict;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.me.client.i18n.MEConstantsWrapper;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.client.rpc.IMEManagerService;
import com.ericsson.cms.me.client.rpc.IMEManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * Lets the user choose, for each subscription profile of an enhancement request that found
 * several candidates, the candidate to enhance the title with (one tab per profile), then save
 * with or without the enhancement, preview it, or cancel. Profiles that force conflict
 * resolution must be resolved before saving with enhancement.
 */
public class MetadataDeconflictWidget extends Composite {

  /**
   * GWT.create builds the client proxy for the ME service; every call through it is asynchronous
   * and answers in a callback.
   */
  private final IMEManagerServiceAsync meManagerService =
      (IMEManagerServiceAsync) GWT.create(IMEManagerService.class);
  private final MEConstantsWrapper constants = new MEConstantsWrapper();
  /**
   * Key of the enhancement request; it goes with every service call and into each selection panel,
   * so all of them address the same request.
   */
  private final String requestKey;
  /**
   * Host of the widget, which performs the actual save, preview, cancel and message display.
   */
  private final MetadataDeconflictCallback callback;
  private final VerticalContainer mainContainer = new VerticalContainer();
  private final TabContainer tabContainer = new TabContainer();
  private final List<MetadataConflictSelectionPanel> panels = new ArrayList<MetadataConflictSelectionPanel>();
  private final List<UiSubscriptionProfile> profiles = new ArrayList<UiSubscriptionProfile>();

  private static final String STYLE_NAME = "me-deconflict-widget";
  /**
   * Pixels kept for the button row; for example a frame height of 600 leaves each tab panel 560.
   */
  private static final int BUTTON_ROW_HEIGHT = 40;

  /**
   * initWidget comes before loadProfiles, so the widget is complete and shown with an empty tab
   * container while the profile list is still on its way.
   */
  public MetadataDeconflictWidget(String requestKey, MetadataDeconflictCallback callback) {
    this.requestKey = requestKey;
    this.callback = callback;
    mainContainer.setStyleName(STYLE_NAME);
    mainContainer.setWidth("100%");
    mainContainer.add(new LabelWidget(constants.deConflictIntroduction()));
    HorizontalContainer buttons = buildButtons();
    mainContainer.add(buttons);
    mainContainer.setCellHorizontalAlignment(buttons, HasHorizontalAlignment.ALIGN_RIGHT);
    tabContainer.setWidth("100%");
    mainContainer.add(tabContainer);
    initWidget(mainContainer);
    loadProfiles();
  }

  /**
   * Only the save-selection button runs a check before calling back; preview,
   * save-without-enhancement and cancel call the host directly.
   */
  private HorizontalContainer buildButtons() {
    HorizontalContainer buttons = new HorizontalContainer();
    buttons.add(new ButtonWidget(constants.deConflictSaveSelectionButton(), new ClickHandler() {
      public void onClick(ClickEvent event) {
        // Starts the check chain at the first profile.
        saveWithEnhancement(0);
      }
    }));
    buttons.add(new ButtonWidget(constants.deConflictPreviewEnhancementButton(), new ClickHandler() {
      public void onClick(ClickEvent event) {
        callback.normalizeAndPreviewTitle();
      }
    }));
    buttons.add(new ButtonWidget(constants.deConflictDontEnahanceButton(), new ClickHandler() {
      public void onClick(ClickEvent event) {
        callback.saveWithoutEnhancement();
      }
    }));
    buttons.add(new ButtonWidget(constants.deConflictCancelButton(), new ClickHandler() {
      public void onClick(ClickEvent event) {
        callback.cancelSave();
      }
    }));
    return buttons;
  }

  private void loadProfiles() {
    meManagerService.getProfilesToDeconflict(requestKey, new AsyncCallback<List<UiSubscriptionProfile>>() {
      public void onFailure(Throwable caught) {
        callback.showMessage(caught.getLocalizedMessage(), true);
      }

      public void onSuccess(List<UiSubscriptionProfile> result) {
        // Cleared before refilling so the list never holds profiles from an earlier reply.
        profiles.clear();
        profiles.addAll(result);
        // Computed once from the host's frame height and applied to every panel after all tabs are
        // added.
        int height = callback.getFrameRestrictedHeight() - BUTTON_ROW_HEIGHT;
        for (UiSubscriptionProfile profile : result) {
          MetadataConflictSelectionPanel panel =
              new MetadataConflictSelectionPanel(profile.getId(), requestKey, tabContainer);
          panel.setTabName(profile.getName());
          panels.add(panel);
          tabContainer.add(panel, profile.getName());
        }
        // With an empty result no tab exists, so nothing is selected and no height is set.
        if (!panels.isEmpty()) {
          tabContainer.selectTab(0);
          for (MetadataConflictSelectionPanel panel : panels) {
            panel.setHeight(height);
          }
        }
      }
    });
  }

  /**
   * Checks, profile after profile, that each profile forcing conflict resolution is resolved,
   * then saves with the enhancement.
   */
  private void saveWithEnhancement(final int index) {
    // End of the chain: every profile passed, or there were none (also the case while the list is
    // still loading), so the old message is cleared and the host saves.
    if (index >= profiles.size()) {
      callback.clearMessage();
      callback.saveWithEnhancement();
      return;
    }
    final UiSubscriptionProfile profile = profiles.get(index);
    // A profile that does not force resolution is skipped with no server call.
    if (!profile.isForceConflictResolution()) {
      saveWithEnhancement(index + 1);
      return;
    }
    // Only one check is outstanding at a time; the next index is tried only from this reply, so a
    // failure or an unresolved profile stops the chain and nothing is saved.
    meManagerService.isProfileResolved(profile.getId(), requestKey, new AsyncCallback<Boolean>() {
      public void onFailure(Throwable caught) {
        callback.showMessage(caught.getLocalizedMessage(), true);
      }

      public void onSuccess(Boolean resolved) {
        // Boolean.TRUE.equals makes a null reply count as unresolved.
        if (Boolean.TRUE.equals(resolved)) {
          saveWithEnhancement(index + 1);
        } else {
          // Tab index equals profile index because both were added in the same order, so the tab
          // of the offending profile is brought forward beside the message.
          tabContainer.selectTab(index);
          callback.showMessage(constants.forceConflictResolution() + ": " + profile.getName(), true);
        }
      }
    });
  }
}
