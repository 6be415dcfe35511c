/*
 * Turns a workflow search request into a criteria expression tree and leaves the query and the
 * reply to subclasses. performOperation first runs the subclass's validateRequest. It then
 * collects up to fifteen numbered asset-field criteria from the request parameters into one
 * ExpList and passes that list to the subclass's getResponseMessage. Subclasses usually wrap that
 * list with getTitleSearchCriteria, which adds content-class, status and, for site searches, time
 * and master-id filters as siblings. The search service and site manager are looked up once per
 * instance and shared by all subclasses.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.ContentClassUtil;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class SearchBaseMessageDispatcher extends AbstractMessageHandler {
	
	/**
	 * Upper bound of the numbered field slots scanned by buildSearchFields, so parameters field1
	 * through field15 are read and a field16 parameter is ignored.
	 */
	protected static final Integer METADATA_CRITERIA_COUNT = 15;

	protected static final String FIELD_1_XPATH = "field1Xpath";
	protected static final String FIELD_1_ASSET_TYPE = "field1AssetType";
	protected static final String FIELD_1_VALUE = "field1Value";

	protected static final String CONTENT_CLASS_NAME_VALUE = "contentClassNameValue";
	protected static final String CONTENT_CLASS_NAME_OPERATOR = "contentClassNameOperator";
	protected static final String TITLE_STATUS_VALUE = "titleStatusValue";
	protected static final String TITLE_STATUS_OPERATOR = "titleStatusOperator";
	protected static final String PROCESSING_STATUS_VALUE = "processingStatusValue";
	protected static final String PROCESSING_STATUS_OPERATOR = "processingStatusOperator";
	protected static final String DISTRIBUTION_STATUS_VALUE = "distributionStatusValue";
	protected static final String DISTRIBUTION_STATUS_OPERATOR = "distributionStatusOperator";
	protected static final String MASTER_TITLE_ID_VALUE = "masterTitleIdValue";
	protected static final String MASTER_TITLE_ID_OPERATOR = "masterTitleIdOperator";
	protected static final String DISTRIBUTION_STATUS_UPDATE_TIME_VALUE = "distributionStatusUpdateTimeValue";
	protected static final String DISTRIBUTION_STATUS_UPDATE_TIME_OPERATOR = "distributionStatusUpdateTimeOperator";

	protected static final String SITE_IDS = "siteIds";
	
	protected static final String MATCHING_TITLE_IDS = "titleIds";
	protected static final String MATCHING_TITLE_IDS_COUNT = "matchingTitleCount";

	protected static final String OFFER_TITLE_IDS = "offerTitleIds";
	protected static final String MATCHING_OFFER_TITLES_COUNT = "matchingOfferTitleCount";
	
	/**
	 * Pieces joined with a slot number to form parameter names; slot 4 gives field4Xpath,
	 * field4AssetType, field4Value and field4Operator.
	 */
	protected static final String PARAMENTER_FIELD = "field";
	protected static final String PARAMENTER_XPATH = "Xpath";
	protected static final String PARAMENTER_ASSETTYPE = "AssetType";
	protected static final String PARAMENTER_VALUE = "Value";
	protected static final String PARAMENTER_OPERATOR = "Operator";

	/**
	 * Left-hand field names used in title-level predicates, as opposed to the translated XPaths
	 * used for asset fields.
	 */
	protected static final String TITLE_STATUS = "status";
	protected static final String CONTENT_CLASS = "contentClassId";
	protected static final String DISTRIBUTION_STATUS = "distributionStatus";
	protected static final String PROCESSING_STATUS = "processingStatus";
	protected static final String DISTRIBUTION_STATUS_UPDATE_TIME = "distributionStatusUpdatedTime";
	protected static final String MASTER_TITLE_ID = "originalId";
	
	/**
	 * Instance initializers run when the handler is constructed, so both lookups happen once per
	 * instance, before any request is handled.
	 */
	protected ITitleSearchService service = getTitleSearchService();
	
	protected ISiteManager siteManager = getSiteManager();
	
	@Transactional
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		// Validation must come first, because building the fields can throw on an unknown field
		// alias.
		validateRequest(message);

		ExpNode searchFields = buildSearchFields(message);
		return getResponseMessage(searchFields, message);
	}

	/**
	 * Slots are scanned in order from 1 to 15 and empty slots are skipped, so a request with only
	 * field2 and field7 yields a list of two criteria in that order.
	 */
	protected ExpNode buildSearchFields(WorkflowMessage message) {
		ExpList searchFields = new ExpList();
		for (int i=1 ; i<=METADATA_CRITERIA_COUNT ; i++) {
			addField(searchFields, message, i);
		}
		return searchFields;
	}

	private void addField(ExpList searchFields, WorkflowMessage message, int number) {
		String fieldXpath = getMessageParameter(message, PARAMENTER_FIELD+number+PARAMENTER_XPATH);
		// A slot counts only when its Xpath parameter is non-empty; its asset type, value and
		// operator may be missing and are passed on as null.
		if(StringUtils.isNotEmpty(fieldXpath)){
			// Throws, and so fails the whole request, if the alias has no configured XPath.
			String fieldEcmfXPath = getXPath(fieldXpath);
			String fieldAssetType  = getMessageParameter(message, PARAMENTER_FIELD+number+PARAMENTER_ASSETTYPE);
			String fieldValue  = getMessageParameter(message, PARAMENTER_FIELD+number+PARAMENTER_VALUE);
			String fieldOperator  = getMessageParameter(message, PARAMENTER_FIELD+number+PARAMENTER_OPERATOR);
			ExpValue field = getSearchField(fieldEcmfXPath, fieldAssetType,  fieldValue,  fieldOperator, FieldType.ASSET);
			if (field != null) {
				searchFields.addItem(field);
			}	
		}
	}
	
	/**
	 * Returns the map keys of every content class whose type is Offer, as decimal strings for use
	 * as predicate values.
	 */
	protected List<String> getOfferContentClassIds(){
		Map<Long, ContentClass> contentClassIds = ContentClassUtil.getContentClasses();
		List<String> offerContentClassIds = new ArrayList<String>();
		for (Map.Entry<Long, ContentClass> cc : contentClassIds.entrySet()) {
			if(ContentClass.Type.Offer.equals(cc.getValue().getType())){
				offerContentClassIds.add(String.valueOf(cc.getKey()));
			}
		}
		return offerContentClassIds;
	}
	
	protected ExpValue getSearchField(String field, String fieldAssetType,  String value,  String operator, FieldType fieldType) {
		// A blank or null field yields null, and callers such as addField then skip the criterion.
		if ( field != null && !field.trim().isEmpty()) {
			LogicalOperator logicalOperator = getLogicalOperator(operator);

			// The negation is read before the operator is inverted, so a negated operator is
			// stored as its inverted form plus a not flag on the predicate.
			boolean notFlag = logicalOperator.containsNot();

			logicalOperator = invertLogicalOperator(logicalOperator);

			// The right side is always a one-element list, and that element is null when no value
			// was sent.
			List<String> values = new ArrayList<>();
			values.add(value);
			PredicateRightValue prv = new PredicateRightValue(field, fieldAssetType, fieldType, values, logicalOperator, notFlag);

			return new ExpValue(prv);
		}
		return null;
	}
	
	private LogicalOperator getLogicalOperator(String operator){
		LogicalOperator logicalOperator = null;
		// A missing or blank operator defaults to EQUAL.
		if (operator != null && !operator.trim().isEmpty()) {
			logicalOperator = LogicalOperator.lookUp(operator);
		} else {
			logicalOperator = LogicalOperator.EQUAL;
		}

		return logicalOperator;
	}
	
	protected LogicalOperator invertLogicalOperator(LogicalOperator logicalOperator) {
		if (logicalOperator.containsNot()) {
			logicalOperator = logicalOperator.invert();
		}
		return logicalOperator;
	}
	
	protected String getXPath(String field) {
		// Maps a client-facing field alias to the XPath known to the metadata service.
		String xpath = HandlerUtil.getMetadataService().translateXPath(field);
		if (xpath == null) {
			throw new MessageRuntimeException("Field alias[" + field + "] is not configured to an ECMF XPath.");
		}
		return xpath;
	}
	
	/**
	 * The asset-field expression is the first item in the root list, and each filter whose value
	 * parameter is present is added after it.
	 */
	protected ExpList getTitleSearchCriteria(ExpNode searchFields, WorkflowMessage message, FieldType fieldType) {
		ExpList rootNode = new ExpList();
		rootNode.addItem(searchFields);

		String contentClassName = getMessageParameter(message, CONTENT_CLASS_NAME_VALUE);
		// A named content class must exist, or the request fails. When no content class is named,
		// a filter that excludes every Offer content class is added instead.
		if(StringUtils.isNotEmpty(contentClassName)){
			ContentClass contentClass = ContentClassUtil.getContentClassByName(contentClassName);
			if(contentClass == null) {
				throw new MessageRuntimeException("Can not find content class by name " + contentClassName);
			}
			String contentClassNameOperator = getMessageParameter(message, CONTENT_CLASS_NAME_OPERATOR);
			rootNode.addItem(getSearchField(CONTENT_CLASS, null, String.valueOf(contentClass.getId()), contentClassNameOperator, fieldType));
		} else{
			setupContentClassFilter(rootNode, fieldType ,true);
		}

		String titleStatusValue = getMessageParameter(message, TITLE_STATUS_VALUE);
		if (StringUtils.isNotEmpty(titleStatusValue)) {
			String titleStatusOperator = getMessageParameter(message, TITLE_STATUS_OPERATOR);
			rootNode.addItem(getSearchField(TITLE_STATUS, null, titleStatusValue, titleStatusOperator, fieldType));
		}

		String processingStatusValue = getMessageParameter(message, PROCESSING_STATUS_VALUE);
		// Processing status is honoured only for PMM title searches and is ignored for other field
		// types.
		if (FieldType.PMM_TITLE.equals(fieldType) && StringUtils.isNotEmpty(processingStatusValue)) {
			String processingStatusOperator = getMessageParameter(message, PROCESSING_STATUS_OPERATOR);
			rootNode.addItem(getSearchField(PROCESSING_STATUS , null, processingStatusValue, processingStatusOperator, fieldType));
		}
		
		String distributionStatusValue = getMessageParameter(message, DISTRIBUTION_STATUS_VALUE);
		if (StringUtils.isNotEmpty(distributionStatusValue)) {
			String distributionStatusOperator = getMessageParameter(message, DISTRIBUTION_STATUS_OPERATOR);
			rootNode.addItem(getSearchField(DISTRIBUTION_STATUS, null, distributionStatusValue, distributionStatusOperator, fieldType));
		}

		// Only SITE searches get the extra distribution-update-time and master-title-id filters.
		if (!FieldType.SITE.equals(fieldType)) {
			return rootNode;
		}
		
		addCriteriaForSiteContentSearch(rootNode, message, fieldType);

		return rootNode;
	}
	
	private void addCriteriaForSiteContentSearch(ExpList rootNode, WorkflowMessage message, FieldType fieldType) {
		String distributionStatusUpdateTimeValue = getMessageParameter(message, DISTRIBUTION_STATUS_UPDATE_TIME_VALUE);
		if (StringUtils.isNotEmpty(distributionStatusUpdateTimeValue)) {
			String distributionStatusUpdateTimeOperator = getMessageParameter(message, DISTRIBUTION_STATUS_UPDATE_TIME_OPERATOR);
			rootNode.addItem(getSearchField(DISTRIBUTION_STATUS_UPDATE_TIME, null, distributionStatusUpdateTimeValue, 
							distributionStatusUpdateTimeOperator, fieldType));
			
		}
		String masterTitleIdValue = getMessageParameter(message, MASTER_TITLE_ID_VALUE);
		if (StringUtils.isNotEmpty(masterTitleIdValue)) {
			String masterTitleIdOperator = getMessageParameter(message, MASTER_TITLE_ID_OPERATOR);
			rootNode.addItem(getSearchField(MASTER_TITLE_ID , null, masterTitleIdValue, masterTitleIdOperator, fieldType));
			
		}
	}

	@Override
	protected String getMessageParameter(WorkflowMessage message, String name) {
		return (String) message.getPayload().getParameterValue(name);
	}
	
	protected abstract void validateRequest(WorkflowMessage message) throws MessageRuntimeException;

	/**
	 * Turns any failure of the required-field check into a single message saying that at least one
	 * search field is needed, and keeps the original as the cause.
	 */
	protected void validateField1ParamsRequired(WorkflowMessage message) {
		try {
			Util.validateRequired(message, new String[] { FIELD_1_XPATH,
					FIELD_1_ASSET_TYPE, FIELD_1_VALUE });
		} catch (Exception e) {
			throw new MessageRuntimeException("At least 1 search field must be provided.", e);
		}

	}

	protected abstract WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message);

	/**
	 * Wraps the criteria with a content-class IN filter that is not negated, which restricts
	 * matches to Offer content classes. This is the opposite of the default in
	 * getTitleSearchCriteria.
	 */
	protected ExpList includeOfferTypeFilter(ExpNode searchFields, FieldType fieldType) {

		ExpList rootNode = new ExpList();
		rootNode.addItem(searchFields);

		setupContentClassFilter(rootNode, fieldType, false);

		return rootNode;

	}

	/**
	 * Builds an integer-typed contentClassId IN (offer ids) predicate. The excludeOffer argument
	 * sets the predicate's not flag, so true means NOT IN.
	 */
	private void setupContentClassFilter(ExpList rootNode, FieldType fieldType, boolean excludeOffer) {
		PredicateRightValue predicate = new PredicateRightValue();
		predicate.setFieldLeft(CONTENT_CLASS);
		predicate.setFieldTypeLhs(fieldType);
		predicate.setDataType("integer");
		predicate.setOperator(LogicalOperator.IN);

		List<String> offerContentClassIds = getOfferContentClassIds();
		predicate.setValue(offerContentClassIds);
		predicate.setNot(excludeOffer);

		rootNode.addItem(new ExpValue(predicate));
	}
	
	private ITitleSearchService getTitleSearchService() {
		return ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
	}
	
	private ISiteManager getSiteManager(){
		return InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
	}

}
