package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.ILicenseDetailValidator;
import com.ericsson.ejb.DistributionManagement;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.RevenuePricing;
import com.ericsson.enumeration.RevenuePricingType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * Class for performing validation on a LicenseDetail
 *
 */
public class LicenseDetailValidator extends ContractManagerValidator implements ILicenseDetailValidator{

	/**
	 * SimpleDateFormat prints '/' as a literal, so each separator in this pattern comes out as one
	 * slash character in the formatted dates used by the out-of-range message.
	 */
	private static String DATE_FORMAT = "MM/dd/yyyy";

	/**
	 * Validates that the given Licence Detail is valid
	 *
	 * @param licenseDetail
	 * @param fieldManager
	 * @param entityManager
	 * @throws ContractManagerValidationException
	 */
	@Override
	public void validate(LicenseDetails licenseDetail, IFieldManager fieldManager, EntityManager entityManager)
			throws ContractManagerValidationException {
		// Messages are collected across every check so the caller gets all problems in one
		// exception. Only a null detail and missing languages stop early.
		List<String> validationMessages = new ArrayList<String>();

		// first check to see if the license parameter is null,
		// if so, then throw an exception. All other validations
		// are pointless until we have a non-null objects
		if (licenseDetail == null){
			validationMessages.add(ValidationMessages.getString("license.detail.null"));
			throw new ContractManagerValidationException(validationMessages);
		}

		//validate the storage and metadata properties of the license.:
		validateStorageAndMetadata(licenseDetail, validationMessages, entityManager);

		//validate the fields of the LicenseDetails
		validateLicenseDetailsFields(licenseDetail, validationMessages,fieldManager, entityManager);

		//if we have any validation messages, throw the collected data:
		if (!validationMessages.isEmpty()) {
			throw new ContractManagerValidationException(validationMessages);
		}
	}

	private void validateLicenseDetailsFields(LicenseDetails licenseDetail, List<String> validationMessages, IFieldManager fieldManager, EntityManager entityManager) throws ContractManagerValidationException{
		validatePrice(licenseDetail, validationMessages,entityManager);
		validateRows(new ArrayList<RevenuePricing>(licenseDetail.getRevenuePricings()), licenseDetail.getLicense(), validationMessages,entityManager);
		validateDistributionData(new ArrayList<DistributionManagement>(licenseDetail.getDistributionManagements()),licenseDetail.getLicense(),validationMessages);
		validateAssetEnhancement(licenseDetail, validationMessages);
		super.validateCustomFields(licenseDetail.getLicenseDetailsCustomLicFieldValues(), ScreenName.LICENSE, validationMessages, "", fieldManager, entityManager);
	}


	/**
	 * Runs before the field checks. If no language is given, it throws with only the messages
	 * gathered so far, so price, pricing row, distribution and custom field checks never run.
	 */
	private void validateStorageAndMetadata(LicenseDetails licenseDetail, List<String> validationMessages, EntityManager entityManager) throws ContractManagerValidationException{
		if (licenseDetail.getSmPreviewRequired() == null){
			validationMessages.add(ValidationMessages.getString("license.detail.preview.required"));
		}

		if (licenseDetail.getSmPosterArtRequired() == null){
			validationMessages.add(ValidationMessages.getString("license.detail.poster.art.required"));
		}

		//validate the language is not empty and not-null:
		boolean languageNotEmpty = licenseDetail.getLanguages() != null && !licenseDetail.getLanguages().isEmpty();

		if(languageNotEmpty){

			//verify that the languages provided exist in the language table:
			for(Language language : licenseDetail.getLanguages()){
				Language lang = null;

				// An exception from the lookup leaves lang null, so the entry is reported as an
				// unknown language instead of ending validation.
				try {
					lang = entityManager.find(Language.class, language.getIdLanguage());
				} catch (Exception e) {
					// a failed lookup is reported below as an unknown language
				}
				if(lang == null){
					Object[] values ={language.getLanguage()};
					String errorMsg = ValidationMessages.getString("license.detail.language.error", values);
					validationMessages.add(errorMsg);
				}
			}

			Date effectiveDate = licenseDetail.getSmEffectiveDate();
			Date expiryDate = licenseDetail.getSmExpiryDate();


			// validate effective Date is not before Licence effective date if it exists:
			if (effectiveDate != null &&
					!effectiveDate.equals(licenseDetail.getLicense().getEffectiveDate()) &&
					effectiveDate.before(licenseDetail.getLicense().getEffectiveDate())) {
				validationMessages.add(ValidationMessages.getString("license.detail.effective.storageDateMessage"));
			}

			// validate expiry Date is not after Licence expiry date if it exists:
			if (expiryDate != null &&
					!expiryDate.equals(licenseDetail.getLicense().getExpiryDate()) &&
					expiryDate.after(licenseDetail.getLicense().getExpiryDate())){
				validationMessages.add(ValidationMessages.getString("license.detail.expiry.storageDateMessage"));
			}

		}else{
			validationMessages.add(ValidationMessages.getString("license.detail.language"));
			throw new ContractManagerValidationException(validationMessages);
		}
	}


	/**
	 * Each percentage must lie in 0 to 100 inclusive after conversion to float. A null value is
	 * not checked.
	 */
	private void validatePrice(LicenseDetails licenseDetail, List<String> validationMessages, EntityManager entityManager) throws ContractManagerValidationException{

		//validate zero to 100 validations
		if(licenseDetail.getPrGuaranteedBuyRate()  !=  null){
			Float buyrate = new Float(licenseDetail.getPrGuaranteedBuyRate().floatValue());
			if (buyrate < 0 || buyrate > 100){
				validationMessages.add(ValidationMessages.getString("license.detail.pricingTabBuyRate"));
			}
		}

		if(licenseDetail.getPrLostBuys() != null){
			Float lost = new Float(licenseDetail.getPrLostBuys().floatValue());
			if (lost < 0 || lost > 100){
				validationMessages.add(ValidationMessages.getString("license.detail.pricingTabLostBuys"));
			}
		}

		if(licenseDetail.getPrRevenueShare() != null){
			Float revenue = new Float(licenseDetail.getPrRevenueShare().floatValue());
			if (revenue < 0 || revenue > 100){
				validationMessages.add(ValidationMessages.getString("license.detail.pricingTabRevenueShare"));
			}
		}
	}


	/**
	 * Validates the revenue pricing rows: required price, date ranges and overlapping rows.
	 * @param rows
	 * @param license
	 * @param validationMessages
	 * @param entityManager
	 */
	private void validateRows(List<RevenuePricing> rows, License license, List<String> validationMessages, EntityManager entityManager) {

		// Every row missing a price gets its own message. Date and overlap checks apply only to
		// rows with no threshold or of type RS.
		if(rows != null){
			boolean overlap = false;
			Set<RevenuePricing> visitedRows = new HashSet<RevenuePricing>();

			// Each row is added to visitedRows before its inner loop, and the inner loop skips rows
			// already in the set. Each row is therefore compared only with rows after it, so every
			// pair is tested once.
			for( int i=0 ; i<rows.size() ; i++) {
				RevenuePricing rp1 = rows.get(i);
				visitedRows.add(rp1);

				RevenuePricingType type =  rp1.getType();
				if (rp1.getPrice() == null) {
					// Placeholders are the type, the 1-based row number and a label: percentage
					// for RS rows, price for all others.
					Object[] values ={type, (i+1),
							type.equals(RevenuePricingType.RS) ?
									ValidationMessages.getString("contract.manager.percentage") :
										ValidationMessages.getString("contract.manager.price"
												)};
					validationMessages.add(ValidationMessages.getString("license.detail.pricingTabPriceRequired", values));
				}
				if(rp1.getThreshold() == null ||
						rp1.getType().equals( RevenuePricingType.RS)){
					boolean datesExists = rp1.getToDt() != null &&  rp1.getFromDt() != null;
					if(datesExists){
						validateRevenuePricingDate(validationMessages, license, type, i , rp1);

						// Once one overlap is reported, no later row is tested for overlap, so at
						// most one overlap message is produced per call.
						if(!overlap){
						//next - check for duplicate date range.Consider from or to dates included within a date range of another entry
						for( int j=0 ; j< rows.size() ; j++) {

							RevenuePricing rp2 = rows.get(j);
							if(visitedRows.contains(rp2)){
								continue;
							}
							boolean rp2DatesNotNull = rp2.getFromDt() != null && rp2.getToDt() != null;
							// Two rows overlap when rp2's range shares any date with rp1's range,
							// with both ends inclusive. A row rp2 that lacks either date never
							// overlaps.
							boolean overlapingDates = rp2DatesNotNull && (!rp2.getFromDt().after(rp1.getToDt()) &&	//check fromDt
								    !rp2.getToDt().before(rp1.getFromDt()));		// check toDt

							if(overlapingDates){
								// Overlapping RS rows are allowed only if both have thresholds and
								// the thresholds differ. Thresholds are compared as floats parsed
								// from their text. An RS row with a null threshold takes the plain
								// overlap message.
								if(type.equals(RevenuePricingType.RS) &&
								   rp1.getThreshold() != null &&
								   rp2.getThreshold() != null) {

									Float rp1FloatVal = Float.parseFloat(rp1.getThreshold().toString());
									Float rp2FloatVal = Float.parseFloat(rp2.getThreshold().toString());
									if(rp1FloatVal.floatValue() == rp2FloatVal.floatValue()) {
										Object[] values ={type};
										validationMessages.add(ValidationMessages.getString("license.detail.pricingTabDatesThresholdOverlap", values));
										overlap = true; //exit loop so we don't add this message for every overlap
										break;
									}
								} else {
									Object[] values ={type};
									validationMessages.add(ValidationMessages.getString("license.detail.pricingTabDatesOverlap", values));
									overlap = true; //exit loop so we don't add this message for every overlap
									break;
								}
							}
						}
						}

					}else{
						// A row under date checks that lacks either date gets this message with
						// its 1-based row number.
						Object[] values ={type, (i+1)};
						validationMessages.add(ValidationMessages.getString("license.detail.pricingTabDatesThresholdOverlap", values));
					}
				}
			}
		}
	}

	/**
	 * The row range must sit inside the license range. A from date equal to the license effective
	 * date, or a to date equal to the license expiry date, passes.
	 */
	private void validateRevenuePricingDate(List<String> validationMessages, License license, RevenuePricingType type, int i, RevenuePricing rp1){
		//validate - to dates is before from date:
		if(rp1.getToDt().before(rp1.getFromDt())){
			Object[] values ={type, (i + 1)};
			validationMessages.add(ValidationMessages.getString("license.detail.pricingTabToDateBeforeFrom", values));
		}

		//validate License Effective Date is before RP From Date
		//validate License Expire Date is after RP To Date
		if(license.getEffectiveDate() != null && license.getExpiryDate() != null &&
				rp1.getToDt() != null && rp1.getFromDt() != null ){
			if(license.getEffectiveDate().after(rp1.getFromDt())){
				Object[] values ={type, (i + 1), license.getEffectiveDate().toString()};
				validationMessages.add(ValidationMessages.getString("license.detail.pricingTabLicenseEffectiveAfterFromDate", values));
			}

			if(license.getExpiryDate().before(rp1.getToDt())){
				Object[] values ={type, (i + 1), license.getExpiryDate().toString()};
				validationMessages.add(ValidationMessages.getString("license.detail.pricingTabLicenseExpiryBeforeToDate", values));
			}
		}
	}

	/**
	 * Row numbers in the messages are 1-based positions in this list.
	 */
	private void validateDistributionData(List<DistributionManagement> distributionManagements, License license, List<String> validationMessages){
		// Ensure distributionManagements are unique:
		validateUnique(distributionManagements, validationMessages);

		Date licenseEffectiveDate = license.getEffectiveDate();
		Date licenseExpiryDate = license.getExpiryDate();

		DistributionManagement dm;
		for (int x = 0; x < distributionManagements.size(); x++) {
			dm = distributionManagements.get(x);
			Date deliveryDate = dm.getDeliveryDate();
			Date dueDate = dm.getDueDate();
			Date returnDate = dm.getReturnDate();
			BigDecimal cost = dm.getDeliveryCost();

			// Ensure cost is positive
			if (cost != null && cost.floatValue() < 0) {
				validationMessages.add(ValidationMessages.getString("license.detail.distributionManagement.cost.positive"));
			}
			// Ensure deliveryDate is before returnDate
			if (returnDate != null) {
				if (deliveryDate == null) {
					validationMessages.add(ValidationMessages.getString("license.detail.deliveryDateRequired"));
				} else if (!deliveryDate.before(returnDate)) {
					validationMessages.add(ValidationMessages.getString("license.detail.deliveryDateNotBeforeReturn"));
				}

			}

			// Ensure dueDate is before deliveryDate or deliveryDate is null
			if (dueDate != null && deliveryDate != null) {
				// Delivery on or after the due date passes. A missing date on either side skips
				// this check.
				if (deliveryDate.before(dueDate)) {
					validationMessages.add(ValidationMessages.getString("license.detail.deliveryDateBeforeDue"));
				}
			}


			validateDatesWithin(deliveryDate, ValidationMessages.getString("license.detail.platformDeliveryDateColumn"), licenseEffectiveDate, licenseExpiryDate, x, validationMessages);
			validateDatesWithin(dueDate, ValidationMessages.getString("license.detail.platformDueDateColumn"), licenseEffectiveDate, licenseExpiryDate, x, validationMessages);
			validateDatesWithin(returnDate, ValidationMessages.getString("license.detail.platformReturnDateColumn"), licenseEffectiveDate, licenseExpiryDate, x, validationMessages);
		}
	}

	// Ensure source, media and metadata are unique
	private void validateUnique(List<DistributionManagement> distributionManagementList, List<String> validationMessages) {
		// One message is added per matching pair. Three identical entries give three messages:
		// pairs 0-1, 0-2 and 1-2.
		for(int x=0; x<distributionManagementList.size();x++)
		{
			DistributionManagement dm1 = distributionManagementList.get(x);
			Long methodKey1 = dm1.getDeliveryMethod().getIdDeliveryMethod();
			Long mediaKey1 = dm1.getMedia().getIdMedia();
			String formatKey1 = dm1.getMetadataFormat();
			for(int y=x+1; y<distributionManagementList.size();y++)
			{
				DistributionManagement dm2 = distributionManagementList.get(y);
				Long methodKey2 = dm2.getDeliveryMethod().getIdDeliveryMethod();
				Long mediaKey2 = dm2.getMedia().getIdMedia();
				String formatKey2 = dm2.getMetadataFormat();

				if (compareLongs(methodKey1, methodKey2) && compareLongs(mediaKey1, mediaKey2) && compareStrings(formatKey1, formatKey2)) {
					validationMessages.add(ValidationMessages.getString("license.detail.distributionManagementUniqueViolation"));
				}
			}
		}
	}

	/**
	 * True when both are null or both hold the same value. The == test covers the null case, and
	 * equals covers distinct boxed objects with the same value.
	 */
	private boolean compareLongs(Long value1, Long value2){
		boolean isEqual = (value1 == value2);
		if (!isEqual && value1 != null) {
			if (value1.equals(value2)){
				isEqual = true;
			}
		}
		return isEqual;
	}

	private boolean compareStrings(String value1, String value2){
		boolean isEqual = (value1 == value2);
		if (!isEqual && value1 != null) {
			if (value1.equals(value2)){
				isEqual = true;
			}
		}
		return isEqual;
	}

	/**
	 * Bounds are inclusive. A null date is skipped. The row number is shown 1-based alongside the
	 * field label and both bounds.
	 */
	private void validateDatesWithin(Date date, String field, Date d1, Date d2, int row, List<String> validationMessages) {
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

		if( !(date==null) && d1 != null && d2 != null ) {
			if ( (date.compareTo(d1)<0) || (date.compareTo(d2)>0) ) {
				String d1Text = formatter.format(d1);
				String d2Text = formatter.format(d2);
				Object[] values ={(row + 1), field, d1Text, d2Text};
				String errorMsg = ValidationMessages.getString("license.detail.dateNotWithinError", values);
				validationMessages.add(errorMsg);
			}
		}
	}

	/**
	 * Every asset enhancement flag must be set. Each null flag adds its own message.
	 */
	private void validateAssetEnhancement(LicenseDetails licenseDetail, List<String> validationMessages){

		if(licenseDetail.getAeWatermarking() == null){
			validationMessages.add(ValidationMessages.getString("license.detail.watermarking.required"));
		}
		if(licenseDetail.getAeAdRemoval() == null){
			validationMessages.add(ValidationMessages.getString("license.detail.adremoval.required"));
		}
		if(licenseDetail.getAeContentEdit() == null){
			validationMessages.add(ValidationMessages.getString("license.detail.contentedit.required"));
		}
		if(licenseDetail.getAeContentSecurity() == null){
			validationMessages.add(ValidationMessages.getString("license.detail.contentsecurity.required"));
		}
		if(licenseDetail.getAeFingerprinting() == null){
			validationMessages.add(ValidationMessages.getString("license.detail.fingerprinting.required"));
		}
		if(licenseDetail.getAeQualityCheck() == null){
			validationMessages.add(ValidationMessages.getString("license.detail.qualitycheck.required"));
		}
		if(licenseDetail.getAeTranscoding() == null){
			validationMessages.add(ValidationMessages.getString("license.detail.transcoding.required"));
		}
	}
}
