/*
 * Remote service that adds titles to a schedule for the UI. It checks the Schedules_Modify
 * permission, delegates to the injected schedule manager and translates failures into exceptions
 * the client understands. The translation is chosen by the cause of the caught throwable:
 * validation failures become a list of error codes, asset-list and schedule errors become a
 * ScheduleException, and anything else is rethrown unchanged or wrapped.
 */
package com.sysavio.cms.pmm.server;

import com.sysavio.cms.content_trafficking.schedule.IScheduleManager;
import com.sysavio.cms.pmm.client.IScheduleService;
import com.sysavio.cms.pmm.client.uiservices.ScheduleException;
import com.sysavio.cms.pmm.client.uiservices.TitleScheduleValidation;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.assetlist.AssetListRuntimeException;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote service implementation to support schedule UI operations.
 *
 */
public class ScheduleRemoteServiceImpl
   implements IScheduleService, NeptuneRemoteService
{

   /** scheduleManager interface. */
   private IScheduleManager scheduleManager =
      InjectionUtil.injectInstance("cms/ScheduleManager/local", IScheduleManager.class);

   public String getRelativePath()
   {
      return "service/pmm/scheduleService";
   }

   public Class<?> getServiceImplementation()
   {
      return this.getClass();
   }

   /**
    * {@inheritDoc}
    * @throws NeptuneException
    */
   @Override
   public void addTitlesToSchedule(long scheduleId, List<Long> titleIds)
      throws NeptuneException
   {
      // Throws before the schedule manager is called, so an unauthorized request changes nothing.
      AuthorizationManager.isAuthorized("Schedules_Modify");

      try
      {
         scheduleManager.addTitlesToSchedule(scheduleId, titleIds);
      }
      catch(Throwable caught)
      {
         // Only the direct cause is inspected, so a ValidationException thrown itself, or nested
         // deeper, falls through to the last branch.
         if(caught.getCause() instanceof ValidationException) 
         {
            List<String> errorCodes = new ArrayList<String>();
            ValidationException valException = (ValidationException)caught.getCause();
            for(ValidationMessage m : valException.getValidationMessages())
            {
               String code = m.getCode();
               // Hyphens become underscores, turning a code such as VAL-SCHEDULE-003 into the form
               // of the VAL_SCHEDULE_003 key in ContentConstants.
               code = code.replace("-", "_");
               errorCodes.add(code);
            }
            
            throw new TitleScheduleValidation(errorCodes);
         }
         else if(caught.getCause() instanceof AssetListRuntimeException)
         {
            // The asset-list error code is sent as its enum constant name.
            throw new ScheduleException(((AssetListRuntimeException)caught.getCause()).getMessage(),
                                          ((AssetListRuntimeException)caught.getCause()).getCode().name());
         } 
         else if(caught.getCause() instanceof ScheduleRuntimeException) 
         {
            // Schedule errors carry only their message, with no code.
            throw new ScheduleException(caught.getCause().getMessage(), null);
         }
         else
         {
            // Rethrows NeptuneException, unchecked exceptions and errors as they are, and wraps
            // any other checked throwable in a RuntimeException.
            if(caught instanceof NeptuneException) throw (NeptuneException)caught;
            if(caught instanceof RuntimeException) throw (RuntimeException)caught;
            if(caught instanceof Error) throw (Error)caught;
            throw new RuntimeException(caught);
         }
      }
      
   }
}
