package com.sysavio.workflow.web.formbeans;

import org.apache.struts.action.ActionForm;

/**
 * Base of the form beans of the web pages.
 */
public class BaseForm extends ActionForm {

    private static final long serialVersionUID = 1L;
}
