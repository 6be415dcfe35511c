/*
 * Wraps one UIProgressItem as a table row keyed by the item's id.
 */
package com.sysavio.cms.portal.content.client.title.view.history;

import com.sysavio.cms.portal.content.client.title.model.history.UIProgressItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

class ProgressItemRecord implements Record<Long> {

  private UIProgressItem progressItem;

  public ProgressItemRecord(UIProgressItem progressItem) {
    this.progressItem = progressItem;
  }

  public Long getKey() {
    // A record wrapping null has a null key instead of throwing.
    return progressItem != null ? progressItem.getId() : null;
  }

  public UIProgressItem getProgressItem() {
    return progressItem;
  }
}
