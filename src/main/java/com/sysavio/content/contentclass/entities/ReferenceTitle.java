package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The reference-title settings of a title-group content class: the content classes whose titles
 * it may reference.
 */
public class ReferenceTitle implements Serializable {

	private static final long serialVersionUID = 2867385329465468093L;

	private List<ContentClass> allowedContentClasses = new ArrayList<ContentClass>();

	public List<ContentClass> getAllowedContentClasses() {
		return allowedContentClasses;
	}

	public void setAllowedContentClasses(List<ContentClass> allowedContentClasses) {
		this.allowedContentClasses = allowedContentClasses;
	}
}
