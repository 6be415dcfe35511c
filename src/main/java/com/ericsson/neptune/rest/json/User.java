/*
 * Holds one user as a plain mutable bean for JSON binding. On reading, unknown properties are
 * ignored; on writing, null fields are left out, so a partly filled user produces only the fields
 * it has. The two booleans are primitives and are therefore always written. Setters store values
 * unchecked and uncopied.
 */
package com.ericsson.neptune.rest.json;

import java.util.Set;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A user as the users service reads and writes it in JSON, with its role names or role ids.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    /**
     * Null on a user that was not given an id, and then omitted from written JSON.
     */
    private Long id;

    private String userName;

    /**
     * Like every other field, it is written out whenever it is non-null, as only null values are
     * dropped.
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
     * Primitive, so it is false when the JSON omits it and is always written, even as false.
     */
    private boolean active;

    /**
     * Same as active: false when absent and always written.
     */
    private boolean hidden;

    /**
     * Role names; kept apart from roleIds, and nothing here keeps the two in step, so either, both
     * or neither may be set.
     */
    private Set<String> roleSets;

    /**
     * Role ids as Longs; null, and then omitted from written JSON, until set.
     */
    private Set<Long> roleIds;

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

    public Set<String> getRoleSets() {
        return roleSets;
    }

    public void setRoleSets(Set<String> roleSets) {
        this.roleSets = roleSets;
    }

    public Set<Long> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(Set<Long> roleIds) {
        this.roleIds = roleIds;
    }

}
