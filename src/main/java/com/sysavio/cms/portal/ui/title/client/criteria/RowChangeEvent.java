package com.sysavio.cms.portal.ui.title.client.criteria;

/**
 * Listener notified when a row item has changed.
 */
public interface RowChangeEvent {

   /**
    * Carries no details; the listener must read the rows itself.
    */
   public void rowItemChanged();
    
}
