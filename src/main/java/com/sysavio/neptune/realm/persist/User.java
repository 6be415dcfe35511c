/*
 * Holds one user row with its profile fields, account flags, two timestamps and its roles. Like
 * Role, it compares by its name, here userName, so a set of users keeps one object per user name
 * whatever the ids.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A user of the application (table CMS_USER) with the roles it holds (CMS_USERROLES).
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until stored; equals uses it only when userName is null.
     */
    private Long id;

    private String userName;

    /**
     * This class neither hashes nor checks the value; toString prints only userName, so the
     * password does not appear there.
     */
    private String password;

    private String firstName;

    private String lastName;

    private String email;

    private String phone;

    private String extension;

    private String location;

    private String department;

    private String employeeId;

    private String externalKey;

    /**
     * The active and hidden flags default to false, so a new User starts inactive and not hidden
     * until they are set.
     */
    private boolean active;

    private boolean hidden;

    private boolean externallyAuthenticated;

    /**
     * syncDate and passwordModifiedDate are java.util.Date; RealmJdbc.bind turns such values into
     * Timestamps when they are passed as statement parameters.
     */
    private Date syncDate;

    private Date passwordModifiedDate;

    /**
     * Starts as an empty HashSet; because Role compares by name, adding two Role objects with the
     * same name keeps only the first.
     */
    private Set<Role> roles = new HashSet<Role>();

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isExternallyAuthenticated() {
        return externallyAuthenticated;
    }

    public void setExternallyAuthenticated(boolean externallyAuthenticated) {
        this.externallyAuthenticated = externallyAuthenticated;
    }

    public Date getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    public Date getPasswordModifiedDate() {
        return passwordModifiedDate;
    }

    public void setPasswordModifiedDate(Date passwordModifiedDate) {
        this.passwordModifiedDate = passwordModifiedDate;
    }

    public Set<Role> getRoles() {
        return roles;
    }

    public void setRoles(Set<Role> roles) {
        this.roles = roles;
    }

    /**
     * The key by which the user managers find the user: its id.
     */
    public Long getUserKey() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof User)) {
            return false;
        }
        User other = (User) obj;
        // With a user name, it alone decides: "jdoe" with id 3 equals "jdoe" with id 9. Without
        // one, both user names must be null and the ids set and equal; two new users with no name
        // and no id are unequal unless they are the same object.
        return userName == null ? other.userName == null && id != null && id.equals(other.id)
                : userName.equals(other.userName);
    }

    @Override
    public int hashCode() {
        // Hashes only userName, 0 when null, which keeps equal users in the same bucket; userName
        // should not change while the user sits in a hash set, since its hash moves with it.
        return userName == null ? 0 : userName.hashCode();
    }

    @Override
    public String toString() {
        // Null when no user name is set, and string concatenation then prints "null".
        return userName;
    }

}
