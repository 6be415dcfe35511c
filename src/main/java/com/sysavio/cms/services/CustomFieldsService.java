/*
 * Exports and imports custom field groups as XML for the endpoints declared by
 * ICustomFieldsService. Each call first checks a permission, and a non-null builder from that
 * check is returned as the response. Export reads every group from the manager found through the
 * service registry. Import unmarshals the request body, checks field names, clears ids, adjusts
 * schedule flags, links fields to their groups, and then hands the list to the manager to save.
 */
package com.sysavio.cms.services;

import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.content.contentclass.service.ICustomFieldManager;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.customfield.model.CustomFields;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.apache.log4j.Logger;

public class CustomFieldsService 
											implements ICustomFieldsService
{
	private static final Logger logger = Logger.getLogger(CustomFieldsService.class.getName());

	private static final String XML_MEDIA = "application/xml";
	/**
	 * Permission names checked for export and import respectively.
	 */
	private static final String CUSTOM_FIELDS_EXPORT = "CustomFieldsAdministration_View";
	private static final String CUSTOM_FIELDS_IMPORT = "CustomFieldsAdministration_Administer";
	
	@Override
	public Response customFieldsExport(HttpServletRequest servletRequest) 
	{
		// A non-null builder means the check failed and already holds the reply, while null lets
		// the export go ahead.
		ResponseBuilder response = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, CUSTOM_FIELDS_EXPORT);
		
		if (response != null) {
			return response.build();
		}
		Errors errors = new Errors();	
		CustomFields customFields = new CustomFields();
		
		try
		{
			final ICustomFieldManager manager = ServiceRegistry.getDefault().lookup(ICustomFieldManager.class);
			List<CustomFieldGroup> customFieldGroupList = manager.getAllGroups();
			customFields.setCustomFieldGroups(customFieldGroupList);
		}
		catch (Exception e)
		{
			errors.getErrors().add("Exception occurred getting custom fields : " + e.getMessage());
			// Any failure in lookup or reading becomes a 500, with the message carried in the
			// Errors body.
			response = Response.serverError().entity(errors);
			return response.build();
		}

		response = Response.ok(customFields).type(XML_MEDIA);
		logger.info("Finished exporting custom fields ");
		return response.build();
	}
	
	/**
	 * Points each field back at the group that contains it, skipping null group or field lists.
	 */
	private static void setGroupId(List<CustomFieldGroup> customFieldGroups)
	{
		if (customFieldGroups != null)
		{
			for (CustomFieldGroup group : customFieldGroups)
			{
				List<CustomField> fieldList = group.getCustomFieldList();
				
				if (fieldList != null) 
				{
					for (CustomField field : fieldList)
					{
						field.setGroup(group);
					}
				}
			}
		}
	}
	
	@Override
	public Response customFieldsImport(HttpServletRequest servletRequest) 
	{
		ResponseBuilder response = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, CUSTOM_FIELDS_IMPORT);
		
		if (response != null) {
			return response.build();
		}
		
		Errors errors = new Errors();

		CustomFields customFields = null;
		// Holds the manager's save result, where 0 means success and any other value gives a 400
		// with a generic message.
		int isError = 0;
		
		try
		{
			JAXBContext jc = JAXBContext.newInstance(CustomFields.class);
			Unmarshaller u = jc.createUnmarshaller();
			// Parse without DTDs or external entities
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			customFields = (CustomFields) u.unmarshal(xif.createXMLStreamReader(servletRequest.getInputStream()));
		}
		catch (Exception e)
		{
			// Any failure while reading or unmarshalling the body, malformed XML included, gives a
			// bare 400 with no Errors entity.
			response = Response.status(Status.BAD_REQUEST);
			return response.build();
		}
		
		try
		{
			final ICustomFieldManager manager = ServiceRegistry.getDefault().lookup(ICustomFieldManager.class);
			List<CustomFieldGroup> groupList = customFields.getCustomFieldGroups();
			// A body with no groups saves nothing and still answers 200.
			if (groupList != null)
			{
				// Duplicates are checked before anything is changed, and ids are cleared before
				// the group links are set and the list is saved. A duplicate throws and is caught
				// below as a 500.
				checkUniqueNameWithinGroup(groupList);
				getRidOfIds(groupList);
				setGroupId(groupList);
				isError = manager.saveImportedCustomFields(groupList);
			}
		}
		catch (Exception e)
		{
			errors.getErrors().add("Exception occurred importing custom fields : " + e.getMessage());
			response = Response.serverError().entity(errors);
			return response.build();
		}

		logger.info("Finished importing custom fields ");
		
		if (isError == 0) 
		{
			response = Response.ok();
		}
		else 
		{
			errors.getErrors().add("One more fields/groups failed to import. Please Check logs for more details.");
			response = Response.status(Status.BAD_REQUEST).entity(errors);
		}
		return response.build();
	}

	/**
	 * Nulls the ids on every group and field so the save receives none, and checks each field's
	 * schedule flag along the way.
	 */
	private void getRidOfIds(List<CustomFieldGroup> groupList)
	{
		for (CustomFieldGroup group : groupList)
		{
			// discard the group ID
			group.setId(null);

			List<CustomField> cfList = group.getCustomFieldList();
			
			if (cfList != null)
			{
				for (CustomField cf : cfList)
				{
					// discard the custom field ID
					cf.setId(null);
					validateJobScheduleParameter(cf);
				}
			}
		}
	}

	private void validateJobScheduleParameter(CustomField cf) 
	{
		// Only a field whose flag is "Y" and whose data type is not "Date" is changed, with both
		// compared ignoring case.
		if ((cf != null) 
				&& (cf.getJobScheduleParameter() != null) 
				&& !cf.getDataType().equalsIgnoreCase("Date") 
				&& cf.getJobScheduleParameter().equalsIgnoreCase("Y")) 
		{
			cf.setJobScheduleParameter("N");
			logger.info("Forcing the jobScheduleParameter to N: " +
					"JobScheduleParameter can't not be set to Y if field type is not a date.");
		}
		
	}

	/**
	 * Names are tracked per group through List.contains, so the same name in two different groups
	 * passes, and two null names in one group count as a duplicate.
	 */
	private void checkUniqueNameWithinGroup(List<CustomFieldGroup> groupList) 
	{
		for (CustomFieldGroup group : groupList) 
		{
			List<CustomField> fieldList = group.getCustomFieldList();
			if (fieldList != null) 
			{
				List<String> usedNames = new ArrayList<String>();
				for (CustomField field : fieldList) 
				{
					if (usedNames.contains(field.getName())) 
					{
						throw new RuntimeException("Duplicate fieldname " +
								field.getName() + " is within CustomFieldGroup: " +
								group.getDisplayName());
					}
					else 
					{
						usedNames.add(field.getName());
					}
				}
			}
		}
	}

}
