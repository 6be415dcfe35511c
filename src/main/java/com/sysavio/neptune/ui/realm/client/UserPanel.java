/*
 * Lists the console's users in a table and builds the form that creates or edits one, calling the
 * realm service asynchronously through the shared service proxy. The list view loads all users,
 * renders one row per user with a checkbox, and turns the checked rows into a delete chain that
 * sends one request at a time and reloads the list afterwards. The create and edit views both go
 * through showForm, which fetches the roles to offer before building the form. Save copies the
 * fields back into the same UiUser and sends it to createUser or updateUser. The permission
 * constants below decide which buttons appear and which fields are editable.
 */
package com.sysavio.neptune.ui.realm.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.sysavio.neptune.ui.realm.client.rpc.IRealmService;
import com.sysavio.neptune.ui.realm.client.rpc.IRealmServiceAsync;
import com.sysavio.neptune.ui.realm.client.rpc.UiRole;
import com.sysavio.neptune.ui.realm.client.rpc.UiUser;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The users of the console: their list, and the form to create or edit one with its roles.
 */
class UserPanel extends AdminPanel {

    static final String VIEW = "UserManagement_View";

    /**
     * Needed for the Create button, for opening the create form at all, and for making a new
     * user's form editable.
     */
    static final String CREATE = "UserManagement_Create";

    /**
     * Makes an existing user's form editable; without it the edit form is read-only and has no
     * Save button.
     */
    static final String MODIFY = "UserManagement_Modify";

    /**
     * Enables the row checkboxes and adds the Delete button.
     */
    static final String DELETE = "UserManagement_Delete";

    /**
     * History token prefix for each row's link; the user name is appended as is, so user alice
     * links to Admin.User.Edit?userName=alice, and userName is the key that showEdit reads.
     */
    static final String EDIT_TOKEN = "Admin.User.Edit?userName=";

    /**
     * GWT deferred-binding proxy for the realm RPC service; each call returns at once and the
     * answer arrives later in its callback.
     */
    private final IRealmServiceAsync service = GWT.create(IRealmService.class);

    UserPanel(NeptuneSecurity security) {
        super(security, "Users");
    }

    /**
     * Shows the busy indicator while all users load; on success it is hidden before the table is
     * built, and a failure goes to failed.
     */
    @Override
    protected void showList() {
        busyIndicator.center();
        service.getUsers(new NeptuneAsyncCallback<List<UiUser>>() {
            public void onNeptuneSuccess(List<UiUser> users) {
                busyIndicator.hide();
                showUsers(users);
            }

            public void onNeptuneFailure(Throwable caught) {
                failed(caught);
            }
        });
    }

    /**
     * Rebuilds the whole list view from the given users. Row 0 holds the headers and user i goes
     * to table row i + 1, while boxes.get(i) and names.get(i) belong to the same user; the Delete
     * handler relies on that index alignment to map checked boxes back to names.
     */
    private void showUsers(List<UiUser> users) {
        VerticalContainer view = new VerticalContainer();
        FlexTableContainer table = new FlexTableContainer();
        table.setStylePrimaryName("nwt-AdminPanel-table");
        // The empty first header sits above the selection checkboxes.
        String[] headers = { "", "User name", "First name", "Last name", "E-mail", "Active", "Roles" };
        for (int col = 0; col < headers.length; col++) {
            table.setText(0, col, headers[col]);
        }
        table.getRowFormatter().setStyleName(0, "table-header-row");
        final List<CheckBoxWidget> boxes = new ArrayList<CheckBoxWidget>();
        final List<String> names = new ArrayList<String>();
        int row = 1;
        for (UiUser user : users) {
            CheckBoxWidget box = new CheckBoxWidget();
            // A row can be selected only with the Delete permission, and never for the account
            // that security reports as the current one, so that account cannot be deleted from
            // this list.
            box.setEnabled(security.isUserInRole(DELETE) && !user.getUserName().equals(security.getUsername()));
            boxes.add(box);
            names.add(user.getUserName());
            table.setWidget(row, 0, box);
            table.setWidget(row, 1, new HyperlinkWidget(user.getUserName(), EDIT_TOKEN + user.getUserName()));
            // nonNull turns missing optional fields into empty cells.
            table.setText(row, 2, nonNull(user.getFirstName()));
            table.setText(row, 3, nonNull(user.getLastName()));
            table.setText(row, 4, nonNull(user.getEmail()));
            table.setText(row, 5, user.isActive() ? "Yes" : "No");
            table.setText(row, 6, join(user.getRoles()));
            // Rows alternate by table row number: the first user is in row 1 and gets the odd
            // style, the second user the even style.
            table.getRowFormatter().setStyleName(row, (row % 2 == 0) ? "table-data-even-row" : "table-data-odd-row");
            row++;
        }
        // For three users the label reads 3 user(s).
        view.add(new LabelWidget(users.size() + " user(s)"));
        view.add(table);
        HorizontalContainer buttons = new HorizontalContainer();
        buttons.setSpacing(3);
        if (security.isUserInRole(CREATE)) {
            buttons.add(button("Create", new ClickHandler() {
                public void onClick(ClickEvent event) {
                    showAnchor("Create");
                }
            }));
        }
        if (security.isUserInRole(DELETE)) {
            buttons.add(button("Delete", new ClickHandler() {
                public void onClick(ClickEvent event) {
                    // Reads the boxes at click time; the lists were captured when this table was
                    // built, so they match the rows on screen.
                    List<String> selected = new ArrayList<String>();
                    for (int i = 0; i < boxes.size(); i++) {
                        if (Boolean.TRUE.equals(boxes.get(i).getValue())) {
                            selected.add(names.get(i));
                        }
                    }
                    // The list may be empty here; deleteUsers reports that case instead of calling
                    // the server.
                    deleteUsers(selected);
                }
            }));
        }
        view.add(buttons);
        setContent(view, "");
    }

    /**
     * Stops with a message when nothing is selected, then asks for confirmation naming every user,
     * e.g. Delete alice, bob? Only after confirmation does the delete chain start.
     */
    private void deleteUsers(final List<String> userNames) {
        if (userNames.isEmpty()) {
            messageArea.setErrorMessage("Select the users to delete.");
            return;
        }
        if (!Window.confirm("Delete " + join(userNames) + "?")) {
            return;
        }
        busyIndicator.center();
        // Passes a copy because deleteRemaining removes names from the list it is given.
        deleteRemaining(new ArrayList<String>(userNames));
    }

    /**
     * Removes and deletes the first name, and on success calls itself with the rest, so requests
     * go out one after another. The list must not be empty, since remove(0) would throw. For
     * [alice, bob] it deletes alice, then bob, then reloads the list. A failure stops the chain,
     * leaves the later names undeleted and reloads the list so it shows what was actually removed.
     */
    private void deleteRemaining(final List<String> userNames) {
        final String userName = userNames.remove(0);
        service.deleteUser(userName, new NeptuneAsyncCallback<Void>() {
            public void onNeptuneSuccess(Void result) {
                if (userNames.isEmpty()) {
                    // Only after the last delete succeeds is the indicator hidden and the list
                    // reloaded.
                    busyIndicator.hide();
                    showList();
                } else {
                    deleteRemaining(userNames);
                }
            }

            public void onNeptuneFailure(Throwable caught) {
                failed(caught);
                showList();
            }
        });
    }

    /**
     * Refuses without the Create permission; otherwise opens the form on a fresh UiUser, which
     * starts active with no roles.
     */
    @Override
    protected void showCreate() {
        if (!security.isUserInRole(CREATE)) {
            messageArea.setErrorMessage("You are not authorized to create users.");
            return;
        }
        showForm(new UiUser(), true);
    }

    /**
     * Loads the user named by the userName parameter and opens the form with the user name locked.
     */
    @Override
    protected void showEdit(Map<String, String> params) {
        String userName = params.get("userName");
        // A missing or empty parameter stops here, before any server call.
        if (StringUtils.isEmpty(userName)) {
            messageArea.setErrorMessage("No user is named.");
            return;
        }
        busyIndicator.center();
        service.getUser(userName, new NeptuneAsyncCallback<UiUser>() {
            public void onNeptuneSuccess(UiUser user) {
                busyIndicator.hide();
                showForm(user, false);
            }

            public void onNeptuneFailure(Throwable caught) {
                failed(caught);
            }
        });
    }

    /**
     * Fetches the roles to offer as checkboxes, then builds the form with them.
     */
    private void showForm(final UiUser user, final boolean isNew) {
        service.getRoles(new NeptuneAsyncCallback<List<UiRole>>() {
            public void onNeptuneSuccess(List<UiRole> roles) {
                showForm(user, isNew, roles);
            }

            public void onNeptuneFailure(Throwable caught) {
                // without RoleManagement_View the form shows only the user's own roles
                List<UiRole> roles = new ArrayList<UiRole>();
                // Each held role name becomes a UiRole with only its name set, which is all the
                // form reads; these boxes start checked, so a Save sends the same roles back.
                for (String name : user.getRoles()) {
                    UiRole role = new UiRole();
                    role.setName(name);
                    roles.add(role);
                }
                showForm(user, isNew, roles);
            }
        });
    }

    /**
     * Builds form rows 0 to 7. The user name field is editable only for a new user, since
     * updateUser finds the stored user by that name. The other fields follow editable, which needs
     * Create for a new user and Modify for an existing one.
     */
    private void showForm(final UiUser user, final boolean isNew, List<UiRole> roles) {
        boolean editable = isNew ? security.isUserInRole(CREATE) : security.isUserInRole(MODIFY);
        VerticalContainer view = new VerticalContainer();
        FlexTableContainer form = new FlexTableContainer();
        form.setStylePrimaryName("nwt-AdminPanel-form");
        final TextBoxWidget userName = field(form, 0, "User name *", user.getUserName(), isNew);
        final TextBoxWidget firstName = field(form, 1, "First name", user.getFirstName(), editable);
        final TextBoxWidget lastName = field(form, 2, "Last name", user.getLastName(), editable);
        final TextBoxWidget email = field(form, 3, "E-mail", user.getEmail(), editable);
        final TextBoxWidget phone = field(form, 4, "Phone", user.getPhone(), editable);
        // Always starts empty: the server's toUi never fills the password.
        final PasswordTextBox password = new PasswordTextBox();
        password.setEnabled(editable);
        // The password is required for a new user (checked in save) and optional when editing.
        form.setText(5, 0, isNew ? "Password *" : "New password");
        form.setWidget(5, 1, password);
        final CheckBoxWidget active = new CheckBoxWidget();
        active.setValue(user.isActive());
        active.setEnabled(editable);
        form.setText(6, 0, "Active");
        form.setWidget(6, 1, active);
        form.setText(7, 0, "Roles");
        VerticalContainer roleBoxes = new VerticalContainer();
        final List<CheckBoxWidget> boxes = new ArrayList<CheckBoxWidget>();
        for (UiRole role : roles) {
            // The box label is the role name, which Save reads back with getText to build the role
            // list.
            CheckBoxWidget box = new CheckBoxWidget(role.getName());
            // Pre-checked when the user already holds a role of that name.
            box.setValue(user.getRoles().contains(role.getName()));
            box.setEnabled(editable);
            boxes.add(box);
            roleBoxes.add(box);
        }
        form.setWidget(7, 1, roleBoxes);
        view.add(form);
        HorizontalContainer buttons = new HorizontalContainer();
        buttons.setSpacing(3);
        // Without permission no Save button is added, and the form offers only Cancel.
        if (editable) {
            buttons.add(button("Save", new ClickHandler() {
                public void onClick(ClickEvent event) {
                    // Writes back into the same UiUser the form was built from, so it keeps its
                    // id. Text fields are trimmed; the password is not, and an untouched password
                    // box gives an empty string.
                    user.setUserName(userName.getText().trim());
                    user.setFirstName(firstName.getText().trim());
                    user.setLastName(lastName.getText().trim());
                    user.setEmail(email.getText().trim());
                    user.setPhone(phone.getText().trim());
                    user.setPassword(password.getText());
                    user.setActive(Boolean.TRUE.equals(active.getValue()));
                    List<String> selected = new ArrayList<String>();
                    for (CheckBoxWidget box : boxes) {
                        if (Boolean.TRUE.equals(box.getValue())) {
                            selected.add(box.getText());
                        }
                    }
                    // Replaces the role list with exactly the checked names, so any role without a
                    // checked box here is dropped.
                    user.setRoles(selected);
                    save(user, isNew);
                }
            }));
        }
        buttons.add(button("Cancel", new ClickHandler() {
            public void onClick(ClickEvent event) {
                showAnchor("");
            }
        }));
        view.add(buttons);
        // Passes Create for a new user, or for example Edit?userName=alice when editing alice.
        setContent(view, isNew ? "Create" : "Edit?userName=" + user.getUserName());
    }

    /**
     * Clears earlier messages, checks the required fields locally, then sends the user; on success
     * it leaves the form and reports the name from the server's returned copy.
     */
    private void save(UiUser user, boolean isNew) {
        messageArea.reset();
        if (StringUtils.isEmpty(user.getUserName())) {
            messageArea.setErrorMessage("The user name is required.");
            return;
        }
        // The password is required only when creating.
        if (isNew && StringUtils.isEmpty(user.getPassword())) {
            messageArea.setErrorMessage("The password is required.");
            return;
        }
        busyIndicator.center();
        NeptuneAsyncCallback<UiUser> callback = new NeptuneAsyncCallback<UiUser>() {
            public void onNeptuneSuccess(UiUser saved) {
                busyIndicator.hide();
                showAnchor("");
                messageArea.setInfoMessage("The user " + saved.getUserName() + " is saved.");
            }

            public void onNeptuneFailure(Throwable caught) {
                failed(caught);
            }
        };
        // Both calls share one callback; isNew alone chooses between them, so an edit never
        // creates a user.
        if (isNew) {
            service.createUser(user, callback);
        } else {
            service.updateUser(user, callback);
        }
    }

    /**
     * Puts the label in column 0 and a text box in column 1 of the given row; a null value shows
     * as an empty box.
     */
    private static TextBoxWidget field(FlexTableContainer form, int row, String label, String value, boolean enabled) {
        TextBoxWidget box = new TextBoxWidget(nonNull(value));
        box.setEnabled(enabled);
        form.setText(row, 0, label);
        form.setWidget(row, 1, box);
        return box;
    }

    /**
     * Maps null to an empty string so table cells and text boxes are never given null.
     */
    static String nonNull(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Separates values with a comma and a space: [a, b, c] gives a, b, c, and an empty list gives
     * an empty string.
     */
    static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
