/*
 * Lifecycle contract for the periodic title sync service, plus its registered bean name.
 */
package com.ericsson.cms.search;

public interface IElasticSearchPeriodicTitleSyncCleanupService
{
   String OBJECT_NAME = "Sites:service=com.ericsson.cms.search.IElasticSearchPeriodicTitleSyncCleanupService";
   
   public void start();
   public void stop();
}
