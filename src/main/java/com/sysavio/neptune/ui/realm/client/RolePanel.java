/*
 * Role administration screen built on AdminPanel. The list view fetches every role and shows a row
 * for each: a delete checkbox, a link to its edit token, and counts of users and permissions. The
 * form view first fetches all permission names and shows one checkbox per permission. All server
 * work goes through the asynchronous realm service, and the busy indicator stays up while a call
 * runs. The four role strings decide what the user may do: CREATE and DELETE add buttons, and
 * MODIFY makes an existing role editable.
 */
package com.sysavio.neptune.ui.realm.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.sysavio.neptune.ui.realm.client.rpc.IRealmService;
import com.sysavio.neptune.ui.realm.client.rpc.IRealmServiceAsync;
import com.sysavio.neptune.ui.realm.client.rpc.UiRole;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The roles of the console: their list, and the form to create or edit one with the permissions
 * it grants.
 */
class RolePanel extends AdminPanel {

    /**
     * Role strings checked against the user's security. They follow the module_permission form
     * that the server builds.
     */
    static final String VIEW = "RoleManagement_View";

    static final String CREATE = "RoleManagement_Create";

    static final String MODIFY = "RoleManagement_Modify";

    static final String DELETE = "RoleManagement_Delete";

    /**
     * Full history token used as the link target. Role "editors" links to
     * "Admin.Role.Edit?roleName=editors", which reopens this panel's edit form through the menu.
     */
    static final String EDIT_TOKEN = "Admin.Role.Edit?roleName=";

    /**
     * One service proxy per panel, shared by every call it makes.
     */
    private final IRealmServiceAsync service = GWT.create(IRealmService.class);

    RolePanel(NeptuneSecurity security) {
        super(security, "Roles");
    }

    @Override
    protected void showList() {
        // Shown until the call returns; on failure it is hidden by failed.
        busyIndicator.center();
        service.getRoles(new NeptuneAsyncCallback<List<UiRole>>() {
            public void onNeptuneSuccess(List<UiRole> roles) {
                busyIndicator.hide();
                showRoles(roles);
            }

            public void onNeptuneFailure(Throwable caught) {
                failed(caught);
            }
        });
    }

    /**
     * Builds the list view from the fetched roles. Row 0 holds the headers, and the role at
     * position i fills row i + 1.
     */
    private void showRoles(List<UiRole> roles) {
        VerticalContainer view = new VerticalContainer();
        FlexTableContainer table = new FlexTableContainer();
        table.setStylePrimaryName("nwt-AdminPanel-table");
        // The empty first header sits above the checkbox column.
        String[] headers = { "", "Role", "Description", "Users", "Permissions" };
        for (int col = 0; col < headers.length; col++) {
            table.setText(0, col, headers[col]);
        }
        table.getRowFormatter().setStyleName(0, "table-header-row");
        // Parallel lists: box i belongs to the role in names at position i, and both are read when
        // Delete is clicked.
        final List<CheckBoxWidget> boxes = new ArrayList<CheckBoxWidget>();
        final List<String> names = new ArrayList<String>();
        int row = 1;
        for (UiRole role : roles) {
            CheckBoxWidget box = new CheckBoxWidget();
            // Without DELETE the boxes are shown but cannot be ticked.
            box.setEnabled(security.isUserInRole(DELETE));
            boxes.add(box);
            names.add(role.getName());
            table.setWidget(row, 0, box);
            table.setWidget(row, 1, new HyperlinkWidget(role.getName(), EDIT_TOKEN + role.getName()));
            table.setText(row, 2, UserPanel.nonNull(role.getDescription()));
            table.setText(row, 3, String.valueOf(role.getUserCount()));
            table.setText(row, 4, String.valueOf(role.getPermissions().size()));
            // Data rows start at 1, so the first role gets the odd style and the second gets the
            // even one.
            table.getRowFormatter().setStyleName(row, (row % 2 == 0) ? "table-data-even-row" : "table-data-odd-row");
            row++;
        }
        view.add(new LabelWidget(roles.size() + " role(s)"));
        view.add(table);
        HorizontalContainer buttons = new HorizontalContainer();
        buttons.setSpacing(3);
        if (security.isUserInRole(CREATE)) {
            buttons.add(button("Create", new ClickHandler() {
                public void onClick(ClickEvent event) {
                    // Going through showAnchor resets the message area before the form opens.
                    showAnchor("Create");
                }
            }));
        }
        if (security.isUserInRole(DELETE)) {
            buttons.add(button("Delete", new ClickHandler() {
                public void onClick(ClickEvent event) {
                    List<String> selected = new ArrayList<String>();
                    for (int i = 0; i < boxes.size(); i++) {
                        // Boolean.TRUE.equals treats a null value as unticked.
                        if (Boolean.TRUE.equals(boxes.get(i).getValue())) {
                            selected.add(names.get(i));
                        }
                    }
                    deleteRoles(selected);
                }
            }));
        }
        view.add(buttons);
        // An empty anchor reports the list view.
        setContent(view, "");
    }

    private void deleteRoles(List<String> roleNames) {
        // If nothing is ticked, the user sees an error and no call is made.
        if (roleNames.isEmpty()) {
            messageArea.setErrorMessage("Select the roles to delete.");
            return;
        }
        // Declining the browser confirm deletes nothing.
        if (!Window.confirm("Delete " + UserPanel.join(roleNames) + "?")) {
            return;
        }
        busyIndicator.center();
        // Passes a copy, because deleteRemaining removes names from the list as it goes.
        deleteRemaining(new ArrayList<String>(roleNames));
    }

    /**
     * Deletes one role per call and starts the next only after the previous one succeeds. For [a,
     * b, c] it deletes a, then b, then c, then reloads the list. The list must not be empty when
     * called, which deleteRoles ensures.
     */
    private void deleteRemaining(final List<String> roleNames) {
        String roleName = roleNames.remove(0);
        service.deleteRole(roleName, new NeptuneAsyncCallback<Void>() {
            public void onNeptuneSuccess(Void result) {
                if (roleNames.isEmpty()) {
                    busyIndicator.hide();
                    showList();
                } else {
                    deleteRemaining(roleNames);
                }
            }

            // Stops at the first failure: roles already deleted stay deleted and the rest remain.
            // showList does not reset the message area, so the error stays visible above the
            // reloaded list.
            public void onNeptuneFailure(Throwable caught) {
                failed(caught);
                showList();
            }
        });
    }

    @Override
    protected void showCreate() {
        // Also guards direct navigation to the Create anchor, where the button check does not
        // apply.
        if (!security.isUserInRole(CREATE)) {
            messageArea.setErrorMessage("You are not authorized to create roles.");
            return;
        }
        showForm(new UiRole(), true);
    }

    @Override
    protected void showEdit(Map<String, String> params) {
        // Read from "Edit?roleName=..."; a missing or empty value shows an error and fetches
        // nothing.
        String roleName = params.get("roleName");
        if (StringUtils.isEmpty(roleName)) {
            messageArea.setErrorMessage("No role is named.");
            return;
        }
        busyIndicator.center();
        // The role is fetched first; showForm then fetches the permission names before the form
        // appears.
        service.getRole(roleName, new NeptuneAsyncCallback<UiRole>() {
            public void onNeptuneSuccess(UiRole role) {
                busyIndicator.hide();
                showForm(role, false);
            }

            public void onNeptuneFailure(Throwable caught) {
                failed(caught);
            }
        });
    }

    /**
     * Loads every permission name and then builds the form. On failure no form is shown.
     */
    private void showForm(final UiRole role, final boolean isNew) {
        service.getPermissions(new NeptuneAsyncCallback<List<String>>() {
            public void onNeptuneSuccess(List<String> permissions) {
                showForm(role, isNew, permissions);
            }

            public void onNeptuneFailure(Throwable caught) {
                failed(caught);
            }
        });
    }

    private void showForm(final UiRole role, final boolean isNew, List<String> permissions) {
        // A new role is editable with CREATE and an existing one with MODIFY. Without the needed
        // role string the form is read-only and has no Save button.
        boolean editable = isNew ? security.isUserInRole(CREATE) : security.isUserInRole(MODIFY);
        VerticalContainer view = new VerticalContainer();
        FlexTableContainer form = new FlexTableContainer();
        form.setStylePrimaryName("nwt-AdminPanel-form");
        final TextBoxWidget name = new TextBoxWidget(UserPanel.nonNull(role.getName()));
        // The name can be typed only for a new role; the edit anchor and the list link identify an
        // existing role by its name.
        name.setEnabled(isNew);
        form.setText(0, 0, "Role *");
        form.setWidget(0, 1, name);
        final TextBoxWidget description = new TextBoxWidget(UserPanel.nonNull(role.getDescription()));
        description.setEnabled(editable);
        form.setText(1, 0, "Description");
        form.setWidget(1, 1, description);
        form.setText(2, 0, "Permissions");
        VerticalContainer permissionBoxes = new VerticalContainer();
        final List<CheckBoxWidget> boxes = new ArrayList<CheckBoxWidget>();
        for (String permission : permissions) {
            CheckBoxWidget box = new CheckBoxWidget(permission);
            // Ticked when the role's permission list already holds this name.
            box.setValue(role.getPermissions().contains(permission));
            box.setEnabled(editable);
            boxes.add(box);
            permissionBoxes.add(box);
        }
        // Fixed height, so a long permission list scrolls instead of stretching the form.
        ScrollContainer scroller = new ScrollContainer(permissionBoxes);
        scroller.setHeight("300px");
        form.setWidget(2, 1, scroller);
        view.add(form);
        HorizontalContainer buttons = new HorizontalContainer();
        buttons.setSpacing(3);
        if (editable) {
            buttons.add(button("Save", new ClickHandler() {
                public void onClick(ClickEvent event) {
                    // Save writes the trimmed fields and the ticked permissions back into the same
                    // UiRole object and then sends it.
                    role.setName(name.getText().trim());
                    role.setDescription(description.getText().trim());
                    List<String> selected = new ArrayList<String>();
                    for (CheckBoxWidget box : boxes) {
                        if (Boolean.TRUE.equals(box.getValue())) {
                            // Each checkbox's text is the permission name, so the selection is
                            // built from the labels.
                            selected.add(box.getText());
                        }
                    }
                    role.setPermissions(selected);
                    save(role, isNew);
                }
            }));
        }
        buttons.add(button("Cancel", new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Returns to the list through showAnchor, which also clears the messages.
                showAnchor("");
            }
        }));
        view.add(buttons);
        // Reports "Create" or "Edit?roleName=<name>", the same anchors showAnchor accepts, so
        // navigating back to the anchor shows this form again.
        setContent(view, isNew ? "Create" : "Edit?roleName=" + role.getName());
    }

    /**
     * Checks the name, then creates or updates the role and returns to the list on success.
     */
    private void save(UiRole role, boolean isNew) {
        messageArea.reset();
        // Only the name is checked on the client; a name of spaces was trimmed to empty on Save.
        if (StringUtils.isEmpty(role.getName())) {
            messageArea.setErrorMessage("The role name is required.");
            return;
        }
        busyIndicator.center();
        NeptuneAsyncCallback<UiRole> callback = new NeptuneAsyncCallback<UiRole>() {
            public void onNeptuneSuccess(UiRole saved) {
                busyIndicator.hide();
                // The info message is set after showAnchor, because showAnchor resets the message
                // area; the reload that follows does not clear it.
                showAnchor("");
                messageArea.setInfoMessage("The role " + saved.getName() + " is saved.");
            }

            public void onNeptuneFailure(Throwable caught) {
                failed(caught);
            }
        };
        // isNew, fixed when the form was built, chooses between creating and updating the role.
        if (isNew) {
            service.createRole(role, callback);
        } else {
            service.updateRole(role, callback);
        }
    }
}
