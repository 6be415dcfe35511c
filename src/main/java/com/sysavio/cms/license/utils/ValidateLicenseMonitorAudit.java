package com.sysavio.cms.license.utils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This utility is used to validate license monitoring audit data.
 *
 * <p>It is created to audit given DB records and validate their integrity.</p>
 * <p>It takes an optional start and end date, by default start date and end will be not limited.</p>
 *
 */
public class ValidateLicenseMonitorAudit {
	private static final Logger logger = LoggerFactory.getLogger(ValidateLicenseMonitorAudit.class);

	
	private static final String DATE_FORMAT = "MM-dd-yyyy HH:mm:ss";
	private static final String PGSQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	private static Date startDate = null;
	private static Date endDate = null;

	private static final String URL = System.getProperty("CMS_DB_URL", "jdbc:postgresql://dbserver:5432/ttv");
	private static final String USER = System.getProperty("CMS_DB_USER", "wfs");
	private static final String PWD = System.getProperty("CMS_DB_PASSWORD", "<db-password>");
	// list of all failed license records.
	private static final List<Long> TAMPERED_IDS = new ArrayList<>();

	private static Cipher cipher;
	private static SecretKey desKey;
    private static int count = 0;

	public ValidateLicenseMonitorAudit() {
		try {
			setUp();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	private static void setUp() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException {

		String key = "<des-key>";
		DESKeySpec dks = new DESKeySpec(key.getBytes());
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		desKey = skf.generateSecret(dks);

		cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

	}

	/** validate the check hash ,license type integrity available. */
	
	private void validate() {

		Connection conn = null;

		try {
			conn = DriverManager.getConnection(URL, USER, PWD);
			conn.setAutoCommit(false);
			runValidation(conn);
		} catch (SQLException e) {
			logger.error("validate error:", e);
		} finally {
			closeConnection(conn);
		}

	}

	/**
	 * Perform check and license type against audit trail data.
	 * @param conn
	 */
	private static String runValidation(Connection conn) {

		// form license and audit trail queries based on given start and end date
		String startDateStr = new SimpleDateFormat(PGSQL_DATE_FORMAT).format(startDate);
		String endDateStr = new SimpleDateFormat(PGSQL_DATE_FORMAT).format(endDate);
		Date licensePreviousCreateDate = null;

		String licenseAuditQuery = "Select * from wfs.cms_license_audit " 
				+ "where createdate between '" + startDateStr + "' and '" 
				+ endDateStr + "' order by CREATEDATE asc";

		try (ResultSet licenseResult = conn.prepareStatement(licenseAuditQuery).executeQuery()) {

			count = 0;

			/**
			 * iterate over all records, for each record perform 'check hash, audit type, license type' validation
			 * If any of the above validations fails -> the license record is considered as tampered with
			 */
			while (licenseResult.next()) {
				int licenseHashCount = 0;
				count += 1;
				String licenseHashCheck = null;
				String licenserType = null;
				
				long licenseId = licenseResult.getLong(1);
				String licenseType = licenseResult.getString(2);
				String licenseHashCountStr = licenseResult.getString(3);
				Date licenseCreateDate = licenseResult.getTimestamp(4);
				Date licenseUpdateDate = licenseResult.getTimestamp(5);
				
				if (null == licensePreviousCreateDate){
                    licensePreviousCreateDate = licenseCreateDate;
                }

				String auditTrailQuery = "Select * from wfs.cms_audit_trail where id_ = " + licenseId;

				try (ResultSet auditResult = conn.prepareStatement(auditTrailQuery).executeQuery()) {
					while (auditResult.next()) {
						if (licenseHashCount != 0) {
							// more than one audit record related to the same id is also considered as tampered with, so push to tampered ID.
							TAMPERED_IDS.add(licenseId);
						}
						licenserType = auditResult.getString(2);
						licenseHashCheck = auditResult.getString(3);
						licenseHashCount += 1;
					}
				}
				
				// out-of-order creation date, mismatching license type or too large update gap -> tampered with.
				if ( !licenseCreateDate.after(licensePreviousCreateDate) && count != 1
						|| !licenseType.equals(licenserType)
						|| Math.abs(licenseUpdateDate.getTime() - licenseCreateDate.getTime())
						>= TimeUnit.MINUTES.toMillis(6)	) 
				{	
					TAMPERED_IDS.add(licenseId);
				}
				else {
					if(!decryptAndCompare(licenseCreateDate, licenseHashCountStr, licenseHashCheck)) {
						TAMPERED_IDS.add(licenseId);
					}
				}
				
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;

	}	
	

	private static boolean decryptAndCompare(Date licenseCreateDate,
												String licenseHashCountStr,
												String licenseSourceHashCheck)
										throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// decrypt
		cipher.init(Cipher.DECRYPT_MODE, desKey);
		String decrypted = new String(cipher.doFinal(Base64.getMimeDecoder().decode(licenseHashCountStr)));
		String data = decrypted + '-' + licenseCreateDate.getTime();
		String licenseDestHashCheck = encryptSha1(data);
		return licenseSourceHashCheck.equals(licenseDestHashCheck);		
	}
	

	/**
	 * Encrypt using SHA1 message digest
	 */
	private static String encryptSha1(String source) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			messageDigest.reset();
			messageDigest.update(source.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(messageDigest.digest());

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * close db connection.
	 */
	private void closeConnection(Connection conn) {
		try {
			if (null != conn) {
				conn.commit();
				conn.close();
			}
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private static void parseCmdLineOptions(String[] args) throws ParseException {
		if (args.length == 0 || "-h".equals(args[0]) || args[0].endsWith("help")) {
			printUsage();
		}

		if (args.length > 0) {
			setStartDate(args[0]);
			if (args.length > 1) {
				setEndDate(args[1]);
			} else {
				setEndDate("12-31-9999");
			}
		} else {
			setStartDate("01-01-1970");
			setEndDate("12-31-9999");
		}
	}

	private static void printUsage() {
		console("Usage: cmscli license-utils license-validate [dbserver ip] [start date] [end date]");
		console("     If no parameter is specified, default db server is 'dbserver'; start date and end date will be unlimited.");
		System.exit(0);
	}

	/*
	 * This method will set the value of the endDate
	 *
	 * @param endDate as a String
	 *
	 * @throws ParseException when the endDate string does not match the date format MM-dd-yyyy
	 */
	private static void setEndDate(String endDate) throws ParseException {
		ValidateLicenseMonitorAudit.endDate = new SimpleDateFormat(DATE_FORMAT).parse(endDate + " 23:59:59");
		console("End Date: " + ValidateLicenseMonitorAudit.endDate);
	}

	/*
	 * This method will set the value of the startDate
	 *
	 * @param startDate as a String
	 *
	 * @throws ParseException when the startDate string does not match the date format MM-dd-yyyy
	 */
	private static void setStartDate(String startDate) throws ParseException {
		ValidateLicenseMonitorAudit.startDate = new SimpleDateFormat(DATE_FORMAT).parse(startDate + " 00:00:00");
		console("Start Date: " + ValidateLicenseMonitorAudit.startDate);
	}

	public static void main(String[] args) throws Exception {

		console("Job started ....");
		console("args: " + Arrays.toString(args));
		args = Arrays.stream(args).filter((arg) -> {
			return !arg.trim().isEmpty();
		}).toArray(String[]::new);

		parseCmdLineOptions(args);
		ValidateLicenseMonitorAudit loader = new ValidateLicenseMonitorAudit();
		loader.validate();

		console("Report: ");

		if (!ValidateLicenseMonitorAudit.TAMPERED_IDS.isEmpty()) {
			console("Following Ids are tampered with:");
			String tempId = TAMPERED_IDS.toString();
			console(tempId.substring(1, tempId.length() - 1).replace(", ", "\n"));
		} else {
			console("No discrepancies found");
		}
		console("Total number of records processed: " + count);
		console("Job completed.");
		System.exit(0);

	}

	private static void console(String str) {
		System.out.println(str);
	}

}
