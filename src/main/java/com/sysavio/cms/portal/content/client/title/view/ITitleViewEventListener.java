/*
 * Callback that TitleView.fireCancelled calls on each registered listener.
 */
package com.sysavio.cms.portal.content.client.title.view;

import java.util.EventListener;

public interface ITitleViewEventListener extends EventListener
{
  /**
   * Each call gets a new event whose source is the view.
   */
  void onCancelled(TitleViewEvent evt);
}
