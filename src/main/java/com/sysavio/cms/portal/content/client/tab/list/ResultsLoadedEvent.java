package com.sysavio.cms.portal.content.client.tab.list;

import com.google.gwt.event.shared.GwtEvent;

/**
 * One event type carries both outcomes. A null cause means the results loaded, and a non-null
 * cause means they failed.
 */
public class ResultsLoadedEvent extends GwtEvent<ResultsLoadedHandler> {

   
   
   /**
    * The event type used to register handlers of this event type.
    */
   public static final GwtEvent.Type<ResultsLoadedHandler> TYPE = new GwtEvent.Type<ResultsLoadedHandler>();

   private Throwable caught = null;

   public ResultsLoadedEvent(){
      
   }
   
   public ResultsLoadedEvent(Throwable caught){
      this.caught = caught;
   }
   
   @Override
   protected void dispatch(ResultsLoadedHandler handler)
   {
      // Passing null to the Throwable constructor also counts as success, because only a non-null
      // cause routes to resultsFailedToLoad.
      if (caught==null){
         handler.resultsLoaded();
      } else {
         handler.resultsFailedToLoad(caught);
      }
         
   }

   /**
    * Gets the type associated with this event.
    * 
    * @return the handler type
    */
   public GwtEvent.Type<ResultsLoadedHandler> getAssociatedType()
   {
      return TYPE;
   }

   public Throwable getError() {
      return caught;
   }
   
}
