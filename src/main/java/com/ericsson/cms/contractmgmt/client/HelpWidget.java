package com.ericsson.cms.contractmgmt.client;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;

/*
 * Information icon that shows the given help text as its title.
 *
 */
public class HelpWidget extends ImageWidget {

    private static final String IMAGE = "neptune_framework/images/information_black_16px.svg";

    public HelpWidget(String title) {
        // Browsers show the title attribute as a hover tooltip, so the help text appears on
        // mouse-over.
        super(IMAGE);
        setTitle(title);
    }

}
