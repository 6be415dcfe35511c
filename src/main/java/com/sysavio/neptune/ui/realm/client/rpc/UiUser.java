/*
 * Carries one user between the Admin client and the server as a GWT-serializable bean of getters
 * and setters. UserPanel edits an instance in place and sends it back whole, and the server's copy
 * writes every field except id onto the stored user. A new instance starts active with an empty
 * role list, which is how the create form first shows it.
 */
package com.sysavio.neptune.ui.realm.client.rpc;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A user of the console as the Admin screens show and edit it. The password goes only to the
 * server (blank keeps the current one).
 */
public class UiUser implements IsSerializable {

    /**
     * Filled by the server from the stored user; copy never writes it back, and updates find the
     * user by userName instead.
     */
    private Long id;

    private String userName;

    private String firstName;

    private String lastName;

    private String email;

    private String phone;

    private boolean active = true;

    /**
     * The server's toUi never fills it, so it holds a value only after the form sets it for a
     * save.
     */
    private String password;

    /**
     * Each name is resolved on the server with the role manager, and a single unknown name fails
     * the whole save.
     */
    private List<String> roles = new ArrayList<String>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the names of the user's roles
     */
    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
