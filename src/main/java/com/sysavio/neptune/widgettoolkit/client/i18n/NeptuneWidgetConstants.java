package com.sysavio.neptune.widgettoolkit.client.i18n;

import com.google.gwt.i18n.client.Constants;

/**
 * Texts of the toolkit's own widgets.
 */
public interface NeptuneWidgetConstants extends Constants {

    @DefaultStringValue("Records:")
    String recordsLabel();
}
