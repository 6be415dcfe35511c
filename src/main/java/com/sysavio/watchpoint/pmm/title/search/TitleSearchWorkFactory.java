package com.sysavio.watchpoint.pmm.title.search;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Chooses the search work by the database that holds the titles.
 */
public class TitleSearchWorkFactory {

    private static final String DATASOURCE = "java:/neptune/datasource";

    /**
     * @return true when the product's data source is an Oracle database
     */
    public static boolean isOracle() {
        try {
            DataSource dataSource = (DataSource) new InitialContext().lookup(DATASOURCE);
            Connection connection = dataSource.getConnection();
            try {
                return connection.getMetaData().getDatabaseProductName().toLowerCase().contains("oracle");
            } finally {
                connection.close();
            }
        } catch (NamingException e) {
            throw new IllegalStateException("No data source " + DATASOURCE, e);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the database type of " + DATASOURCE, e);
        }
    }

    /**
     * @return the provider of the asset data of titles, read from the titles' metadata in the
     *         product's database (PostgreSQL or Oracle alike)
     */
    public static AssetInfoProvider createAssetInfoProvider() {
        return new AssetInfoProvider();
    }
}
