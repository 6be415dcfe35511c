package com.sysavio.cms.portal.content.client.title.model.metadata;

import com.google.gwt.i18n.client.Constants;

/** Status names for i18n. */
public interface TitleStatusNames extends Constants {

    /** Draft. */
    String draft();

    /** Committed. */
    String committed();

    /** Ready. */
    String ready();

    /** Approved. */
    String approved();

    /** Retired. */
    String retired();

    /** Undefined. */
    String undefined();
}
