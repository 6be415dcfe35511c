package com.ericsson.mail;

import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

/**
 * Utility class with helper methods to send the email.
 * 
 * 
 */
public class MailUtil {
	private static final Log log = LogFactory.getLog(MailUtil.class);

	/**
	 * SMTP host address key.
	 */
	private static final String MAIL_SMTP_HOST = "mail.smtp.host";

	/**
	 * SMTP port address key.
	 */
	private static final String MAIL_SMTP_PORT = "mail.smtp.port";

	/**
	 * Default constructor
	 */
	private MailUtil() {

	}

	/**
	 * Sends the email message.
	 * 
	 * @param subject
	 *            subject of the message
	 * @param body
	 *            actual contents of the message
	 * @param to
	 *            Set of addresses which are to be notified about
	 */
	public static void sendMail(String subject, String body, Set<String> to) {

		// Nothing is sent when recipients are null or empty, or when the subject or body is null
		// or empty; only a warning is logged.
		boolean haveMailToDeliver = (to != null) && (!to.isEmpty())
				&& !StringUtils.isEmpty(subject)
				&& !StringUtils.isEmpty(body);
				
		if (!haveMailToDeliver) {
			log.warn("No email to send. Recipients/Subject/Body missing...");
			return;
		}

		try {
			// Get mail session
			Session session = getMailSession();
			MimeMessage message = new MimeMessage(session);

			Address fromAddress = getAddressFrom();
			// A missing sender address ends the send here; the error was already logged in
			// getAddressFrom.
			if (fromAddress == null) {
				return;
			}
			// From Address
			message.setFrom(fromAddress);

			// TO addresses
			InternetAddress[] sendTo = new InternetAddress[to.size()];

			int ctr = 0;
			for (String recipient : to) {
				// One malformed recipient throws AddressException and aborts the whole message.
				sendTo[ctr++] = new InternetAddress(recipient);
			}

			message.setRecipients(Message.RecipientType.TO, sendTo);

			// Mail subject
			message.setSubject(subject);
			// Mail body
			message.setContent(body, "text/plain");

			// Send message
			Transport.send(message);
			log.debug("Email message to " + to + " was successfully sent.");
		} catch (Exception e) {
			log.error("Unable to send message: ", e);
		}
	}

	/**
	 * Initialize the mail session for email.
	 * 
	 * @return initialized mail session
	 */
	private static Session getMailSession() {
		// This is the JVM-wide system properties object, so the host and port set here are visible
		// to the whole process. Properties rejects a null value with a NullPointerException.
		Properties properties = System.getProperties();
		// Setup mail properties
		properties.setProperty(MailUtil.MAIL_SMTP_HOST,
				MailServiceProperties.getSmtpHostAddressValue());
		properties.setProperty(MailUtil.MAIL_SMTP_PORT,
				MailServiceProperties.getSmtpPortValue());

		// Get default session
		return Session.getDefaultInstance(properties);
	}
	
	/**
	 * Get the email address of sender.
	 * 
	 * @return address of the sender
	 * @throws UnsupportedEncodingException
	 *             if the fromName resulted in Invalid unsupposed encoding
	 */
	private static Address getAddressFrom() throws UnsupportedEncodingException {
		
		// Attempt to get sender address from the email settings.
		String fromAddress = MailServiceProperties.getFromAddress();
		
		if (StringUtils.isEmpty(fromAddress)) {
			log.error("Sender address is not configured in Neptune settings");
			return null;
		}
		
		// The display name may be null. An unsupported encoding of it throws and is caught in
		// sendMail.
		return new InternetAddress(fromAddress,
				MailServiceProperties.getFromAddressName());
	}
}
