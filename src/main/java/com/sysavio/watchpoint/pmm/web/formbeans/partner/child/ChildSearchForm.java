package com.sysavio.watchpoint.pmm.web.formbeans.partner.child;

/**
 * Form of the search for top-level partners to associate as children of a partner: the partner
 * (context id and name), the name filter, the partners found and those ticked.
 */
public class ChildSearchForm extends ChildListForm
{
    private static final long serialVersionUID = 1L;
}
