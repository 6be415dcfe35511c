/*
 * GWT event with no payload that signals that a right-hand value changed. Handlers registered
 * under the static TYPE receive it through onChange.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data.events;

import com.google.gwt.event.shared.GwtEvent;

public class RHSValueChangeEvent extends GwtEvent<RHSValueChangeHandler>
{
   public static final Type<RHSValueChangeHandler> TYPE = new Type<RHSValueChangeHandler>();

   @Override
   protected void dispatch(RHSValueChangeHandler handler)
   {
      handler.onChange(this);
   }

   @Override
   public Type<RHSValueChangeHandler> getAssociatedType()
   {
      return TYPE;
   }
}
