package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;

/**
 * Keeps the state of a table in the browser's history anchor, so that it can be bookmarked.
 */
public interface BookmarkFeature {

    String buildAnchor(TableAnchor anchor);

    TableAnchor parseAnchor(String anchor);
}
