/*
 * Validates a License entity and each of its LicenseDetails entries before it is saved, gathering
 * all problems into one list of localized messages. validate runs the license-level checks first:
 * required fields, a notes length cap, date ordering against the license's deal, custom fields,
 * and external-id uniqueness through CMLicenseManager. If any license-level check fails, an
 * exception is thrown at once. Otherwise every details entry is checked on its storage metadata,
 * distribution, asset enhancement and pricing fields, all adding to the same list. Dates have
 * their time of day cleared by resetTime before most comparisons.
 */
package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.ILicenseValidator;
import com.ericsson.ejb.DistributionManagement;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.RevenuePricing;
import com.ericsson.entitymanager.CMLicenseManager;
import com.ericsson.enumeration.RevenuePricingType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * Implementation of ILicenseValidator.
 */
public class LicenseValidator extends ContractManagerValidator implements ILicenseValidator {

    /**
     * Pattern used to render every date shown in a validation message, giving a four-digit year,
     * then a two-digit month and day, separated by hyphens.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Performs validation on a License entity.
     * 
     * @param license
     *            the object to be validated.
     * @param fieldManager
     *            FieldManager bean.
     * @param entityManager
     *            EntityManager required for classes running in the Web Container
     * @param lmgr
     *            the manager for license entity
     * @throws ContractManagerValidationException
     *             thrown if input values are invalid.
     */
    @Override
    public void validate(License license, IFieldManager fieldManager, EntityManager entityManager, CMLicenseManager lmgr)
            throws ContractManagerValidationException {

        // The single accumulator passed to every helper below; helpers append to it rather than
        // throwing, so one call can report many problems at once.
        List<String> validationMessages = new ArrayList<String>();

        // License-level checks run first and can throw on their own, at the required-field gate.
        // In that case no LicenseDetails entry is examined.
        validateLicenseFields(license, validationMessages, fieldManager, entityManager, lmgr);
        // Messages from every details entry go into the same list, so errors from several entries
        // are reported together; getLocation prefixes each with the entry's location.
        for (LicenseDetails ld : license.getLicenseDetails()) {
            validateLicenseDetails(license, ld, validationMessages, fieldManager, entityManager);
        }

        // Reached only when the license-level gate passed; any message added by a details helper
        // or by the later license checks ends the call here.
        if (!validationMessages.isEmpty()) {
            throw new ContractManagerValidationException(validationMessages);
        }
    }

    /**
     * Validates the license fields
     * 
     * @param validationMessages
     * @param lmgr
     *            the manager for license entity
     * @param entityManager
     * @param fieldManager
     */

    private void validateLicenseFields(License license, List<String> validationMessages, IFieldManager fieldManager,
            EntityManager entityManager, CMLicenseManager lmgr) throws ContractManagerValidationException {
        if ((license.getDeal() == null) || (license.getDeal().getIdDeal() == null)) {
            validationMessages.add(ValidationMessages.getString("license.CRHValidation"));
        }
        // The required-field checks go through the inherited validateRequired, which receives the
        // shared list; the empty string is passed as the location because these fields belong to
        // the license itself, not to a details entry.
        validateRequired(license.getName(), ValidationMessages.getString("contract.manager.name"), "", validationMessages);

        validateRequired(license.getLicenseType(), ValidationMessages.getString("contract.manager.licensetype"), "",
                validationMessages);

        validateRequired(license.getCreationDate(), ValidationMessages.getString("contract.manager.creationdate"), "",
                validationMessages);

        validateRequired(license.getExpiryDate(), ValidationMessages.getString("contract.manager.expirydate"), "",
                validationMessages);

        validateRequired(license.getEffectiveDate(), ValidationMessages.getString("contract.manager.effectivedate"), "",
                validationMessages);

        if (license.getNotes() != null) {
            // Notes are optional, but when present they may hold at most 250 characters; 251 adds
            // a message.
            if (license.getNotes().length() > 250) {
                validationMessages.add(ValidationMessages.getString("contract.manager.note.length.exceed"));
            }
        }

        /**
         * if any of the above fields was not completed, there is no point of continuing this validation because some of
         * the tests may cause null pointer exceptions.
         */
        if (!validationMessages.isEmpty()) {
            // Stops here when any earlier check failed, because the date comparisons below
            // dereference the required dates and the deal.
            throw new ContractManagerValidationException(validationMessages);
        }

        /** dates comparison */
        if ((license.getCreationDate() != null) && (license.getExpiryDate() != null)
                && (license.getEffectiveDate() != null)) {

            // Created per call, since SimpleDateFormat instances are not thread-safe and must not
            // be shared.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

            Date creationDateNoTime = resetTime(license.getCreationDate());
            Date effectiveDateNoTime = resetTime(license.getEffectiveDate());
            Date expiryDateNoTime = resetTime(license.getExpiryDate());
            // The deal is non-null here because of the gate above, but its own dates may be null;
            // resetTime then returns null and the matching checks below are skipped.
            Date dealCreationDateNoTime = resetTime(license.getDeal().getCreationDate());
            Date dealEffectiveDateNoTime = resetTime(license.getDeal().getEffectiveDate());
            Date dealExpiryDateNoTime = resetTime(license.getDeal().getExpiryDate());

            if ((creationDateNoTime != null) && (effectiveDateNoTime != null)) {
                // Creation on the same calendar day as effective passes, because times were
                // cleared and after() is strict; a creation date one day later is rejected.
                if (creationDateNoTime.after(effectiveDateNoTime)) {
                    validationMessages.add(ValidationMessages.getString("license.creation.date.validation",
                            sdf.format(effectiveDateNoTime)));
                }
            }

            if ((creationDateNoTime != null) && (dealCreationDateNoTime != null)) {
                // The license may not be created before its deal was created; the deal's creation
                // date is shown in the message.
                if (creationDateNoTime.before(dealCreationDateNoTime)) {
                    validationMessages.add(ValidationMessages.getString("license.creation.date.notDeal",
                            sdf.format(dealCreationDateNoTime)));
                }
            }

            if ((effectiveDateNoTime != null) && (dealEffectiveDateNoTime != null)) {
                // The license may not become effective before the deal does.
                if (effectiveDateNoTime.before(dealEffectiveDateNoTime)) {

                    validationMessages.add(ValidationMessages.getString("license.effective.date.notDeal",
                            sdf.format(dealEffectiveDateNoTime)));
                }
            }

            if ((expiryDateNoTime != null) && (effectiveDateNoTime != null)) {
                // Expiry must be strictly later than effective: after clearing the time, expiry
                // equal to effective fails, and expiry one day later passes.
                if (!expiryDateNoTime.after(effectiveDateNoTime)) {
                    validationMessages.add(ValidationMessages.getString("license.expiry.date.beAfter",
                            sdf.format(effectiveDateNoTime)));
                }
            }

            if ((expiryDateNoTime != null) && (dealExpiryDateNoTime != null)) {
                // The license may not expire after its deal expires; the same day is allowed.
                if (expiryDateNoTime.after(dealExpiryDateNoTime)) {
                    validationMessages.add(ValidationMessages.getString("license.expiry.date.notAfte",
                            sdf.format(dealExpiryDateNoTime)));
                }
            }

        }

        // validate custom fields if any
        super.validateCustomFields(license.getLicenseCustomLicFieldValues(), ScreenName.LICENSE, validationMessages, "",
                fieldManager, entityManager);

        // validate if its unique
        try {

            // Looks up any stored license with the same external id. Any exception in this try
            // block, including the two thrown below, is caught and dropped, so the method returns
            // normally. A message added before such a throw stays in the shared list and is
            // reported when validate throws at its end.
            License l = lmgr.getFullLicenseForIngestByExternalId(license.getExternalId());

            // A license with no id yet is being created, so any stored match by external id counts
            // as a duplicate.
            if (license.getIdLicense() == null && l != null) {
                validationMessages.add(ValidationMessages.getString("license.save.failed", license.getExternalId()));
                throw new ContractManagerValidationException(validationMessages);
            }

            // For an existing license, a stored match by the same external id but a different name
            // is also treated as a save failure.
            if (!license.getName().equals(l.getName()) && (license.getExternalId().equals(l.getExternalId()))) {
                validationMessages.add(ValidationMessages.getString("license.save.failed", license.getExternalId()));
                throw new ContractManagerValidationException(validationMessages);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Validates the whole set of {@link LicenseDetails}
     * 
     * @param license
     *            the {@link License}
     * @param ld
     *            the {@link LicenseDetails}
     * @param validationMessages
     *            the application validation messages
     * @param fieldManager
     *            the {@link IFieldManager}
     * @param entityManager
     * 
     */
    private void validateLicenseDetails(License license, LicenseDetails ld, List<String> validationMessages,
            IFieldManager fieldManager, EntityManager entityManager) {
        // Runs the four per-entry validators in a fixed order; none of them throws, each only
        // appends messages, so their order affects only the order of messages.
        validateStorageMetadataFields(license, ld, validationMessages, fieldManager, entityManager);
        validateDistributionFields(license, ld, validationMessages, fieldManager, entityManager);
        validateAssetEnhancementFields(ld, validationMessages, fieldManager, entityManager);
        validatePricingFields(license, ld, validationMessages, fieldManager, entityManager);
    }

    /**
     * Validates storage metadata fields
     * 
     * @param license
     *            License
     * @param ld
     *            LicenseDetails
     * @param validationMessages
     * @param fieldManager
     * @param entityManager
     */
    private void validateStorageMetadataFields(License license, LicenseDetails ld, List<String> validationMessages,
            IFieldManager fieldManager, EntityManager entityManager) {
        // Label for this section; getLocation adds the entry's delivery location, platform and
        // device to it so the user can tell entries apart.
        String errorLocation = ValidationMessages.getString("license.storage.error.location");
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

        // A null or an empty language collection are treated the same and both add a message.
        if ((ld.getLanguages() == null) || ld.getLanguages().isEmpty()) {
            validationMessages.add(ValidationMessages.getString("license.storage.language.required",
                    getLocation(ld, errorLocation)));
        }
        validateRequired(ld.getSmPosterArtRequired(), ValidationMessages.getString("license.storage.posterartr.equired"),
                getLocation(ld, errorLocation), validationMessages);

        validateRequired(ld.getSmPreviewRequired(), ValidationMessages.getString("license.storage.preview.required"),
                getLocation(ld, errorLocation), validationMessages);

        // The storage-metadata expiry must not fall before its effective date; the same day passes
        // because before() is strict after the time is cleared.
        if ((ld.getSmEffectiveDate() != null) && (ld.getSmExpiryDate() != null)) {
            Date smEffectiveDateNoTime = resetTime(ld.getSmEffectiveDate());
            Date smExpiryDateNoTime = resetTime(ld.getSmExpiryDate());

            if ((smExpiryDateNoTime != null) && (smEffectiveDateNoTime != null)) {
                if (smExpiryDateNoTime.before(smEffectiveDateNoTime)) {

                    validationMessages.add(ValidationMessages.getString("license.storage.preview.required",
                            sdf.format(smEffectiveDateNoTime), getLocation(ld, errorLocation)));

                }
            }

        }

        // License dates are recomputed here; the license-level gate guarantees they were present
        // when validate reached the details loop.
        Date effectiveDateNoTime = resetTime(license.getEffectiveDate());
        Date expiryDateNoTime = resetTime(license.getExpiryDate());

        // The storage-metadata effective date is required. When it is present, it must lie within
        // the license's effective and expiry dates, boundaries included.
        if (ld.getSmEffectiveDate() == null) {

            validationMessages.add(ValidationMessages.getString("license.storage.effective.date.required",
                    getLocation(ld, errorLocation)));

        }

        else if ((effectiveDateNoTime != null) && (expiryDateNoTime != null)) {
            if ((ld.getSmEffectiveDate().before(effectiveDateNoTime)) || (ld.getSmEffectiveDate().after(expiryDateNoTime))) {

                validationMessages.add(ValidationMessages.getString("license.storage.preview.required",
                        sdf.format(effectiveDateNoTime), expiryDateNoTime, getLocation(ld, errorLocation)));

            }
        }

        // The storage-metadata expiry date is required too. When present, it is compared against
        // the license window after clearing its time of day.
        if (ld.getSmExpiryDate() == null) {

            validationMessages.add(ValidationMessages.getString("license.storage.expiry.date.requiredd",
                    getLocation(ld, errorLocation)));

        }

        else {
            Date smExpiryDateNoTime = resetTime(ld.getSmExpiryDate());

            if ((smExpiryDateNoTime.before(effectiveDateNoTime)) || (smExpiryDateNoTime.after(expiryDateNoTime))) {

                validationMessages.add(ValidationMessages.getString("license.storage.effective.date.within",
                        sdf.format(effectiveDateNoTime), expiryDateNoTime, getLocation(ld, errorLocation)));
            }

        }

        // Every details validator passes the same custom-value collection, each with its own
        // ScreenName and location label.
        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.STORAGE_METADATA,
                validationMessages, getLocation(ld, errorLocation), fieldManager, entityManager);
    }

    /**
     * Validates the distribution management fields
     * 
     * @param license
     *            the license (needed in order to get license effective & expiry dates)
     * @param ld
     *            the license details holding the distribution management entries
     * @param validationMessages
     *            the set of errors
     * @param fieldManager
     * @param entityManager
     */
    private void validateDistributionFields(License license, LicenseDetails ld, List<String> validationMessages,
            IFieldManager fieldManager, EntityManager entityManager) {
        String errorLocation = ValidationMessages.getString("license.distrib.errorLocation");
        // Copied into a list so the entries can be addressed by index for the pairwise scan and
        // the 1-based row numbers in date messages.
        List<DistributionManagement> distributionManagementList = new ArrayList<DistributionManagement>(
                ld.getDistributionManagements());
        // Perform uniqueness check
        boolean uniqueViolated = false;
        // Pairwise scan over all entries, comparing each entry only with the ones after it, so
        // each pair is checked once. Two entries clash when delivery method id, media id and
        // metadata format all match.
        for (int x = 0; x < distributionManagementList.size(); x++) {
            DistributionManagement dm1 = distributionManagementList.get(x);

            /**
             * Delivery cost must be greater than or equal to 0.
             */
            validatePositiveValue(dm1.getDeliveryCost(), ValidationMessages.getString("license.distrib.cost"),
                    getLocation(ld, errorLocation), validationMessages);

            // A missing delivery method or media gives a null key, and compareLongs treats two
            // nulls as equal. So two entries that both lack media still match on that part of the
            // key.
            Long methodKey1 = null;
            if (dm1.getDeliveryMethod() != null) {
                methodKey1 = dm1.getDeliveryMethod().getIdDeliveryMethod();
            }
            Long mediaKey1 = null;
            if (dm1.getMedia() != null) {
                mediaKey1 = dm1.getMedia().getIdMedia();
            }
            String formatKey1 = dm1.getMetadataFormat();
            for (int y = x + 1; y < distributionManagementList.size(); y++) {
                DistributionManagement dm2 = distributionManagementList.get(y);
                Long methodKey2 = null;
                if (dm2.getDeliveryMethod() != null) {
                    methodKey2 = dm2.getDeliveryMethod().getIdDeliveryMethod();
                }
                Long mediaKey2 = null;
                if (dm2.getMedia() != null) {
                    mediaKey2 = dm2.getMedia().getIdMedia();
                }
                String formatKey2 = dm2.getMetadataFormat();

                if (compareLongs(methodKey1, methodKey2) && compareLongs(mediaKey1, mediaKey2) && compareStrings(formatKey1, formatKey2)) {
                    uniqueViolated = true;
                    // The first clash ends both loops, so at most one uniqueness message is added,
                    // however many duplicates exist.
                    break;
                }
            }
            if (uniqueViolated) {
                break;
            }
        }
        if (uniqueViolated) {
            validationMessages.add(ValidationMessages.getString("license.distrib.uniqueViolated", getLocation(ld, errorLocation)));
        }

        // The second pass checks each entry's own dates. The row index x is passed along so
        // messages can name the row.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

        for (int x = 0; x < distributionManagementList.size(); x++) {
            // Ensure the delivery date is always before the return date.
            DistributionManagement dm = distributionManagementList.get(x);
            Date deliveryDateNoTime = resetTime(dm.getDeliveryDate());
            Date dueDateNoTime = resetTime(dm.getDueDate());
            Date returnDateNoTime = resetTime(dm.getReturnDate());
            Date effectiveDateNoTime = resetTime(license.getEffectiveDate());
            Date expiryDateNoTime = resetTime(license.getExpiryDate());

            // A return date requires a delivery date strictly earlier than it; delivery and return
            // on the same day adds a message.
            if (returnDateNoTime != null) {
                if (deliveryDateNoTime == null) {

                    validationMessages.add(ValidationMessages.getString("license.distrib.deliveryDate.required",
                            getLocation(ld, errorLocation)));

                } else if (!deliveryDateNoTime.before(returnDateNoTime)) {
                    validationMessages.add(ValidationMessages.getString("license.distrib.deliveryDate.earlier.returnDate",
                            sdf.format(returnDateNoTime), getLocation(ld, errorLocation)));
                }
            }
            // Checked only when both due and delivery dates exist. A message is added when
            // delivery falls on an earlier day than due.
            if (dueDateNoTime != null) {
                if (deliveryDateNoTime != null) {
                    if (deliveryDateNoTime.before(dueDateNoTime)) {
                        validationMessages.add(ValidationMessages.getString("license.distrib.deliveryDate.earlier.dueDate",
                                sdf.format(dueDateNoTime), getLocation(ld, errorLocation)));
                    }
                }
            }

            // Ensure the delivery date is between license effective and expiry
            // date.
            validateDatesWithin(deliveryDateNoTime, ValidationMessages.getString("license.distrib.delivery.date"), effectiveDateNoTime,
                    expiryDateNoTime, x, validationMessages);

            // Each of delivery, due and return is checked separately against the license window. A
            // null date, or a missing license bound, skips that check.
            validateDatesWithin(dueDateNoTime, ValidationMessages.getString("license.distrib.due.date"), effectiveDateNoTime,
                    expiryDateNoTime, x, validationMessages);

            // Ensure the return date is between license effective and expiry
            // date.
            validateDatesWithin(returnDateNoTime, ValidationMessages.getString("icense.distrib.return.date"), effectiveDateNoTime,
                    expiryDateNoTime, x, validationMessages);
        }
        // Distribution custom fields are validated once per details entry, after all its
        // distribution rows.
        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.DISTRIBUTION, validationMessages,
                getLocation(ld, errorLocation), fieldManager, entityManager);
    }

    /**
     * Validates the pricing fields
     * 
     * @param license
     *            the {@link License}
     * @param ld
     *            the {@link LicenseDetails}
     * @param validationMessages
     *            the application validation messages
     * @param fieldManager
     *            the {@link IFieldManager}
     * @param entityManager
     */
    private void validatePricingFields(License license, LicenseDetails ld, List<String> validationMessages,
            IFieldManager fieldManager, EntityManager entityManager) {
        // Label that getLocation decorates. The three "required" messages below pass this raw
        // label instead of the decorated location.
        String errorLocation = ValidationMessages.getString("license.pricing.errorLocation");

        // Percent-style values must be between 0 and 100 inclusive; 100.5 fails, while 0 and 100
        // pass. The value goes through floatValue, so the comparison has float precision.
        if (ld.getPrGuaranteedBuyRate() != null) {
            Float buyrate = new Float(ld.getPrGuaranteedBuyRate().floatValue());
            if ((buyrate < 0) || (buyrate > 100)) {
                validationMessages.add(ValidationMessages.getString("license.detail.pricingTabBuyRate"));
            }
        }
        if (ld.getPrLostBuys() != null) {
            Float lost = new Float(ld.getPrLostBuys().floatValue());
            if ((lost < 0) || (lost > 100)) {
                validationMessages.add(ValidationMessages.getString("license.detail.pricingTabLostBuys"));
            }
        }
        if (ld.getPrRevenueShare() != null) {
            Float revenue = new Float(ld.getPrRevenueShare().floatValue());
            if ((revenue < 0) || (revenue > 100)) {
                validationMessages.add(ValidationMessages.getString("license.detail.pricingTabRevenueShare"));
            }
        }
        // Only checked when present. A null guaranteed-subscriber count is allowed.
        if (ld.getPrGuaranteedSubscribers() != null) {
            validatePositiveInteger(ld.getPrGuaranteedSubscribers(), ValidationMessages.getString("license.pricing.subscribers"),
                    getLocation(ld, errorLocation), validationMessages);
        }
        // Monetary fields go to the inherited validatePositiveValue with a field label and this
        // entry's location.
        validatePositiveValue(ld.getPrInstallmentPlan(), ValidationMessages.getString("license.pricing.installmentPlan"),
                getLocation(ld, errorLocation), validationMessages);

        validatePositiveValue(ld.getPrMinimumLicenseFee(), ValidationMessages.getString("license.pricing.minimumFee"),
                getLocation(ld, errorLocation), validationMessages);

        validatePositiveValue(ld.getPrDeemedRetailPrice(), ValidationMessages.getString("license.pricing.deemed"),
                getLocation(ld, errorLocation), validationMessages);

        validatePositiveValue(ld.getPrActualRetailPrice(), ValidationMessages.getString("license.pricing.actualPrice"),
                getLocation(ld, errorLocation), validationMessages);

        validatePositiveValue(ld.getPrActualLicenseFee(), ValidationMessages.getString("license.pricing.actualFee"),
                getLocation(ld, errorLocation), validationMessages);

        validatePositiveValue(ld.getPrUpfrontPayment(), ValidationMessages.getString("license.pricing.upfrontPayment"),
                getLocation(ld, errorLocation), validationMessages);

        validatePositiveValue(ld.getPrOverage(), ValidationMessages.getString("license.pricing.overageAmounts"),
                getLocation(ld, errorLocation), validationMessages);

        validatePercentage(ld.getPrGuaranteedBuyRate(), ValidationMessages.getString("license.pricing.buyRate"),
                getLocation(ld, errorLocation), validationMessages);

        validatePercentage(ld.getPrLostBuys(), ValidationMessages.getString("license.pricing.lostBuys"),
                getLocation(ld, errorLocation), validationMessages);

        validatePercentage(ld.getPrRevenueShare(), ValidationMessages.getString("license.pricing.revenueShare"),
                getLocation(ld, errorLocation), validationMessages);

        /**
         * Validate that a value is entered when the corresponding option is chosen.
         */

        if ((ld.getPrUpfrontPaymentRequired() != null) && ld.getPrUpfrontPaymentRequired()) {
            // Each flag is a Boolean; null is treated like false. When a flag is true, the
            // matching amount must be present, for example upfront payment required with no
            // upfront payment gives a message.
            if (ld.getPrUpfrontPayment() == null) {
                validationMessages.add(ValidationMessages.getString("license.pricing.paymentRequired", errorLocation));
            }
        }
        if ((ld.getPrOverageRequired() != null) && ld.getPrOverageRequired()) {
            if (ld.getPrOverage() == null) {
                validationMessages.add(ValidationMessages.getString("license.pricing.overageRequired", errorLocation));
            }
        }
        if ((ld.getPrInstallmentPlanRequired() != null) && ld.getPrInstallmentPlanRequired()) {
            if (ld.getPrInstallmentPlan() == null) {
                validationMessages.add(ValidationMessages.getString("license.pricing.planRequired", errorLocation));
            }
        }

        /**
         * Now do common pricing validation.
         */

        Set<RevenuePricing> tieredPricingSet = new HashSet<RevenuePricing>();
        // Rows are split by type so that amounts, date ranges and overlaps are checked within each
        // group only. A tiered row and a revenue-share row with overlapping dates do not clash.
        Set<RevenuePricing> revenueShareSet = new HashSet<RevenuePricing>();

        // Any row whose type is not TP, including a null type, goes to the revenue-share group.
        for (RevenuePricing revenuePricing : ld.getRevenuePricings()) {
            if (RevenuePricingType.TP.equals(revenuePricing.getType())) {
                tieredPricingSet.add(revenuePricing);
            } else {
                revenueShareSet.add(revenuePricing);
            }
        }

        // The group label passed in is inserted into each row message so the user can tell which
        // table the error belongs to.
        validateRows(tieredPricingSet, license, ld, validationMessages, ValidationMessages.getString("license.pricing.tieredPricing"), errorLocation);
        validateRows(revenueShareSet, license, ld, validationMessages, ValidationMessages.getString("license.pricing.tevenueShare"),
                errorLocation);
        // Pricing custom fields are validated after both row groups.
        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.PRICING, validationMessages,
                getLocation(ld, errorLocation), fieldManager, entityManager);
    }

    /**
     * Validates the amounts, date ranges and date range overlaps of a set of revenue pricing rows.
     */
    private void validateRows(Set<RevenuePricing> revenuePricingsSet, License license, LicenseDetails ld, List<String> validationMessages,
                    String revenuePricingType, String errorLocation) {
        // Runs over one group of rows: checks that amounts are non-negative, that a price is
        // present, and that dated rows have ordered dates inside the license window. Only the
        // first pair of overlapping date ranges in the group is reported.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        // Once an overlap has been reported, later rows skip the overlap scan, so a group gets at
        // most one overlap message.
        boolean overlap = false;
        // Rows already handled as rp1. Because rp1 is added before its inner scan, the scan skips
        // rp1 itself and every earlier row, so each unordered pair is compared once.
        Set<RevenuePricing> visitedRows = new HashSet<RevenuePricing>();
        for (RevenuePricing rp1 : revenuePricingsSet) {

            /***********************************************************************
             * "Negative dollar amount not allowed: Threshold"; "Negative dollar amount not allowed: Price"; "Negative
             * dollar amount not allowed: Penalty";
             ***********************************************************************/
            validatePositiveValue(rp1.getThreshold(), ValidationMessages.getString("license.rows.threshold"),
                    getLocation(ld, errorLocation), validationMessages);

            validatePositiveValue(rp1.getPrice(), ValidationMessages.getString("license.rows.price"),
                    getLocation(ld, errorLocation), validationMessages);

            validatePositiveValue(rp1.getPenalty(), ValidationMessages.getString("license.rows.penalty"),
                    getLocation(ld, errorLocation), validationMessages);

            if (rp1.getIdRevenuePricing() != null) {
                // When the row has an id, the id is turned into a BigDecimal and checked as a
                // non-negative value under the threshold label.
                validatePositiveValue(new BigDecimal(rp1.getIdRevenuePricing().longValue()),
                        ValidationMessages.getString("license.rows.threshold"), getLocation(ld, errorLocation), validationMessages);
            }

            visitedRows.add(rp1);

            // A missing amount is reported with the word "price" for tiered rows and "percentage"
            // for any other type.
            if (rp1.getPrice() == null) {
                validationMessages.add(ValidationMessages.getString("license.rows.records.field.isRequired",
                        rp1.getType() == RevenuePricingType.TP ? "price" : "percentage", revenuePricingType,
                        getLocation(ld, errorLocation)));
            }

            // Date checks apply to rows without a threshold, and to revenue-share rows that have
            // both dates. A TP row with a threshold skips them entirely.
            if ((rp1.getThreshold() == null) || (rp1.getType().equals(RevenuePricingType.RS) && (rp1.getFromDt() != null)
                    && (rp1.getToDt() != null))) {

                Date fromDate1 = resetTime(rp1.getFromDt());
                Date toDate1 = resetTime(rp1.getToDt());
                if ((fromDate1 != null) && (toDate1 != null)) {
                    // From must not be later than to; a one-day range, where from equals to,
                    // passes.
                    if (fromDate1.after(toDate1)) {
                        validationMessages.add(ValidationMessages.getString("license.rows.records.date.notAfter",
                                sdf.format(fromDate1), sdf.format(toDate1), revenuePricingType,
                                getLocation(ld, errorLocation)));
                    }

                    /** Date validation **/
                    if ((license.getEffectiveDate() != null) && (license.getExpiryDate() != null) && (rp1.getToDt() != null)
                            && (rp1.getFromDt() != null)) {

                        // The row's range must sit inside the license window: from not before the
                        // license effective date, and to not after the expiry date.
                        if (license.getEffectiveDate().after(rp1.getFromDt())) {
                            validationMessages.add(ValidationMessages.getString("license.rows.records.earlier.effectiveDate",
                                    sdf.format(fromDate1), sdf.format(license.getEffectiveDate())));
                        }

                        if (license.getExpiryDate().before(rp1.getToDt())) {
                            validationMessages.add(ValidationMessages.getString("license.rows.records.earlier.expiryDate",
                                    sdf.format(toDate1), sdf.format(license.getExpiryDate())));
                        }
                    }

                    // check to see if overlaps.
                    if (!overlap) {

                        for (RevenuePricing rp2 : revenuePricingsSet) {
                            // Only rows not yet visited are compared, and rows missing either date
                            // are ignored as partners.
                            if (!visitedRows.contains(rp2)) {
                                Date fromDate2 = resetTime(rp2.getFromDt());
                                Date toDate2 = resetTime(rp2.getToDt());

                                if ((fromDate2 != null) && (toDate2 != null)) {
                                    // A later row overlaps when its start or its end falls within
                                    // the current row's range, boundaries included. For rows
                                    // spanning days 10–20 and 15–25, the second start, day 15,
                                    // lies inside 10–20, so an overlap is reported. Ranges 10–20
                                    // and 21–30 do not overlap.
                                    if (((!fromDate2.before(fromDate1)) && (!fromDate2.after(toDate1)))
                                        || ((!toDate2.before(fromDate1)) && (!toDate2.after(toDate1)))) {
                                        validationMessages.add(ValidationMessages.getString("license.rows.records.daterange.overlap",
                                                revenuePricingType, getLocation(ld, errorLocation)));
                                        overlap = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // Reached when a row without a threshold lacks a from or to date. A
                    // revenue-share row that entered the block through its dates always has both,
                    // so it never lands here.
                    validationMessages.add(ValidationMessages.getString("license.rows.records.daterange.Threshold", revenuePricingType));
                }
            }

        }

    }

    /**
     * Validates Asset Enhancement fields
     * 
     * @param ld
     *            LicenseDetails
     * @param validationMessages
     * @param fieldManager
     * @param entityManager
     */
    private void validateAssetEnhancementFields(LicenseDetails ld, List<String> validationMessages, IFieldManager fieldManager,
            EntityManager entityManager) {
        // Every asset-enhancement flag is passed to validateRequired with the same decorated
        // location. Each missing one adds its own message.
        String errorLocation = ValidationMessages.getString("license.asset.errorLocation");

        validateRequired(ld.getAeAdRemoval(), ValidationMessages.getString("license.asset.allowed.ad.removal"),
                getLocation(ld, errorLocation), validationMessages);

        validateRequired(ld.getAeContentEdit(), ValidationMessages.getString("license.asset.allowed.content.edit"),
                getLocation(ld, errorLocation), validationMessages);

        validateRequired(ld.getAeContentSecurity(), ValidationMessages.getString("license.asset.required.content.security"),
                getLocation(ld, errorLocation), validationMessages);

        validateRequired(ld.getAeFingerprinting(), ValidationMessages.getString("license.asset.required.fingerPrinting"),
                getLocation(ld, errorLocation), validationMessages);

        validateRequired(ld.getAeQualityCheck(), ValidationMessages.getString("license.asset.required.qualityCheck"),
                getLocation(ld, errorLocation), validationMessages);

        validateRequired(ld.getAeTranscoding(), ValidationMessages.getString("license.asset.required.transcoding"),
                getLocation(ld, errorLocation), validationMessages);

        validateRequired(ld.getAeWatermarking(), ValidationMessages.getString("license.asset.required.watermarking"),
                getLocation(ld, errorLocation), validationMessages);

        super.validateCustomFields(ld.getLicenseDetailsCustomLicFieldValues(), ScreenName.ASSET_ENHANCEMENT, validationMessages,
                getLocation(ld, errorLocation), fieldManager, entityManager);
    }

    /**
     * Verifies that the date provided is between the boundaries provided.
     * 
     * @param date
     *            the date to evaluate
     * @param field
     *            the field currently being checked
     * @param d1
     *            lower boundary
     * @param d2
     *            upper boundary
     * @param row
     *            the row index (used for display)
     * @param validationMessages
     *            the application-wide error collection
     */
    private void validateDatesWithin(Date date, String field, Date d1, Date d2, int row, List<String> validationMessages) {
        // Any null among the date and the two bounds skips the check. Both bounds are inclusive,
        // because compareTo is 0 on a boundary.
        if ((date != null) && (d1 != null) && (d2 != null)) {
            if ((date.compareTo(d1) < 0) || (date.compareTo(d2) > 0)) {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                String d1Text = sdf.format(d1);
                String d2Text = sdf.format(d2);
                // The row number is shown 1-based, so list index 0 appears as row 1.
                validationMessages.add(ValidationMessages.getString("license.dates.within", Integer.valueOf(row + 1), field, d1Text, d2Text));
            }
        }
    }

    /**
     * Returns the Date without the time details( reset time)
     * 
     * @param date
     *            Date
     * @return Date without the time details (time = zero)
     */
    private Date resetTime(Date date) {
        // A null input yields null, which is why callers null-check every result before comparing.
        Date resetDate = null;
        if (date != null) {
            // Clear the time from the dates.
            Calendar cal = Calendar.getInstance();
            // Uses the default time zone of Calendar.getInstance(), so a value at 14:30 becomes
            // 00:00 of that same local day. Two values on the same day then compare equal.
            cal.setTime(date);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            resetDate = cal.getTime();
        }
        return resetDate;
    }

    /**
     * Builds the location text shown in messages, for example "<label> (<delivery
     * location>,<platform description>,<device name>)". A device is appended only when a platform
     * is present. Without a delivery location, the text falls back to the label plus a default
     * location in parentheses.
     */
    private String getLocation(LicenseDetails ld, String errorLocation) {
        String location = errorLocation + " ";

        if (ld.getDeliveryLocation() != null) {
            location += "(" + ld.getDeliveryLocation();
            if (ld.getPlatform() != null) {
                location += "," + ld.getPlatform().getDescription();
                if (ld.getDevice() != null) {
                    location += "," + ld.getDevice().getDeviceName();
                }
            }
            location += ")";
        } else {
            location += "(" + ValidationMessages.getString("license.location.default") + ")";
        }

        return location;

    }

    /**
     * Null-safe equality: both null gives true through ==. Equal values held in distinct Long
     * objects are caught by equals(), so 5 and 5 give true, and null against 5 gives false.
     */
    private boolean compareLongs(Long value1, Long value2) {
        boolean isEqual = value1 == value2;
        if (!isEqual) {
            if ((value1 != null) && value1.equals(value2)) {
                isEqual = true;
            } else if ((value2 != null) && value2.equals(value1)) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    /**
     * Same approach for strings: two nulls count as equal, and one null against a non-null value
     * gives false.
     */
    private boolean compareStrings(String value1, String value2) {
        boolean isEqual = value1 == value2;
        if (!isEqual) {
            if ((value1 != null) && value1.equals(value2)) {
                isEqual = true;
            }
        }
        return isEqual;
    }

}
