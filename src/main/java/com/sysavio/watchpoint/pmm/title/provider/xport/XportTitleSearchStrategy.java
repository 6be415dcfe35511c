/*
 * Counts and searches titles in an external Oracle database through two stored procedures, using
 * connection settings from the provider instance chosen by the criteria's external-location value.
 * Both count and search resolve that provider instance and require the specification parameter to
 * equal the single supported value. Each then opens its own JDBC connection and lets prepareCall
 * bind the seven filter inputs the two procedures share. The search call also binds sort and
 * paging inputs and reads a result cursor, while the count call reads an integer out parameter.
 * Statement and connection are closed in a finally block after each call.
 */
package com.sysavio.watchpoint.pmm.title.provider.xport;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderInstance;
import com.sysavio.watchpoint.pmm.title.provider.ITitleSearchStrategy;
import com.sysavio.watchpoint.pmm.title.search.EntityName;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchKey;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.SearchParameter;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

import org.apache.log4j.Logger;

/**
 * This a search strategy that uses Xport based stored procedure to fetch 
 * title details. The class uses stored procedures defined in Xport DB
 *
 */
public class XportTitleSearchStrategy implements ITitleSearchStrategy {

	/**
	 * Set through setTitleProvider; while it is null, getProviderInstance returns null, so count
	 * returns 0 and search throws.
	 */
	private ITitleProvider provider;
	private Logger logger = Logger.getLogger(XportTitleSearchStrategy.class);
	/**
	 * Twelve placeholders: seven filter inputs, then sort column, sort order, start row, row count
	 * and the result cursor, matching the index constants below.
	 */
	private static String SEARCH_STORED_PROC_DEFN = "PKG_WATCHPOINT_INTEGRATION.XportPackageSearch(?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Eight placeholders: the same seven filter inputs as the search procedure, followed by the
	 * count as an integer out parameter.
	 */
	private static String COUNT_STORED_PROC_DEFN = "PKG_WATCHPOINT_INTEGRATION.XportPackageSearchCNT(?,?,?,?,?,?,?,?)";
	
	private static final String SPECIFICATION_CABLELABS = "CableLabsVOD1.1";
	/**
	 * Value returned by indexOf when the search procedure text is absent from the query, which is
	 * how prepareCall tells the count call from the search call.
	 */
	private static int INVALID_INDEX = -1;
    private static int PACKAGE_ASSET_ID_INDEX 				= 1;              	
    private static int PROVIDER_ID_INDEX 					= 2;               
    private static int TITLE_BRIEF_INDEX 					= 3;               
    private static int LISC_STARTDATE_FROM_INDEX            = 4;           
    private static int LISC_STARTDATE_TO_INDEX 				= 5;                
    private static int LISC_ENDDATE_FROM_INDEX 				= 6;          
    private static int LISC_ENDDATE_TO_INDEX 				= 7;         
    /**
     * Counting and sort-column indexes both use position 8 because the count procedure's eighth
     * parameter is its out count, while the search procedure's eighth is the sort column.
     */
    private static int COUNT_RESULT_INDEX 					= 8;
    private static int ORDER_BY_INDEX 						= 8;               
    private static int ORDER_PREFERENCE_INDEX               = 9;                 
    /**
     * prepareCall adds one to the criteria's starting record before binding it here, so a start of
     * 0 is sent as row 1.
     */
    private static int START_ROW_NUMBER_INDEX               =10;                 
    private static int TOTAL_ROWS_INDEX                     =11;               
    private static int SEARCH_RESULTS_INDEX          		=12;            
	
	@Override
	public ITitleProvider getTitleProvider() {
		return provider;
	}

	@Override
	public void setTitleProvider(ITitleProvider provider) {
		this.provider = provider;
	}

	@Override
	public int count(SearchCriteria criteria) {
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement stmt = null;
		// A missing provider instance is logged and reported as zero rows here, whereas search
		// throws in the same case.
		ITitleProviderInstance providerInstance = getProviderInstance(criteria);
		
		if (providerInstance == null) {
			logger.error("No provider found.");
			return 0;
		}
		
		// Runs before any connection is opened, so an unsupported specification fails without
		// touching the database.
		validateSpecification(criteria);
		
		conn = getConnection(providerInstance.getProperties());
		String query = "{ call " + COUNT_STORED_PROC_DEFN + " }";
		// Because the query holds the count procedure text, prepareCall registers the integer out
		// parameter at position 8 instead of binding sort and paging inputs.
		stmt = prepareCall(criteria,conn,query);
	
		try {
			stmt.execute();
			int resultCount = stmt.getInt(COUNT_RESULT_INDEX);
            logger.debug("Got " + resultCount + " rows in query result.");
						
			return resultCount;
		}catch(SQLException e) {
			throw new RuntimeException("Error calling SP: ",e);
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			}catch(SQLException e) {
				logger.warn("Error while closing connection/resultset/stmt: ",e);
			}
		}
	}

	@Override
	public Collection<Title> search(SearchCriteria criteria) {
		
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement stmt = null;
		
		ITitleProviderInstance providerInstance = getProviderInstance(criteria);
		if (providerInstance == null) {
			throw new RuntimeException("No provider instance found during search.");
		}
		validateSpecification(criteria);
		
		conn = getConnection(providerInstance.getProperties());
		try {
			String query = "{ call " + SEARCH_STORED_PROC_DEFN + " }";
			stmt = prepareCall(criteria,conn,query);
			stmt.execute();
			// The rows come from the cursor out parameter registered at position 12; reading it
			// needs the Oracle driver's statement type.
			rs = ((OracleCallableStatement)stmt).getCursor(SEARCH_RESULTS_INDEX);
			
			String specification = getParameterValue(criteria,EntityName.TITLE.toString(),TitleSearchFields.SPECIFICATION.toString());
			Collection<Title> titles = TitleCreator.createTitles(rs,specification);
			
			//Adding externalLocation to titles as well.
			String externalLocation = this.getParameterValue(criteria, EntityName.TITLE.toString(),TitleSearchKey.TITLE_EXTERNAL_LOCATION.toString());
			
			// Every returned title gets the same external location that was used to choose the
			// provider instance.
			for (Title title: titles) {
				title.setExternalLocation(externalLocation);
			}
			
			return titles;
		}catch(SQLException e) {
			throw new RuntimeException("Error while calling SP/processing resultset.",e);
		}finally{
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			}catch(SQLException e) {
				logger.warn("Error while closing connection/resultset/stmt: ",e);
			}
		}
	}
	
	private ITitleProviderInstance getProviderInstance(SearchCriteria criteria) {
		// The TITLE entity's external-location value is the key for choosing the provider
		// instance; if the value is blank it arrives as null.
		String externalLocation = this.getParameterValue(criteria, EntityName.TITLE.toString(),TitleSearchKey.TITLE_EXTERNAL_LOCATION.toString());
		if (provider != null) {
			return provider.getProviderInstance(externalLocation);
		}
		return null;
	}
	
	/**
	 * Binds the seven filter inputs, passing null for any filter the criteria lack, and then
	 * branches on which procedure text the query contains. The caller owns the returned statement
	 * and must close it.
	 */
	private CallableStatement prepareCall(SearchCriteria criteria,Connection conn,String query) {

		try {
			CallableStatement stmt = conn.prepareCall(query);
			String assetId = getParameterValue(criteria,EntityName.TITLE.toString(),TitleSearchFields.TITLE_ASSET_ID.toString());
			stmt.setString(PACKAGE_ASSET_ID_INDEX, assetId);
			
			String providerId = getParameterValue(criteria,EntityName.TITLE.toString(),TitleSearchFields.TITLE_PROVIDER_ID.toString());
			stmt.setString(PROVIDER_ID_INDEX, providerId);
			
			String titleBrief = getParameterValue(criteria,EntityName.TITLE.toString(),TitleSearchFields.TITLE_BRIEF.toString());
			stmt.setString(TITLE_BRIEF_INDEX,titleBrief);
			
			// With no range, or a range missing one bound, the matching from or to argument is
			// bound as null.
			RangeParameter startDateRange = getRangeParameter(criteria,TitleSearchFields.TITLE_LICENSE_START_DATE_WINDOW.toString());
			String startDateFrom = startDateRange == null ? null : startDateRange.getFrom();
			stmt.setString(LISC_STARTDATE_FROM_INDEX,startDateFrom);
			String startDateTo = startDateRange == null ? null : startDateRange.getTo();
			stmt.setString(LISC_STARTDATE_TO_INDEX,startDateTo);
			
			RangeParameter endDateRange = getRangeParameter(criteria,TitleSearchFields.TITLE_LICENSE_END_DATE_WINDOW.toString());
			String endDateFrom = endDateRange == null ? null : endDateRange.getFrom();
			stmt.setString(LISC_ENDDATE_FROM_INDEX,endDateFrom);
			String endDateTo = endDateRange == null ? null : endDateRange.getTo();
			stmt.setString(LISC_ENDDATE_TO_INDEX,endDateTo);
			
			if(query.indexOf(SEARCH_STORED_PROC_DEFN) != INVALID_INDEX) {
				SortParameter sortParam = getSortParameter(criteria);
				logger.debug(sortParam);
				String sortProperty = sortParam != null ? sortParam.getSortingColumn() : null;
				
				// need sortProperty to be prefixed with section name.
				if (sortProperty != null){
					String specification = getParameterValue(criteria,EntityName.TITLE.toString(),TitleSearchFields.SPECIFICATION.toString());
					String sectionName = this.getTitleSection(specification, sortProperty);
					// Builds the column name from the section holding the variable and the
					// property name: section "Title Info" with property "Rating" gives
					// TITLEINFORATING. If no section declares the variable, the sort column is
					// null.
					sortProperty = (sectionName == null ? null : TitleCreator.buildColumnName(sectionName,sortProperty));
				}
				
				stmt.setString(ORDER_BY_INDEX, sortProperty);
				
				SortingOrder sortOrder = sortParam != null ? sortParam.getSortingOrder() : null;
				String sortOrderValue = this.getSortOrderValue(sortOrder);
				stmt.setString(ORDER_PREFERENCE_INDEX,sortOrderValue);
				stmt.setInt(START_ROW_NUMBER_INDEX, criteria.getStartingRecordNumber()+1);
				// The records count is bound unchanged, so the procedure receives exactly the
				// criteria's page size.
				stmt.setInt(TOTAL_ROWS_INDEX, criteria.getRecordsCount());
				stmt.registerOutParameter(SEARCH_RESULTS_INDEX, OracleTypes.CURSOR);
				
			}else {
				// The count procedure has no sort or paging inputs, only its out count at position
				// 8.
				stmt.registerOutParameter(COUNT_RESULT_INDEX, java.sql.Types.INTEGER);
			}
			
			return stmt;
		}catch(SQLException e) {
			throw new RuntimeException("Error while preparing call for query: " + query,e);
		}
	}
	
	/**
	 * Scans the named entity's sub-parameters for a field name equal to key ignoring case. It
	 * takes the value either directly from a ValueParameter or from the METADATA_VALUE child of a
	 * nested Entity. A matching entry holding neither form does not stop the scan. Blank or
	 * whitespace-only values come back as null, so callers treat them as absent.
	 */
	private String getParameterValue(SearchCriteria criteria,String entityName,String key) {
		
		Entity e = criteria.getParameter(entityName, Entity.class);
		List<SearchParameter> subParams = e.getSubParameters();
		
		
		for(SearchParameter p : subParams) {
			if (p.getFieldName().equalsIgnoreCase(key)) {
				if (p.getDecoratedParameter() instanceof ValueParameter) {
					
					String val =  (String)((ValueParameter)p.getDecoratedParameter()).getValue();
					return val == null || (val!=null && val.trim().length() == 0) ? null : val;
				}else if (p instanceof Entity) {
					List<SearchParameter> childParams = ((Entity)p).getSubParameters();
					for (SearchParameter childParam : childParams) {
						if (childParam.getFieldName().equalsIgnoreCase(TitleSearchKey.METADATA_VALUE.toString())) {
							if (childParam.getDecoratedParameter() instanceof ValueParameter) {
								String val = (String)((ValueParameter)childParam.getDecoratedParameter()).getValue();
								return val == null || (val!=null && val.trim().length() == 0) ? null : val;
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Only the nested form is recognised: the matching sub-parameter must be an Entity whose
	 * METADATA_VALUE child decorates a RangeParameter.
	 */
	private RangeParameter getRangeParameter(SearchCriteria criteria,String key) {
		Entity e = criteria.getParameter(EntityName.TITLE.toString() , Entity.class);
		List<SearchParameter> subParams = e.getSubParameters();
		
	
		for(SearchParameter p : subParams) {
			if (p.getFieldName().equalsIgnoreCase(key)) {
				
				if (p instanceof Entity) {
					List<SearchParameter> childParams = ((Entity)p).getSubParameters();
					for (SearchParameter childParam : childParams) {
						if (childParam.getFieldName().equalsIgnoreCase(TitleSearchKey.METADATA_VALUE.toString())) {
							if (childParam.getDecoratedParameter() instanceof RangeParameter) {
								return (RangeParameter)childParam.getDecoratedParameter();
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first TITLE sub-parameter that decorates a SortParameter, whatever its field
	 * name; any later sort parameters are ignored.
	 */
	private SortParameter getSortParameter(SearchCriteria criteria) {
		Entity title = criteria.getParameter(EntityName.TITLE.toString() , Entity.class);
		List<SearchParameter> subParams = title.getSubParameters();
		
		for(SearchParameter p : subParams) {
			if (p.getDecoratedParameter() instanceof SortParameter) {
				return (SortParameter)p.getDecoratedParameter();
			}
		}
		
		return null;
	}
	
	private Connection getConnection(Map<String,String> properties) {
		// Reads the connection string, credentials and driver class from the provider instance
		// properties by these exact key names.
		String dbConnString = properties.get("DBConnectionString");
		String dbUsername = properties.get("DBUsername");
		String dbPassword = properties.get("DBPassword");
		String dbDriverClass = properties.get("DBDriverClass");
		
		try {
			// The driver class is loaded before connecting; if it cannot be found, the call fails
			// with an unchecked exception naming the class.
			Class.forName(dbDriverClass);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Error while loading driver class: " + dbDriverClass,e);
		}
		
		try {
			// Each count or search opens a new connection here, and the calling method closes it
			// in its finally block.
			return DriverManager.getConnection(dbConnString, dbUsername, dbPassword);
		}catch(SQLException e) {
			throw new RuntimeException("Error while getting connection to: " + dbConnString,e);
		}
	}
	
	private void validateSpecification(SearchCriteria criteria) {
		String specification = getParameterValue(criteria,EntityName.TITLE.toString(),TitleSearchFields.SPECIFICATION.toString());
		// The comparison is exact and case-sensitive, and a missing or blank specification
		// resolves to null, so it is rejected as well.
		if (!SPECIFICATION_CABLELABS.equals(specification)) {
			throw new RuntimeException("Search Strategy does not support specification: " + specification + ", only specification: " + SPECIFICATION_CABLELABS + " is supported." );
		}
	}
	
	/**
	 * Only the two handled orders produce a value; null or any other order leaves the sort
	 * preference argument null.
	 */
	private String getSortOrderValue(SortingOrder sortOrder) {
		String value = null;
		if (sortOrder == SortingOrder.ASCENDING) {
			value = "ASC";
		}else if ((sortOrder == SortingOrder.DESCENDING)) {
			value = "DESC";
		}
		
		return value;
	}
	
	private String getTitleSection(String specName, String metadataName){
		// A blank name returns null before the registry is consulted, and prepareCall then binds a
		// null sort column.
		if (metadataName.trim().length() == 0) return null;
		
		// Get Specification manager
		ServiceRegistry registry = ServiceRegistry.getDefault();
		// The specification manager is looked up from the default service registry on every call.
		ISpecificationManager specManager = registry.lookup(ISpecificationManager.class);
		
		// Get spec
		Specification spec = specManager.getSpecificationByName(specName);
		
		// breadth-first traversal through conf tree
		return getTitleSection(spec.getRootTitleConf(), metadataName);
	}
	
	/**
	 * Walks the conf tree breadth first, so a shallower node wins over a deeper one. The first
	 * node whose metadata holds a variable with exactly this name, compared case-sensitively,
	 * supplies the section name.
	 */
	private String getTitleSection(TitleConf titleConf, String metadataName){	
		Queue<TitleConf> queue = new LinkedList<TitleConf>();
		queue.add(titleConf);
		while (!queue.isEmpty()){
			// Get and remove TitleConf from queue
			TitleConf current = queue.poll();
			
			// Check metadata variables
			List<Variable> metadata = current.getMetadata();
			for(Variable variable : metadata){
				if(variable.getName().equals(metadataName)){
					return current.getName();
				}
			}
			
			// Add children to queue
			for (TitleConf child : current.getChildren()){
				// Children are queued after the current node's own metadata is checked, which
				// keeps the search level by level.
				queue.add(child);
			}
		}
		
		return null;
	}
	
}
