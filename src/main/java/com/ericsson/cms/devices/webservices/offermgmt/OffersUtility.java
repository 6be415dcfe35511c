package com.ericsson.cms.devices.webservices.offermgmt;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * The Class OffersUtility is the utility class to perform common tasks
 * required by the offers management interface handlers.
 * 
 */
public class OffersUtility {
	
	/**
	 * JNDI for the title manager service.
	 */
	private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
	
	/** The Constant COMPONENT_NAME. */
	private static final String COMPONENT_NAME = "WatchPoint";
	
	/** The Constant ENTITY_NAME. */
	private static final String ENTITY_NAME = "Workflow";
	
	/**
	 * This method validates if there is any parameter that is lacking a value.
	 * 
	 * @param message The workflow request message where the parameterVarargs are expected to be
	 *         provided.
	 * @param paramNames
	 *            The names of the parameterVarargs which must be valid.
	 */
	public static void validateIfNullOrBlank(WorkflowMessage message, String... paramNames) {
		// validate if missing
		if (paramNames != null) {
			// A null varargs array is skipped. Names are checked in order and the first missing or
			// whitespace-only one throws.
			for (String paramName : paramNames) {
				if (getStringValueTrimmed(message, paramName) == null) {
					throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
				}
			}
		}
	}
	
	/**
	 * Gets the parameter value in string with trimming the white space, if the parameter is
	 * not found or not provided, then return null.
	 * 
	 * @param message
	 *            the workflow input message
	 * @param paramName
	 *            the parameter name
	 * @return the string value with trimming white space
	 */
	public static String getStringValueTrimmed(WorkflowMessage message, String paramName) {
		// A message with no payload counts as having none of its parameters, so callers get null
		// instead of an exception.
		String value = message.getPayload() != null ? message.getValue(paramName) : null;
		if (value == null) {
			return null;
		}
		value = value.trim();
		// A whitespace-only value such as "   " becomes null, so blank and absent are treated
		// alike.
		return value.length() == 0 ? null : value;
	}
	
	/**
	 * Gets the long value of the parameterVarargs in {@link WorkflowMessage}.
	 * 
	 * @param message the workflow message
	 * @param paramName the parameterVarargs name
	 * @return the long value
	 */
	public static Long getLongValue(WorkflowMessage message, String paramName) {
		String value = getStringValueTrimmed(message, paramName);
		// Returns null when the parameter is missing or blank. A non-numeric value such as "12a"
		// throws NumberFormatException.
		return value != null ? Long.valueOf(value) : null;
	}
	
	/**
	 * This is to validate whether a parameterVarargs value is a negative value.
	 *
	 * @param message The workflow request message where the parameterVarargs is provided.
	 * @param paramNames The name of the parameterVarargs which must be a positive numeric value.
	 */
	public static void validateIfNegative(WorkflowMessage message, String... paramNames) {
		if (paramNames != null) {
			// The shift keeps only the sign bit, so -5 gives 1 and 0 gives 0. Zero is therefore
			// accepted. The value is unboxed, so a missing parameter throws NullPointerException;
			// run validateIfNullOrBlank on the same names first.
			for (String paramName : paramNames) {
				// just check the negative sign
				if (getLongValue(message, paramName) >>> 63 != 0) {
					throw new RuntimeException("Parameter " + paramName + " must be positive numeric values. ");
				}
			}
		}
	}
	
	/**
	 * Get the title manager service from the java context.
	 * 
	 * @return The title manager service.
	 */
	public static ITitleManager getTitleManager() {
		ITitleManager service = null;
		try {
			// A failed lookup becomes a RuntimeException whose message names the JNDI name that
			// was tried.
			service = (ITitleManager) InjectionUtil.injectInstance(
					TITLE_MANAGER_SERVICE);
		} catch (RuntimeException e) {
			String msg = "Failed to lookup the Title Manager service(" + TITLE_MANAGER_SERVICE + ").";
			throw new RuntimeException(msg);
		}
		return service;
	}
	
	/**
	 * Get the site title manager service from java context.
	 * 
	 * @return the site title manager service.
	 */
	public static ISiteTitleManager getSiteTitleManager() {
		// Unlike getTitleManager, a failed lookup here is not wrapped.
		return InjectionUtil.injectInstance("cms/SiteTitleManager/local",
				ISiteTitleManager.class);
	}
	
	/**
	 * This is to get the action source object to be required by offer management title manger API.
	 *
	 * @param message the workflow message
	 * @return the action source
	 */
	public static ITitleActionSource getActionSource(WorkflowMessage message) {
		// get the origin message i.e. the workflow process ID
		IMessageKey origin = message.getOrigin();
		// The origin's string form is used as the process ID. An absent, empty or whitespace-only
		// origin is rejected.
		String processId = origin != null ? origin.toString() : null;
		if (processId == null || (processId.trim().length() == 0)) {
			throw new RuntimeException("Failed to get the workflow process ID from the WPCL message.");
		}
		// message ID is composed of both process ID and request ID
		String sourceId = processId + "|" + message.getKey().toString();
		// The source ID joins the process ID and message key with a bar. For example, "123" and
		// "456" give "123|456".
		return new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, sourceId);
	}
	
	/**
	 * Validate the title is site copy.
	 * 
	 * @param title the title.
	 */
	public static void validateIfSiteCopy(Title title) {
		// Only a title whose isCopy() is true passes.
		if (!title.isCopy()) {
			throw new RuntimeException("Title [" + title.getId() + "] is not a site copy");
		}
	}
	
	/**
	 * Validate the title is master copy.
	 * 
	 * @param title the title.
	 */
	public static void validateIfMasterCopy(Title title) {
		// This is the inverse of validateIfSiteCopy: only a title whose isCopy() is false passes.
		if (title.isCopy()) {
			throw new RuntimeException("Title [" + title.getId() + "] is a site copy");
		}
	}
	
	/**
	 * Checks if ContentClass is of valid type which can be sent as an Offer
	 * 
	 * @param titleId the title id
	 * @return true if ContentClass Type is Package, otherwise false
	 */
	public static boolean isValidContentClassForOffer(Long titleId) {
		Title title = HandlerUtil.getTitle(titleId);
		IContentClassService ccService = HandlerUtil.getContentClassService();
		ContentClass titleContentClass = null;
		try {
			// A persistence failure is reported as IllegalArgumentException.
			titleContentClass = ccService.getContentClassById(title.getContentClassId());
		} catch (ContentClassPersistenceException e) {
			throw new IllegalArgumentException("Failed to get contentclass");
		}
		// Only the Package type qualifies. Every other type returns false.
		if (titleContentClass.getType() == ContentClass.Type.Package) {
			return true;
		}
		return false;
	}
}
