/*
 * Writes autofill providers into the settings tables over JDBC. save looks up the settings group
 * row for the fixed autofill group path, creating it under its parent path when no row exists,
 * then inserts two settings per provider into that group. Each helper opens its own connection and
 * closes its resources in a finally block, so the steps share no connection or transaction. The
 * inserts run with auto-commit on, so each row is committed as it is written.
 */
package com.ericsson.converter.autofill;

import com.ericsson.converter.util.DBUtils;
import com.ericsson.converter.util.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;

public class AutofillProviderService {

	private static Logger logger = Logger.getLogger(AutofillProviderService.class);

	private static final String GROUP_DELETE = "delete from cms_setting_group "
			+ "where group_path = 'com.ericsson.cms.contentmgmt.autofill'";
	
	private static final String GROUP_INSERT = "insert into cms_setting_group(group_path, parent_path) "
		+ "values(?, ?)";

	private static final String GROUP_GET_ID = "select settinggroupid from cms_setting_group "
		+ "where group_path = 'com.ericsson.cms.contentmgmt.autofill'";
	
	private static final String PROVIDER_INSERT = "insert into cms_setting(setting_name, setting_value, cms_setting_group_id) "
		+ "values(?, ?, ?)";
	
	public AutofillProviderService() throws Exception {
	}

	/**
	 * An empty list still creates the group row when it is missing, and then inserts nothing.
	 */
	public void save(List<AutofillProvider> providers) throws Exception {
		
		//
		// get the settings group id
		//
		int groupId = getGroupId();
		// A negative id means the group row is missing; after inserting it, the id is read again
		// rather than taken from the insert.
		if (groupId < 0) {
			insertGroup("com.ericsson.cms.contentmgmt.autofill", "com.ericsson.cms.contentmgmt");
			groupId = getGroupId();
		}
		
		//
		// insert providers
		//
		insertProviders(groupId, providers);
		
	}
	
	/**
	 * Returns the id from the first row matching the fixed autofill group path, or -1 when no row
	 * matches.
	 */
	private int getGroupId() throws Exception {

		Connection connection = null;
		Statement statement = null;
		ResultSet rs = null;

		try {

			connection = DBUtils.getDBConnection(null);
			statement = connection.createStatement();
			rs = statement.executeQuery(GROUP_GET_ID);
			if (rs.next() == false) {
				return -1;
			} else {
				return rs.getInt(1);
			}
			
		} finally {
			DbUtil.close(rs);
			DbUtil.close(statement);
			DbUtil.close(connection);
		}
		
	}

	private void insertGroup(String groupName, String parentPath) throws Exception {

		logger.info("Inserting settings group. Name = " + groupName + ", parent = " + parentPath);

		Connection connection = null;
		PreparedStatement statement = null;

		try {

			connection = DBUtils.getDBConnection(null);
			connection.setAutoCommit(true);
			statement = connection.prepareStatement(GROUP_INSERT);

			statement.setString(1, groupName);
			statement.setString(2, parentPath);
			statement.executeUpdate();

		} finally {
			DbUtil.close(statement);
			DbUtil.close(connection);
		}
		
	}
	
	private void insertProviders(int groupId, List<AutofillProvider> providers) throws Exception {

		Connection connection = null;
		PreparedStatement statement = null;

		try {

			connection = DBUtils.getDBConnection(null);
			connection.setAutoCommit(true);
			statement = connection.prepareStatement(PROVIDER_INSERT);

			// The list index is part of each setting name, so two providers give four settings:
			// providers.provider[0].displayName and providers.provider[0].javaClass, then the same
			// pair with index 1, all through one prepared statement.
			for (int i = 0; i < providers.size(); i++) {
				AutofillProvider provider = providers.get(i);
				insertSetting(statement, "providers.provider[" + i + "].displayName", provider.displayName, groupId);
				insertSetting(statement, "providers.provider[" + i + "].javaClass", provider.javaClass, groupId);
			}

		} finally {
			DbUtil.close(statement);
			DbUtil.close(connection);
		}
		
	}
	
	private void insertSetting(PreparedStatement statement, String name, String value, int groupId) throws Exception {
		
		logger.info("Inserting setting. Name = " + name + ", value = " + value);
		
		// A constraint violation on insert, such as a setting that is already stored, is logged
		// and skipped so the remaining settings are still inserted.
		try {
			statement.setString(1, name);
			statement.setString(2, value);
			statement.setInt(3, groupId);
			statement.executeUpdate();
		} catch (SQLIntegrityConstraintViolationException ex) {
			logger.info("Setting already exists");
		}
		
	}
	
}
