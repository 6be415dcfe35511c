package com.sysavio.cms.license.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

/**
 * The Class ValidateLicenseMonitorAudit compares the records present in CMS_LICENSE_AUDIT against the corresponding records present in CMS_AUDIT_TRAIL.
 */
public class ValidateLicenseMonitorAudit {

    /** The logger. */
    private final static Logger logger = Logger.getLogger(ValidateLicenseMonitorAudit.class);

    /** The URL to access the database. */
    private static String url = null;

    /** The date format. */
    private static String DATE_FORMAT = "MM-dd-yyyy HH:mm:ss";

    /** The time stamp format. */
    private static String PGSQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The start date for the range of records to be tested. */
    private static Date startDate = null;

    /** The end date for the range of records to be tested. */
    private static Date endDate = null;

    /** The user. */
    private static String user;

    /** The password. */
    private static String pwd;

    /** The jdbc driver. */
    private static String jdbcDriver;

    /** The jdbc instance name. */
    private static String dbInstance;

    /** The tampered ids. */
    private static List<Long> tamperedIds = new ArrayList<Long>();

    /** The key. */
    private static String key = "CHANGEME";
    
    /** The cipher object used for decryption. */
    private static Cipher cipher;
    
    /** The des key. */
    private static SecretKey desKey;
    
    /** The count for total records tested. */
    private static int count = 0;

    /**
     * Instantiates a new validate license monitor audit.
     */
    public ValidateLicenseMonitorAudit() {
        try {
            setUp();
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Reads the properties and creates the DES key and cipher at run time.
     *
     * @throws Exception the exception
     */
    private void setUp() throws Exception {
        readProperties("validate.properties");

        DESKeySpec dks = new DESKeySpec(key.getBytes());
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
        desKey = skf.generateSecret(dks);
        cipher = Cipher.getInstance("DES");
    }

    /**
     * Reads properties.
     *
     * @param propertyFile the property file
     */
    private void readProperties(String propertyFile) {
        Properties prop = new Properties();
        try {
            File f = new File(propertyFile);
            if(!f.exists()){
                propertyFile = "conf/" + propertyFile;
            }
            FileInputStream fis = new FileInputStream(propertyFile);
            prop.load(fis);
            jdbcDriver = prop.getProperty("jdbc.driverClassName");
            if (url == null) {
                url = prop.getProperty("jdbc.connectionUrl");
            }
            user = prop.getProperty("jdbc.username");
            pwd = prop.getProperty("jdbc.password");
            dbInstance = prop.getProperty("jdbc.dbinstance");
            url = url.replace("ttv", dbInstance);
            logger.info("jdbcDriver=" + jdbcDriver);
            logger.info("url=" + url);
            logger.info("user=" + user);
        } catch (Exception e) {
            logger.error(e);
            throw new RuntimeException("Error reading property file");
        }
    }

    /**
     * Validates the license records against the audit trail.
     */
    private void validate() {
        Connection conn = null;
        try {
            conn = getConnection();
            runValidation(conn);
        } finally {
            closeConnection(conn);
        }
    }

    /**
     * Calls the sequence of validation methods
     *
     * @param conn the database connection
     * @return the string
     */
    private String runValidation(Connection conn){

        // Converts the Date into PGSQL timestamp format
        String start_date = new SimpleDateFormat(PGSQL_DATE_FORMAT).format(startDate);
        String end_date = new SimpleDateFormat(PGSQL_DATE_FORMAT).format(endDate);

        PreparedStatement stmt_license = null;
        PreparedStatement stmt_audit = null;
        ResultSet rset_license = null;
        ResultSet rset_audit = null;
        Date license_previouscreatedate = null;
        String audit_type = null;
        String audit_hash = null;

        // Selects the CMS_LICENSE_AUDIT records created within the date range.
        String query_cms_license_audit = "Select * from wfs.cms_license_audit where createdate between '" + start_date + "' and '" + end_date + "' order by CREATEDATE asc";

        try{
            stmt_license = conn.prepareStatement(query_cms_license_audit);
            rset_license = stmt_license.executeQuery();

            count = 0;
            int audit_count = 0;
            while(rset_license.next()) {
                count++;
                long license_id = 0;
                String license_type = null;
                String license_usage = null;
                Date license_createdate = null;
                Date license_updatedate = null;
                long audit_id = 0;
                audit_type = null;
                audit_hash = null;
                audit_count = 0;

                // Assigns the queried column to the corresponding fields.
                license_id = rset_license.getLong(1);
                license_type = rset_license.getString(2);
                license_usage = rset_license.getString(3);
                license_createdate = rset_license.getTimestamp(4);
                license_updatedate = rset_license.getTimestamp(5);

                if(license_previouscreatedate == null) {
                    license_previouscreatedate = license_createdate;
                }

                // Queries the CMS_AUDIT_TRAIL table for the entries of the current record.
                String query_cms_audit_trail = "Select * from wfs.cms_audit_trail where id_ = " + license_id;

                stmt_audit = conn.prepareStatement(query_cms_audit_trail);
                rset_audit = stmt_audit.executeQuery();

                // Multiple entries correspond to a single record if it has been tampered with.
                while(rset_audit.next()) {
                    if(audit_count != 0) {
                        tamperedIds.add(license_id);
                    }
                    audit_id = rset_audit.getLong(1);
                    audit_type = rset_audit.getString(2);
                    audit_hash = rset_audit.getString(3);
                    audit_count++;
                }

                // Checks if the createdate is greater than the previous record, the type matches the audit entry and the CREATEDATE and UPDATEDATE don't differ by a significant time difference.
                // If they differ by more, then it is an indication that the record had been updated and may have been tampered with.
                if(!((license_createdate.after(license_previouscreatedate) || count == 1)  && license_type.equals(audit_type) && Math.abs(license_updatedate.getTime() - license_createdate.getTime()) < 360000)) {
                    tamperedIds.add(license_id);
                }

                else {
                    // Calls decrypt method to validate the encrypted data.
                    if(!decryptAndCompare(license_createdate, license_usage, audit_hash)) {
                        // If the hash doesn't match, then the record had been tampered with.
                        tamperedIds.add(license_id);
                    }
                }
            }
        }
        catch(Exception e) {
            logger.error(e);
        }
        return null;
    }

    /**
     * Decrypts the USAGE field, hashes it together with CREATEDATE and compares the result with the hash stored in the CMS_AUDIT_TRAIL table.
     *
     * @param license_createdate the license_createdate
     * @param license_usage the license_usage
     * @param audit_hash the audit_hash
     * @return the boolean
     * @throws InvalidKeyException the invalid key exception
     * @throws IllegalBlockSizeException the illegal block size exception
     * @throws BadPaddingException the bad padding exception
     */
    private Boolean decryptAndCompare(Date license_createdate, String license_usage, String audit_hash) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        cipher.init(Cipher.DECRYPT_MODE, desKey);

        String decrypt_usage = new String(cipher.doFinal(DatatypeConverter.parseBase64Binary(license_usage)));

        String encrypt_hash = encryptSha1(decrypt_usage + '-' + license_createdate.getTime());
        if(encrypt_hash.equals(audit_hash)) {
            return true;
        }

        return false;
    }

    /**
     * Hashes the source using SHA-1 and returns the digest Base64-encoded.
     *
     * @param source the source
     * @return the string
     */
    private String encryptSha1(String source){
        try{
            MessageDigest digest = null;
            digest = MessageDigest.getInstance( "SHA-1" );
            digest.reset();
            digest.update(source.getBytes("UTF-8"));
            return DatatypeConverter.printBase64Binary(digest.digest());
        }
        catch(Exception e){
            logger.error(e);
            return null;
        }
    }

    /**
     * Closes the database connection.
     *
     * @param conn the database connection
     */
    private void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.commit();
                conn.close();
            }
        } catch (SQLException e) {
            logger.error(e);
        }
    }

    /**
     * Gets the database connection.
     *
     * @return the connection
     */
    private Connection getConnection() {
        try {
            Connection conn = DriverManager.getConnection(url, user, pwd);
            conn.setAutoCommit(false);
            return conn;
        } catch (SQLException e) {
            logger.error(e);
            throw new RuntimeException("Error connecting to database");
        }
    }

    /**
     * Parses the command line options.
     *
     * @param args the arguments
     * @throws ParseException
     */
    private static void parseCmdLineOptions(String[] args) throws ParseException {

        if (args.length > 1) {
            setUrl(args[0]);            // Sets the database URL.
            setStartDate(args[1]);      // Sets the start date

            if(args.length > 2) {
                setEndDate(args[2]);    // Sets the end date
            }
            else {
                setEndDate("12-31-9999");
            }
        }
        else {
            if(args.length == 0) {
                System.out.println("Target DB was not specified. Exiting. Please refer readme file.");
                System.exit(0);
            }
            else {
                setUrl(args[0]);
                setStartDate("01-01-1970");
                setEndDate("12-31-9999");
            }
        }
    }

    /**
     * Sets the end date.
     *
     * @param string the new end date
     * @throws ParseException
     */
    private static void setEndDate(String string) throws ParseException {
        endDate = new SimpleDateFormat(DATE_FORMAT).parse(string + " 23:59:59");
        System.out.println("End Date: " + endDate);
    }

    /**
     * Sets the start date.
     *
     * @param string the new start date
     * @throws ParseException
     */
    private static void setStartDate(String string) throws ParseException {
        startDate = new SimpleDateFormat(DATE_FORMAT).parse(string + " 00:00:00");
        System.out.println("Start Date: " + startDate);
    }

    /**
     * Sets the URL.
     *
     * @param dbServer the host of the target DB
     */
    private static void setUrl(String dbServer) {
        StringBuilder sb = new StringBuilder();
        sb.append("jdbc:postgresql://");
        sb.append(dbServer);
        sb.append(":5432/ttv");
        url = sb.toString();
    }

    /**
     * The main method.
     *
     * @param args the command line arguments
     * @throws Exception the exception
     */
    public static void main(String[] args) throws Exception {

        System.out.println("Job started ....");
        if (args != null) {
            parseCmdLineOptions(args);
        }
        ValidateLicenseMonitorAudit loader = new ValidateLicenseMonitorAudit();
        loader.validate();

        System.out.println("Report: ");
        if(tamperedIds.size() != 0) {
            System.out.println("Following Ids are tampered with:");
            String tempId = tamperedIds.toString();
            System.out.println(tempId.substring(1, tempId.length() - 1).replaceAll(", ", "\n"));
        }
        else {
            System.out.println("No discrepancies found");
        }
        System.out.println("Total number of records processed: " + count);

        System.out.println("Job completed.");
        System.exit(0);
    }
}
