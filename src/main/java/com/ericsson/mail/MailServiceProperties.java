package com.ericsson.mail;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;

/**
 * SMTP properties holder to get the configuration properties
 * 
 */
public class MailServiceProperties {

	/**
	 * Group containing the settings and sub settings for Email service
	 */
	private static final String EMAIL_SERVICE_SETTINGS_GROUP = "com.ericsson.cms.email";

	/**
	 * SMTP host parameter path for the Email service setting.
	 */
	private static final String SMTP_HOST = "mail_smtp_host";

	/**
	 * SMTP port parameter path for the Email service setting.
	 */
	private static final String SMTP_PORT = "mail_smtp_port";

	/**
	 * From address parameter path for the Email service setting.
	 */
	private static final String FROM_ADDRESS = "mail_from";
	
	/**
	 * From address display name parameter path for the Email service setting.
	 */
	private static final String FROM_ADDRESS_NAME = "mail_from_name";

	/**
	 * Instance of configuration service required to load in the initialization of class
	 */
	private static IConfigurationService configurationService;
	
	/**
	 * The configuration service is looked up once, when the class loads, and every getter shares
	 * that instance.
	 */
	static
	{
		configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
	}
	
	/**
	 * Default constructor
	 */
	private MailServiceProperties()
	{
		
	}
	
	/**
	 * Retrieves the SMTP host address.
	 * 
	 * @return value of property. null, if property is not defined
	 */
	public static String getSmtpHostAddressValue() {
		return getEmailServiceProperty(SMTP_HOST);
	}

	/**
	 * Retrieves the SMTP port.
	 * 
	 * @return value of property. null, if property is not defined
	 */
	public static String getSmtpPortValue() {
		return getEmailServiceProperty(SMTP_PORT);
	}

	/**
	 * Retrieves the sender email address.
	 * 
	 * @return value of property. null, if property is not defined
	 */
	public static String getFromAddress() {
		return getEmailServiceProperty(FROM_ADDRESS);
	}

	/**
	 * Retrieves the sender display name.
	 * 
	 * @return value of property. null, if property is not defined
	 */
	public static String getFromAddressName() {
		return getEmailServiceProperty(FROM_ADDRESS_NAME);
	}
	
	/**
	 * Helper method to get the email service setting property.
	 * 
	 * @param propertyName
	 *            name of the parameter.
	 * @return value of property. null, if property is not defined
	 */
	private static String getEmailServiceProperty(String propertyName) {
		// The settings group is fetched on every call, with no caching in this class.
		Map<String, String> EmailServiceProperties = configurationService
				.getProperties(EMAIL_SERVICE_SETTINGS_GROUP);

		// Returns null when the key is not present in the group.
		return EmailServiceProperties.get(propertyName);
	}
}
