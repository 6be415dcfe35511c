package com.sysavio.neptune.widgettoolkit.client.i18n;

import com.google.gwt.i18n.client.Constants;

/**
 * Texts of the toolkit's own widgets.
 */
public interface NeptuneWidgetConstants extends Constants {

    @DefaultStringValue("Records:")
    String recordsLabel();

    @DefaultStringValue("Page")
    String pageLabel();

    @DefaultStringValue("of")
    String ofLabel();

    @DefaultStringValue("Previous")
    String previousLabel();

    @DefaultStringValue("Next")
    String nextLabel();

    @DefaultStringValue("Records per page:")
    String pageSizeLabel();

    @DefaultStringValue("Loading...")
    String loadingLabel();

    @DefaultStringValue("Close")
    String closeLabel();

    @DefaultStringValue("Refresh")
    String refreshLabel();
}
