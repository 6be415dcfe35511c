/*
 * GWT event that carries one value-list row to the handlers registered under the shared static
 * TYPE. When the event is fired, dispatch hands it to each handler's onDelete, and the handler
 * reads the row back through getRow.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueListRow;

public class RHSValueDeleteEvent extends GwtEvent<RHSValueDeleteHandler>
{
   public static final Type<RHSValueDeleteHandler> TYPE = new Type<RHSValueDeleteHandler>();
   /**
    * Stays null until the constructor or setRow assigns it.
    */
   private ValueListRow row = null;

   public RHSValueDeleteEvent(ValueListRow row)
   {
      setRow(row);
   }
   
   @Override
   protected void dispatch(RHSValueDeleteHandler handler)
   {
      handler.onDelete(this);
   }

   @Override
   public Type<RHSValueDeleteHandler> getAssociatedType()
   {
      return TYPE;
   }

   public void setRow(ValueListRow row)
   {
      this.row = row;
   }

   public ValueListRow getRow()
   {
      return row;
   }
}
