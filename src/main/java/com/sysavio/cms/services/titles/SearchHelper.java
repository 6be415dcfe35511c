package com.sysavio.cms.services.titles;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.ParamType;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.metadatamanager.exception.SearchValidationException;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Helper class with methods to assist with building the search param objects.
 */
public class SearchHelper {

	private static final String ECMF_SPEC_PREFIX = "/ECMFSpec/";
	/**
	 * This is 10 characters. Because the prefix includes both slashes, a substring taken from here
	 * starts at the asset type.
	 */
	private static final int ECMF_SPEC_PREFIX_LEN = ECMF_SPEC_PREFIX.length();
	private static final String SEARCH_RESULTS_DISPLAY_COL_TABLE = "SearchResultsColumns";
	// keys from distribution results.
	private static final String VERSION_MINOR_KEY = "versionMinor";
	private static final String VERSION_MAJOR_KEY = "versionMajor";
	private static final String PROVIDER_NAME_KEY = "providerName";
	private static final String REMOVE_CONTENT_ON_DELETE_KEY = "removeContentOnDelete";
	private static final String EXPIRATION_KEY = "expiration";
	private static final String INGEST_TAG_KEY = "ingestTag";
	private static final String ENCRYPT_FILTER_KEY = "encryptFilter";
	private static final String ENCRYPT_KEY = "encrypt";
	private static final String PACKAGE = "PACKAGE";
	private static final String PACKAGE_TITLE = "PACKAGE/TITLE";
	private static final String LIC_WINDOW_END = "/Fields/Rights/LicensingWindowEnd";
	private static final String LIC_WINDOW_START = "/Fields/Rights/LicensingWindowStart";
	private static final String TITLE_NAME = "/Fields/Title/ShortTitle/Value";
	private static final String LAST_MODIFIED_TIME = "lastModifiedTime";
	private static final String TITLE_ID = "id";
	private static final String CREATE_DATE = "createDate";
	private static final String TITLE_STATUS = "status";
	private static final String TITLE_PROCESSING_STATUS = "processingStatus";
	private static final String CONTENT_CLASS = "contentClassId";
	private static final String VERSION_MINOR = "/Fields/Version/Minor";
	private static final String VERSION_MAJOR = "/Fields/Version/Major";
	private static final String PROVIDER_NAME = "/Fields/ProviderInfo/Name";
	
	// mapped value keys
	private static final String LICENSE_START_KEY = "licenseStart";
	private static final String LICENSE_END_KEY = "licenseEnd";
	private static final String TITLE_NAME_KEY = "titleName";
	private static final String LAST_MODIFIED_KEY = "lastModified";
	private static final String DISTRIBUTION_STATUS = "distributionStatus";
	private static final String DISTRIBUTION_DATE = "distributionDate";
	private static final String RETIREMENT_DATE = "retirementDate";
	private static final String MISSING_CONTENT = "missingContent";
	/**
	 * This resolves to "/PACKAGE/TITLE/Fields/Title/ShortTitle/Value".
	 */
	private static final String SHORT_TITLE = "/" + PACKAGE_TITLE + TITLE_NAME;

	/**
	 * Build search columns based on the enumerated list detail.
	 *
	 * @param listDetail
	 * @param fields comma separated list of fields to select additionally
	 * @return
	 */
	public static List<SearchColumn> buildSearchColumns(ListDetail listDetail, String fields) throws IOException {
		List<SearchColumn> searchcols = new ArrayList<SearchColumn>();
		switch (listDetail) {
		case summary:
			searchcols.add(new SearchColumnExt(PACKAGE_TITLE, TITLE_NAME,
					FieldType.ASSET, "string", false, TITLE_NAME_KEY));
			searchcols.add(new SearchColumnExt(null, LAST_MODIFIED_TIME,
					FieldType.PMM_TITLE, "date", false, LAST_MODIFIED_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE_TITLE, LIC_WINDOW_START,
					FieldType.ASSET, "date", false, LICENSE_START_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE_TITLE, LIC_WINDOW_END,
					FieldType.ASSET, "date", false, LICENSE_END_KEY));
			break;
		case searchResults:
			// The manager is looked up again on every call.
			IAssetSpecificationManager assetSpecManager = InjectionUtil
					.injectInstance("cms/AssetSpecificationManager/local",
							IAssetSpecificationManager.class);
			Table table =assetSpecManager.getTableConfiguration(SEARCH_RESULTS_DISPLAY_COL_TABLE);

			// Columns keep the order given by the table configuration.
			for (Column col : table.getColumns()) {

				String methodName = col.getMethodName();
				//skip the quickInfo and thumbnail columns
				if(methodName != null && ((methodName.equals("quickInfo") || methodName.equals("thumbnail"))))
					continue;
				// Only columns selected by default become search columns.
				if(!col.isSelectedByDefault())
					continue;
				String sectionType = null;
				// Builds the camel-case display key from the column name, e.g. "Last Modified"
				// gives "l" + "astModified" = "lastModified". An empty column name throws
				// StringIndexOutOfBoundsException here.
				String display = col.getColumnName().substring(0, 1).toLowerCase() + col.getColumnName().substring(1).replace(" ", "");
				FieldType fieldType;
				String field;
				// if columns has a title path then this has to be an asset
				// attribute.
				if (col.getTitleSection() != null && !col.getTitleSection().isEmpty()) {
					fieldType = FieldType.ASSET;
					field = col.getParameter();
					sectionType = col.getTitleSection();
				} else {
					fieldType = FieldType.PMM_TITLE;
					field = methodName;
				}
				// PMM title columns not listed in dataTypeLookup, such as lastModifiedTime, come
				// back as "string".
				String dataType = dataTypeLookup(fieldType, sectionType, field);
				searchcols.add(new SearchColumnExt(sectionType, field, fieldType, dataType, col.isMultiValued(), display));
			}
			break;
		case list:
			searchcols.add(new SearchColumnExt(PACKAGE_TITLE, TITLE_NAME,
					FieldType.ASSET, "string", false, TITLE_NAME_KEY));
			break;
		case distribution:
			// toplevel ids are at the root path
			searchcols.add(new SearchColumnExt(null, TITLE_ID,
					FieldType.PMM_TITLE, "integer", false, TITLE_ID));
			// provider name is top level
			searchcols.add(new SearchColumnExt(PACKAGE, PROVIDER_NAME,
					FieldType.ASSET, "string", false, PROVIDER_NAME_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE_TITLE, VERSION_MAJOR,
					FieldType.ASSET, "string", false, VERSION_MAJOR_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE_TITLE, VERSION_MINOR,
					FieldType.ASSET, "string", false, VERSION_MINOR_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE_TITLE, LIC_WINDOW_START,
					FieldType.ASSET, "date", false, LICENSE_START_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE_TITLE, LIC_WINDOW_END,
					FieldType.ASSET, "date", false, LICENSE_END_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE,
					"/Fields/DistributionInfo/Encrypt", FieldType.ASSET,
					"boolean", false, ENCRYPT_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE,
					"/Fields/DistributionInfo/EncryptFilter", FieldType.ASSET,
					"string", false, ENCRYPT_FILTER_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE,
					"/Fields/DistributionInfo/IngestTag", FieldType.ASSET,
					"string", false, INGEST_TAG_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE,
					"/Fields/DistributionInfo/Expiration", FieldType.ASSET, "date",
					false, EXPIRATION_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE,
					"/Fields/DistributionInfo/RemoveContentOnDelete",
					FieldType.ASSET, "boolean", false, REMOVE_CONTENT_ON_DELETE_KEY));
			break;

		case portal:
			// toplevel ids are at the root path
			searchcols.add(new SearchColumnExt(null, TITLE_ID,
					FieldType.PMM_TITLE, "integer", false, TITLE_ID));
			// package version titles
			searchcols.add(new SearchColumnExt(PACKAGE_TITLE, TITLE_NAME, FieldType.ASSET,
					"string", false, TITLE_NAME_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE_TITLE, LIC_WINDOW_START,
					FieldType.ASSET, "date", false, LICENSE_START_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE_TITLE, LIC_WINDOW_END,
					FieldType.ASSET, "date", false, LICENSE_END_KEY));
			searchcols.add(new SearchColumnExt(PACKAGE, PROVIDER_NAME,
					FieldType.ASSET, "string", false, PROVIDER_NAME_KEY));
			searchcols.add( new SearchColumnExt( null, CREATE_DATE, FieldType.PMM_TITLE, "date", false, CREATE_DATE));
			searchcols.add( new SearchColumnExt(null, LAST_MODIFIED_TIME, FieldType.PMM_TITLE, "date", false, LAST_MODIFIED_KEY));
			searchcols.add( new SearchColumnExt( null, TITLE_STATUS, FieldType.PMM_TITLE, "string", false, TITLE_STATUS));
			searchcols.add( new SearchColumnExt(null, DISTRIBUTION_STATUS, FieldType.PMM_TITLE, "string", false, DISTRIBUTION_STATUS));
			searchcols.add( new SearchColumnExt(null, DISTRIBUTION_DATE, FieldType.PMM_TITLE, "date", false, DISTRIBUTION_DATE));
			searchcols.add( new SearchColumnExt(null, TITLE_PROCESSING_STATUS, FieldType.PMM_TITLE, "string", false, TITLE_PROCESSING_STATUS));
			// This is the only column marked multi-valued.
			searchcols.add( new SearchColumnExt( null, MISSING_CONTENT, FieldType.PMM_TITLE, "string", true, MISSING_CONTENT));
			searchcols.add( new SearchColumnExt( null, CONTENT_CLASS, FieldType.PMM_TITLE, "integer", false, CONTENT_CLASS));
			// add the fields
			if (!StringUtils.isBlank(fields)) {
				addFields(searchcols,fields.split(","));
			}
			break;
		// Unhandled details return an empty column list.
		default:
			break;

		}
		return searchcols;
	}


	/**
	 * Resolves each entry, either an alias or an /ECMFSpec/ xpath, into an asset column. Entries
	 * are not trimmed, so a space after a comma fails both the prefix and the alias checks. The
	 * first invalid entry aborts the whole call with IllegalArgumentException.
	 */
	private static void addFields(List<SearchColumn> searchcols, String [] fields) throws IOException {
		SearchSchemaHelper ssh = new SearchSchemaHelper();
		FieldAliases aliases = FieldAliases.getInstance();
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i];
			if (!field.startsWith(ECMF_SPEC_PREFIX)) {
				// then is it an alias?
				if (!aliases.containsAlias(field))
					throw new IllegalArgumentException("Unsupported alias: " + field);
				// else get raw xpath
				field = aliases.getFieldAlias(field).getField();
			}
			// if we are still here with a non-xpath value then we are sunk
			if (!field.startsWith(ECMF_SPEC_PREFIX))
				throw new IllegalArgumentException ("Invalid xpath " + field);
			// split this into the relevant pieces
			String xpath = field.substring(ECMF_SPEC_PREFIX_LEN);
			// For example, "/ECMFSpec/Title/Fields/Rights/LicensingWindowEnd" leaves
			// "Title/Fields/Rights/LicensingWindowEnd". Here "/Fields/" is at 5, so the asset type
			// is "TITLE" and the field xpath is "/Fields/Rights/LicensingWindowEnd".
			int startOfFields = xpath.indexOf("/Fields/");
			if (startOfFields == -1)
				throw new IllegalArgumentException ("Invalid xpath " + field);
			// the portion before /Fields/ is the assetType
			String assetType = xpath.substring(0, startOfFields).toUpperCase();
			// Now we can get the field part. Keep the lead /Fields/
			String fieldXPath = xpath.substring(startOfFields);
			// to verify that Schema helper is happy
			try {
				// The cardinality is discarded. The call only checks the asset type and xpath
				// against the search schema, and its exception is rethrown as
				// IllegalArgumentException.
				ssh.getXpathCardinality(assetType,fieldXPath);
			} catch (SearchValidationException e) {
				throw new IllegalArgumentException ("Invalid xpath " + field);
			}
			// now get datatype
			String dataType = dataTypeLookup(FieldType.ASSET, "", fieldXPath);
			// just make sure it exists.
			if (StringUtils.isBlank(dataType))
				throw new IllegalArgumentException ("Invalid xpath " + field);
			// The display key is the resolved /ECMFSpec/ xpath even when an alias was passed,
			// because field was reassigned above.
			searchcols.add(new SearchColumnExt(assetType, fieldXPath, FieldType.ASSET, dataType, false, field));
		}

	}

		/**
		 * returns datatype string based on passed in inputs
		 *
		 * @param fieldTypeLhs PMMTITLE, ASSET or other type
		 * @param assetStr name of asset
		 * @param fieldLhs name of field
		 * @return type of field as a string
		 */
		public static String dataTypeLookup(FieldType fieldTypeLhs, String assetStr, String fieldLhs ){
			// A null fieldTypeLhs throws NullPointerException. PMM title names are compared
			// case-insensitively, and unknown PMM title fields and all other field types fall
			// through to "string".
			if(fieldTypeLhs.equals( FieldType.ASSET )) {
				// look up the data type mapped to the xpath
				DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
				return dtr.determineDataType( fieldLhs );
			} else if(fieldTypeLhs.equals( FieldType.PMM_TITLE )) {
				if(fieldLhs.equalsIgnoreCase(TITLE_ID)) {
					return "integer";
				} else if (fieldLhs.equalsIgnoreCase(TITLE_STATUS)) {
					return "string";
				} else if (fieldLhs.equalsIgnoreCase(TITLE_PROCESSING_STATUS)) {
					return "string";
				} else if (fieldLhs.equalsIgnoreCase(CONTENT_CLASS)) {
					return "integer";
				} else if (fieldLhs.equalsIgnoreCase(CREATE_DATE)) {
					return "date";
				} else if (fieldLhs.equalsIgnoreCase(RETIREMENT_DATE)) {
					return "date";
				} else if(fieldLhs.equalsIgnoreCase(DISTRIBUTION_DATE)) {
					return "date";
				}
			}
			return "string";
		}

		/**
		 * Build sortingInfo from either an ECMF xpath or a field alias.
		 *
		 * @param sort
		 * @param sortOrder
		 * @return
		 */
		public static SortingInfo buildSortInfo(String sort, SortOrder sortOrder) {
			SortingInfo sortingInfo= null;
			FieldAliases aliases = FieldAliases.getInstance();
			// A null sort throws NullPointerException. The xpath form is tested before the alias
			// map.
			if (sort.startsWith(ECMF_SPEC_PREFIX)) {
				sortingInfo = buildSortingInfoFromECMFXPath(sort, sortOrder);
			} else if (!aliases.containsAlias(sort)) {
				throw new IllegalArgumentException("Invalid sort option " + sort);
			} else {
				FieldAlias alias = aliases.getFieldAlias(sort);
				// The alias asset type is passed as stored, whereas the filter path upper-cases
				// it.
				sortingInfo= new SortingInfo(alias.getField(), sortOrder,
						alias.getAssetType(), alias.getFieldType());
			}
			return sortingInfo;
		}

		/**
		 * Build sortingInfo from an xpath version of the spec
		 *
		 * @param ecmfXpath
		 * xpath of the form /ECMFSpec/ASSET_TYPE/Fields/...
		 * @param sortOrder
		 * direction of sort
		 *
		 * @return
		 * a sortingInfo object for the supplied input.
		 */
		private static SortingInfo buildSortingInfoFromECMFXPath(String ecmfXpath,
				SortOrder sortOrder) {
			SearchSchemaHelper ssh = new SearchSchemaHelper();
			String xpath = ecmfXpath.substring(ECMF_SPEC_PREFIX_LEN);
			int startOfFields = xpath.indexOf("/Fields/");
			if (startOfFields == -1)
				throw new IllegalArgumentException ("Invalid xpath " + ecmfXpath);
			// the portion before /Fields/ is the assetType
			String assetType = xpath.substring(0, startOfFields).toUpperCase();
			// Now we can get the field part. Keep the lead /Fields/
			String fieldItem = xpath.substring(startOfFields);
			try {
				ssh.getXpathCardinality(assetType,fieldItem);
			} catch (SearchValidationException e) {
				throw new IllegalArgumentException ("Invalid xpath " + ecmfXpath);
			}
			return new SortingInfo( fieldItem, sortOrder, assetType, FieldType.ASSET);
		}

		/**
		 * Convenience method for the standard case of AND'ing the filters together.
		 *
		 * @param filters
		 * @param modifiedAfter
		 * @return
		 */
		public static ExpList filterItems(List<String> filters,
				String modifiedAfter) throws IOException {
			// The filters are ANDed together with the modifiedAfter clause.
			return filterItems(filters, modifiedAfter, "AND");
		}

	    /**
	     * Build a filter object based on the supplied inputs.
		 *
		 * @param filters
		 * conditions of the form field:operator[:value] where field is an alias or the full xpath
	     * @return
	     * an ExpList containing all the supplied filters/conditions.
	     */
		public static ExpList filterItems(List<String> filters,
				String modifiedAfter, String logical) throws IOException {
			// if we don't have any filters and modifiedAfter is not set just return null
			if ( (modifiedAfter == null || modifiedAfter.isEmpty()) &&
					(filters == null || filters.isEmpty()))
				return null;

			ExpList list = new ExpList(logical);
			// if we have a modifiedAfter value, use it to clamp the lower end
			if ( !(modifiedAfter == null || modifiedAfter.isEmpty())) {
				PredicateRightValue prv = new PredicateRightValue(
						LAST_MODIFIED_TIME, "",
						FieldType.PMM_TITLE,
						Arrays.asList(new String[]{modifiedAfter}),
						LogicalOperator.GREATERTHAN, false);
				// dataTypeLookup would give "string" for lastModifiedTime, so the date type is set
				// here directly for the greater-than comparison.
				prv.setDataType("date");
				list.addItem(new ExpValue(prv));
			}
			// null filters means just the modifiedAfter filter expression.
			if (filters == null && list.isEmpty())
				return null;
			// At this point the list already holds the modifiedAfter clause. An empty, non-null
			// filter list also returns just that clause, because the loop adds nothing.
			if (filters == null)
				return list;
			// fields are separated from the operator by a ':'
			for (String filter : filters) {
				int fieldEnd = filter.indexOf(":");
				int operatorEnd = filter.indexOf(":", fieldEnd + 1);
				// all filters must at least have a field name and an operator
				if ((fieldEnd < 1))
					throw new IllegalArgumentException (
							"Invalid condition string: " + filter);
				String lhs = filter.substring(0, fieldEnd);
				String value = null;
				LogicalOperator operator;
				if (operatorEnd < 0) {
					operator = LogicalOperator.lookUp(filter.substring(fieldEnd + 1));
				} else {
					// split the operator and value parts.
					operator =LogicalOperator.lookUp(filter.substring(fieldEnd + 1, operatorEnd));
					// This test always passes because indexOf returns a position below the length,
					// so "field:op:" yields an empty value rather than null and gets past the
					// parameter check below. Colons after the second one stay in the value, so
					// "f:op:a:b" gives the value "a:b".
					if (operatorEnd < filter.length())
						value = filter.substring(operatorEnd + 1, filter.length());
				}
				// Figure out what type of field
				SearchSchemaHelper ssh = new SearchSchemaHelper();
				FieldType fieldType;
				String fieldLeftSectionType;
				String fieldLeft;

				if(lhs.startsWith(ECMF_SPEC_PREFIX)) {
					fieldType = FieldType.ASSET;
					String xpath = lhs.substring(ECMF_SPEC_PREFIX_LEN);
					int startOfFields = xpath.indexOf("/Fields/");
					if (startOfFields == -1)
						throw new IllegalArgumentException ("Invalid xpath " + lhs);
					fieldLeftSectionType = xpath.substring(0, startOfFields).toUpperCase();
					// Now we can get the field part. Keep the lead /Fields/
					fieldLeft = xpath.substring(startOfFields);

					try {
						ssh.getXpathCardinality(fieldLeftSectionType,fieldLeft);
					} catch (SearchValidationException e) {
						throw new IllegalArgumentException ("Invalid xpath " + lhs);
					}
				} else {
					// must be an alias
					FieldAliases aliases = FieldAliases.getInstance();
					if (!aliases.containsAlias(lhs)) {
						throw new IllegalArgumentException(
								"Unsupported alias: " + lhs);
					}
					FieldAlias fieldAlias = aliases.getFieldAlias(lhs);
					fieldType = fieldAlias.getFieldType();
					// StringUtils.upperCase returns null for a null asset type instead of
					// throwing.
					fieldLeftSectionType = StringUtils.upperCase(fieldAlias.getAssetType());
					fieldLeft = fieldAlias.getField();
				}
				String dataType = dataTypeLookup(fieldType, "", fieldLeft);

				if (!operator.getParamType().equals(ParamType.NONE) && value == null)
					throw new IllegalArgumentException ("Invalid condition string: " + filter);

				if (!operator.getParamType().equals(ParamType.NONE)) {
					// The value goes in as one element and is not split further.
					List <String> values = Arrays.asList(new String[]{value});
					// != is expressed as a negated EQUAL
					if (LogicalOperator.NOTEQUAL.equals(operator)){
						list.addItem(new ExpValue(new PredicateRightValue 	(fieldLeft,fieldLeftSectionType,fieldType,values, LogicalOperator.EQUAL,dataType, true)));
					} else {
						list.addItem(new ExpValue(new PredicateRightValue
								(fieldLeft,fieldLeftSectionType,fieldType,values, operator,dataType, false)));
					}
				} else {
					// those with param type of NONE are treated differently as they don't need the list.
					list.addItem(new ExpValue(new Predicate (fieldLeft,fieldLeftSectionType,fieldType, operator, dataType, false)));
				}
			}

			return list;
		}
		
		/**
		 * Join two filter lists by adding the second to the root of the first.
		 *
		 * @param first
		 * @param second
		 * @return
		 * the joined list, or whichever of the two is not null.
		 * */
		public static ExpList joinFilters(ExpList first, ExpList second) {
			// The first list is changed and returned. The second list becomes a nested child, so
			// it is combined under the first list's logical operator. If both are null, the result
			// is null.
			if (second == null)
				return first;
			if (first == null)
				return second;
			// else augment root of list 1 with list 2
			first.addItem(second);
			return first;
		}


		/**
		 * Fetches the id and short title of every title the offer references. The site index is
		 * used when the offer has an original id, and the master index otherwise. When there are
		 * no references, an empty list is returned without searching.
		 * @param referencedList the ids of the titles the offer references
		 */
		public static List<TitleSearchResult.SearchRow> getReferencedTitlesForOffer(Title offer, List<Long> referencedList) {
			IElasticSearchService service = ServiceRegistry.getDefault().lookup(IElasticSearchService.class);
			// configure search
			SearchParameters params = new SearchParameters();
			// Only one search is made, so at most one page of 1000 rows is returned.
			params.setPageSize(1000);
			params.setFields(Arrays.asList(new SearchParameters.FieldInfo("id", "long"),
					new SearchParameters.FieldInfo(SHORT_TITLE, "string")));
			PredicateRightValue predicate = new PredicateRightValue();
			predicate.setFieldLeft("id");
			predicate.setDataType("long");
			// The predicate field type and the index type are switched together and must agree.
			if( offer.getOriginalId() != null) {
				predicate.setFieldTypeLhs( FieldType.SITE );
				params.setTitleIndexType(ElasticSearchIndexType.SITE);
			} else {
				predicate.setFieldTypeLhs( FieldType.PMM_TITLE );
				params.setTitleIndexType(ElasticSearchIndexType.MASTER);
			}
			List<String> offerTitleValue = new ArrayList<>();
			// The set drops duplicate ids, and the order of the IN values is not fixed.
			Set<Long> referencedTitleIds = new HashSet<Long>(referencedList); // remove duplicates
			// Returning early here means no search is ever sent with an empty IN list.
			if(CollectionUtils.isEmpty(referencedTitleIds)) {
				return new ArrayList<>();
			}
			for(Long refTitleId : referencedTitleIds) {
				offerTitleValue.add(refTitleId.toString());
			}
			predicate.setOperator(LogicalOperator.IN);
			predicate.setValue(offerTitleValue);
			ExpList rootNode = new ExpList();
			ExpValue valNode = new ExpValue( predicate );
			rootNode.addItem(valNode);
			TitleSearchResult esResult = null;
			try {
				// Any failure is rethrown as SiteManagementException, which must be unchecked
				// since this method declares no exceptions.
				esResult = service.advancedSearch(rootNode, params);
			} catch (Exception e) {
				throw new SiteManagementException(e);
			}
			return esResult.getRows();
		}

	}
