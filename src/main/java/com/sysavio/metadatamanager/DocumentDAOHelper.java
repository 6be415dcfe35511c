/*
 * Runs an SQL query on a Hibernate session's JDBC connection and parses each row's first column as
 * an XML document. The two-argument form binds nothing, and the three-argument form binds values
 * to the ? placeholders by position.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.util.XmlUtil;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Runs a query whose first column is a document's XML text and parses the documents.
 */
public final class DocumentDAOHelper {

	private DocumentDAOHelper() {
	}

	public static List<Document> getDocuments(Session session, final String sql) {
		return getDocuments(session, sql, java.util.Collections.emptyList());
	}

	/**
	 * @param values the values of the ? parameters of the query, in order
	 */
	public static List<Document> getDocuments(Session session, final String sql, final List<?> values) {
		final List<Document> documents = new ArrayList<Document>();
		session.doWork(new Work() {
			@Override
			public void execute(Connection connection) throws SQLException {
				PreparedStatement statement = connection.prepareStatement(sql);
				try {
					// JDBC parameters count from 1, so values.get(0) fills the first ?.
					for (int i = 0; i < values.size(); i++) {
						statement.setObject(i + 1, values.get(i));
					}
					ResultSet results = statement.executeQuery();
					while (results.next()) {
						String xml = results.getString(1);
						// Rows with a null first column are skipped, so the list can be shorter
						// than the result set.
						if (xml != null) {
							documents.add(XmlUtil.borrowDocumentBuilder().parse(new InputSource(new StringReader(xml))));
						}
					}
				} catch (SAXException e) {
					// Work.execute may only throw SQLException, so parse errors are wrapped in
					// one.
					throw new SQLException("Stored document is not well-formed XML", e);
				} catch (IOException e) {
					throw new SQLException(e);
				} finally {
					// Closing the statement also closes its result set.
					statement.close();
				}
			}
		});
		return documents;
	}
}
