package com.ericsson.neptune.rest.authorization;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Utility factory class to get reference of {@link javax.sql.DataSource} from
 * naming context.
 */
public class DataSourceProvider {
    private static final Logger logger = Logger.getLogger(DataSourceProvider.class);
    /**
     * The JNDI name of default datasource.
     */
    public static final String DEFAULT_DATASOURCE_JNDI_NAME = "java:/neptune/datasource";

    /**
     * Get the default data source for the system.
     * @return default data source
     */
    public static DataSource getDataSource() {
        return getDataSource(DEFAULT_DATASOURCE_JNDI_NAME);
    }
    
    /**
     * Get data source resource.
     * @param dataSourceName the name of data source resource
     * @return data source
     */
    public static DataSource getDataSource(String dataSourceName) {
        DataSource dataSource = null;
        
        Context context = null;
        try {
            context = new InitialContext();
            
            Object object = context.lookup(dataSourceName);
            if (!(object instanceof DataSource)) {
                throw new RuntimeException("The object registered in naming context for name: " + dataSourceName
                        + " is not a data source, found: " + object.getClass().getName());
            }
            
            dataSource = DataSource.class.cast(object);
        }
        catch (NamingException e) {
            throw new RuntimeException("Failed to get data source from naming context using name: " + dataSourceName
                    + ", error: " + e.getLocalizedMessage(), e);
        } finally {
            if (context != null) {
                try {
                    context.close();
                }
                catch (NamingException e) {
                    String msg = "Error closing naming context: " + e.getLocalizedMessage();
                    logger.warn(msg, e);
                }
            }
        }
        
        return dataSource;
    }
}
