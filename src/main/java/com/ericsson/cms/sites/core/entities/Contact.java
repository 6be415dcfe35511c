/*
 * Plain bean holding a site partner contact's name and e-mail. SitePartner.getContact hands out a
 * fresh empty Contact when none is set, so edits to that instance are kept only after setContact.
 */
package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;

/**
 * The contact person of a site partner.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	private String email;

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
}
