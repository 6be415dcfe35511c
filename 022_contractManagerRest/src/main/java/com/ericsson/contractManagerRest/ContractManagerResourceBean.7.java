package com.ericsson.contractManagerRest;
import com.ericsson.ejb.Currency;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.FieldDropdown;
import com.ericsson.ejb.Frequency;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.ejb.RevenuePricing;
import com.ericsson.ejb.SmAssets;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.RevenuePricingType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.IFieldDropdownManager;
import com.ericsson.service.IFrequencyManager;
import com.sysavio.neptune.util.InjectionUtil;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.log4j.Logger;

public class ContractManagerResourceBean implements ContractManagerResource {
    private static final Logger log = Logger.getLogger(ContractManagerResourceBean.class.getName());

    /**
     * This value is passed to convertDocument and convertContact along with each converted
     * document or contact. Only LICENSE and DEAL are used in this class.
     */
    private enum Type {
        COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD
    }

    /**
     * Builds a License transfer object with its details, pricing, distribution and asset
     * references. When a response is given, the license's documents are also added to it as
     * separate resources.
     */
    private License convertLicense(ResourceList response, com.ericsson.ejb.License fullLicense) throws DatatypeConfigurationException {
        License license = new License();
        license.setActive(fullLicense.getActive());
        license.setContentProvider(fullLicense.getContentProvider());

        // This one calendar is reused for every date in the method. Each XMLGregorianCalendar is
        // built right after its setTime, before the next setTime overwrites the calendar.
        // Calendar.setTime throws NullPointerException on a null Date, so creation, effective and
        // expiry dates must be present.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(fullLicense.getCreationDate());
        XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        license.setCreationDate(xmlCalendar);
        calendar.setTime(fullLicense.getEffectiveDate());
        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        license.setEffectiveDate(xmlCalendar);
        calendar.setTime(fullLicense.getExpiryDate());
        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        license.setExpiryDate(xmlCalendar);
        // References use the form "<kind>/<id>", so deal 7 becomes "deal/7".
        license.setDealId(new StringBuilder("deal/").append(fullLicense.getDeal().getIdDeal()).toString());

        license.setExternalId(fullLicense.getExternalId());
        license.setId(new StringBuilder("license/").append(fullLicense.getIdLicense()).toString());
        license.setName(fullLicense.getName());

        license.setType(fullLicense.getLicenseType().getType());
        license.setNotes(fullLicense.getNotes());
        for (LicenseDocuments fullDocument : fullLicense.getLicenseDocuments()) {

            // With a null response, the documents are not emitted as separate resources, but their
            // ids are still listed on the license.
            if (response != null) {
                response.getResource().add(convertDocument(fullDocument, Type.LICENSE));
            }

            // Document ids use the form "document/<id>", for example "document/15".
            license.getDocumentId().add(new StringBuilder("document/").append(fullDocument.getIdDocument().toString()).toString());
        }

        // License-level custom values are passed through without filtering by screen, unlike the
        // per-detail values below.
        List<CustomLicFieldValue> lcustomLicFieldValue = new ArrayList<com.ericsson.ejb.CustomLicFieldValue>();
        lcustomLicFieldValue.addAll(fullLicense.getLicenseCustomLicFieldValues());
        license.getCustomFieldValue().addAll(convertCustomFieldValues(lcustomLicFieldValue));
        for (LicenseDetails ld : fullLicense.getLicenseDetails()) {
            LicenseDetail licenseDetail = new LicenseDetail();
            if (ld.getDevice() != null) {
                licenseDetail.setDevice(ld.getDevice().getDeviceName());
            } else {
                licenseDetail.setDevice(null);
            }

            if (ld.getPlatform() != null) {
                licenseDetail.setPlatform(ld.getPlatform().getDescription());
            } else {
                licenseDetail.setPlatform(null);
            }

            if (ld.getDeliveryLocation() != null) {
                licenseDetail.setSite(ld.getDeliveryLocation());
            } else {
                licenseDetail.setSite(null);
            }

            AssetEnhancement assetEnhancement = new AssetEnhancement();
            assetEnhancement.setAdRemovalAllowed(ld.getAeAdRemoval());
            assetEnhancement.setContentEditAllowed(ld.getAeContentEdit());
            assetEnhancement.setContentSecurityRequired(ld.getAeContentSecurity());
            assetEnhancement.setFingerprintingRequired(ld.getAeFingerprinting());
            assetEnhancement.setQualityCheckRequired(ld.getAeQualityCheck());
            assetEnhancement.setTranscodingRequired(ld.getAeTranscoding());
            assetEnhancement.setWatermarkingRequired(ld.getAeWatermarking());

            lcustomLicFieldValue = new ArrayList<com.ericsson.ejb.CustomLicFieldValue>();
            for (CustomLicFieldValue fullcustomLicFieldValue : ld.getLicenseDetailsCustomLicFieldValues()) {
                // Only values that point back to this same detail and sit on the ASSET_ENHANCEMENT
                // screen are kept. Ids are compared as long values because comparing the boxed ids
                // with == would test object identity.
                if (fullcustomLicFieldValue.getLicenseDetails().getIdLicensedetails().longValue() == ld.getIdLicensedetails().longValue() &&
                        fullcustomLicFieldValue.getField().getScreenName().equals(ScreenName.ASSET_ENHANCEMENT)) {
                    lcustomLicFieldValue.add(fullcustomLicFieldValue);
                }
            }

            assetEnhancement.getCustomFieldValue().addAll(convertCustomFieldValues(lcustomLicFieldValue));
            licenseDetail.setAssetEnhancement(assetEnhancement);

            StorageMetadata storageMetadata = new StorageMetadata();
            // Date.equals compares exact milliseconds. A storage date that differs from the
            // license date by even one millisecond counts as not inherited.
            if (fullLicense.getEffectiveDate().equals(ld.getSmEffectiveDate())) {
                storageMetadata.setStartDateInheritedFromLicense(true);
            } else {
                storageMetadata.setStartDateInheritedFromLicense(false);
            }
            if (fullLicense.getExpiryDate().equals(ld.getSmExpiryDate())) {
                storageMetadata.setEndDateInheritedFromLicense(true);
            } else {
                storageMetadata.setEndDateInheritedFromLicense(false);
            }

            for (Language lang : ld.getLanguages()) {
                storageMetadata.getLanguage().add(lang.getLanguage());
            }

            // The storage effective and expiry dates must be non-null here, for the same setTime
            // reason.
            calendar.setTime(ld.getSmEffectiveDate());
            xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
            storageMetadata.setStartDate(xmlCalendar);

            calendar.setTime(ld.getSmExpiryDate());
            xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
            storageMetadata.setEndDate(xmlCalendar);

            storageMetadata.setPostArtRequired(ld.getSmPosterArtRequired());
            storageMetadata.setPreviewRequired(ld.getSmPreviewRequired());

            // A fresh list is needed here. Otherwise the asset-enhancement values gathered above
            // would leak into storage metadata.
            lcustomLicFieldValue = new ArrayList<com.ericsson.ejb.CustomLicFieldValue>();
            for (CustomLicFieldValue fullcustomLicFieldValue : ld.getLicenseDetailsCustomLicFieldValues()) {
                if (fullcustomLicFieldValue.getLicenseDetails().getIdLicensedetails().longValue() == ld.getIdLicensedetails().longValue() &&
                        fullcustomLicFieldValue.getField().getScreenName().equals(ScreenName.STORAGE_METADATA)) {
                    lcustomLicFieldValue.add(fullcustomLicFieldValue);
                }
            }

            storageMetadata.getCustomFieldValue().addAll(convertCustomFieldValues(lcustomLicFieldValue));

            licenseDetail.setStorageMetadata(storageMetadata);

            PricingManagement pricingManagement = new PricingManagement();

            if (ld.getPrActualLicenseFee() != null) {
                // Decimal amounts are converted through their string form into Float, so precision
                // is capped at about seven digits. For example, 12345.678901 becomes roughly
                // 12345.679.
                pricingManagement.setActualLicenseFee(new Float(ld.getPrActualLicenseFee().toString()));
            } else {
                pricingManagement.setActualLicenseFee(null);
            }

            if (ld.getPrActualRetailPrice() != null) {
                pricingManagement.setActualRetailPrice(new Float(ld.getPrActualRetailPrice().toString()));
            } else {
                pricingManagement.setActualRetailPrice(null);
            }

            // The base revenue share is left at the object's default when the source is null, with
            // no explicit null set.
            if (ld.getPrRevenueShare() != null) {
                pricingManagement.setBaseRevenueShare(new Float(ld.getPrRevenueShare().toString()));
            }
            if (ld.getPrGuaranteedBuyRate() != null) {
                pricingManagement.setBuyRate(new Float(ld.getPrGuaranteedBuyRate().toString()));
            } else {
                pricingManagement.setBuyRate(null);
            }
            if (ld.getPrDeemedRetailPrice() != null) {
                pricingManagement.setDeemedRetailPrice(new Float(ld.getPrDeemedRetailPrice().toString()));
            } else {
                pricingManagement.setDeemedRetailPrice(null);
            }
            if (ld.getPrGuaranteedSubscribers() != null) {
                // The subscriber count goes through its string form, so that string must be an
                // integer. A value like "10.5" would make BigInteger throw.
                pricingManagement.setGuaranteedSubscribers(new BigInteger(ld.getPrGuaranteedSubscribers().toString()));
            } else {
                pricingManagement.setGuaranteedSubscribers(null);
            }

            // The required flag is unboxed directly, so it must be non-null. When it is true, the
            // installment amount must also be non-null.
            if (ld.getPrInstallmentPlanRequired()) {
                pricingManagement.setInstallmentPlan(new Float(ld.getPrInstallmentPlan().toString()));
            }

            if (ld.getPrLostBuys() != null) {
                pricingManagement.setLostBuys(new Float(ld.getPrLostBuys().toString()));
            } else {
                pricingManagement.setLostBuys(null);
            }

            if (ld.getPrMinimumLicenseFee() != null) {
                pricingManagement.setMinimumLicenseFee(new Float(ld.getPrMinimumLicenseFee().toString()));
            } else {
                pricingManagement.setMinimumLicenseFee(null);
            }

            // This has the same rule as the installment plan: the flag must be non-null, and the
            // overage amount must be present when the flag is true.
            if (ld.getPrOverageRequired()) {
                pricingManagement.setOverageAmounts(new Float(ld.getPrOverage().toString()));
            }

            if (ld.getCurrency() != null) {
                pricingManagement.setPaymentCurrency(ld.getCurrency().getName());
            } else {
                pricingManagement.setPaymentCurrency(null);
            }

            // A null upfront-payment flag is treated the same as false.
            if (ld.getPrUpfrontPaymentRequired() != null && ld.getPrUpfrontPaymentRequired()) {
                if (ld.getPrUpfrontPayment() != null) {
                    pricingManagement.setUpfrontPayment(new Float(ld.getPrUpfrontPayment().toString()));
                } else {
                    pricingManagement.setUpfrontPayment(null);
                }
            } else {
                pricingManagement.setUpfrontPayment(null);
            }
            // Only RS entries become revenue shares, and every other type becomes tiered pricing.
            // Revenue shares always need a currency, a price and both dates.
            for (RevenuePricing pricing : ld.getRevenuePricings()) {
                if (pricing.getType().equals(RevenuePricingType.RS)) {
                    RevenueShare revenueShare = new RevenueShare();
                    revenueShare.setCurrency(pricing.getCurrency().getName());
                    calendar.setTime(pricing.getFromDt());
                    xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                    revenueShare.setFrom(xmlCalendar);
                    calendar.setTime(pricing.getToDt());
                    xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                    revenueShare.setTo(xmlCalendar);
                    if (pricing.getThreshold() != null) {
                        revenueShare.setThreshold(pricing.getThreshold().floatValue());
                    }

                    if (pricing.getPenalty() != null) {
                        revenueShare.setPenalty(pricing.getPenalty().floatValue());
                    }

                    // The stored price is the share percentage for RS entries.
                    revenueShare.setPercentage(pricing.getPrice().floatValue());

                    pricingManagement.getRevenueShare().add(revenueShare);
                } else {
                    TieredPricing tieredPricing = new TieredPricing();
                    tieredPricing.setCurrency(pricing.getCurrency().getName());
                    tieredPricing.setPrice(pricing.getPrice().floatValue());
                    if (pricing.getPenalty() != null) {
                        tieredPricing.setPenalty(pricing.getPenalty().floatValue());
                    }
                    // A threshold takes precedence: a tiered entry with a threshold is typed
                    // "Threshold" and its dates are ignored. Without a threshold it is typed
                    // "Date", and both dates must then be non-null.
                    if (pricing.getThreshold() != null) {
                        tieredPricing.setThreshold(pricing.getThreshold().floatValue());
                        tieredPricing.setType("Threshold");
                    } else {
                        calendar.setTime(pricing.getFromDt());
                        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                        tieredPricing.setFrom(xmlCalendar);
                        calendar.setTime(pricing.getToDt());
                        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                        tieredPricing.setTo(xmlCalendar);
                        tieredPricing.setType("Date");
                    }

                    pricingManagement.getTieredPricing().add(tieredPricing);
                }
            }

            licenseDetail.setPricingManagement(pricingManagement);

            for (com.ericsson.ejb.DistributionManagement ds : ld.getDistributionManagements()) {
                DistributionManagement distributionManagement = new DistributionManagement();
                if (ds.getDeliveryCost() != null) {
                    distributionManagement.setCost(new Float(ds.getDeliveryCost().toString()));
                }
                // Distribution dates are optional, so each one is null-checked before the shared
                // calendar is used.
                if (ds.getDeliveryDate() != null) {
                    calendar.setTime(ds.getDeliveryDate());
                    xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                    distributionManagement.setDeliveryDate(xmlCalendar);
                } else {
                    distributionManagement.setDeliveryDate(null);
                }
                if (ds.getDeliveryMethod() != null) {
                    distributionManagement.setDeliveryMethod(ds.getDeliveryMethod().getDeliveryMethod());
                } else {
                    distributionManagement.setDeliveryMethod(null);
                }
                if (ds.getDueDate() != null) {
                    calendar.setTime(ds.getDueDate());
                    xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                    distributionManagement.setDueDate(xmlCalendar);
                } else {
                    distributionManagement.setDueDate(null);
                }
                if (ds.getMedia() != null) {
                    distributionManagement.setMediaType(ds.getMedia().getMediaType());
                } else {
                    distributionManagement.setMediaType(null);
                }
                distributionManagement.setMetaFormat(ds.getMetadataFormat());
                if (ds.getOwnership() != null) {
                    distributionManagement.setOwnership(ds.getOwnership().getOwnership());
                } else {
                    distributionManagement.setOwnership(null);
                }
                if (ds.getReturnDate() != null) {
                    calendar.setTime(ds.getReturnDate());
                    xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
                    distributionManagement.setReturnDate(xmlCalendar);
                } else {
                    distributionManagement.setReturnDate(null);
                }
                // Distribution custom values are gathered only when this entry belongs to the
                // current detail. Every distribution entry under one detail gets the same
                // DISTRIBUTION values, because the filter looks at the detail's values and not at
                // the entry's own.
                if (ds.getLicenseDetails().getIdLicensedetails().longValue() == ld.getIdLicensedetails().longValue()) {
                    lcustomLicFieldValue = new ArrayList<com.ericsson.ejb.CustomLicFieldValue>();
                    for (CustomLicFieldValue fullcustomLicFieldValue : ld.getLicenseDetailsCustomLicFieldValues()) {
                        if (fullcustomLicFieldValue.getLicenseDetails().getIdLicensedetails().longValue() == ld.getIdLicensedetails().longValue() &&
                                fullcustomLicFieldValue.getField().getScreenName().equals(ScreenName.DISTRIBUTION)) {

                            lcustomLicFieldValue.add(fullcustomLicFieldValue);
                        }
                    }
                }
                distributionManagement.getCustomFieldValue().addAll(convertCustomFieldValues(lcustomLicFieldValue));

                licenseDetail.getDistributionManagement().add(distributionManagement);
            }
            license.getLicenseDetail().add(licenseDetail);
        }

        // Each asset id is written as "<content provider>/<asset id>". A null provider becomes a
        // single space, so asset 42 turns into " /42", while provider "cp1" gives "cp1/42".
        if (fullLicense.getSmAssets() != null && !fullLicense.getSmAssets().isEmpty()) {
            for (SmAssets smAsset : fullLicense.getSmAssets()) {
                String cp = String.valueOf(fullLicense.getContentProvider() == null ? " " : fullLicense.getContentProvider());
                String AssetId = new StringBuilder(cp).append("/").append(smAsset.getId().getIdAsset()).toString();
                license.getAssetId().add(AssetId);
            }
        }

        return license;
    }

    /**
     * Turns stored custom field values into transfer objects, one output per input and in the same
     * order. Dropdown-backed values are resolved to their display text.
     */
    private List<CustomFieldValue> convertCustomFieldValues(List<CustomLicFieldValue> lcustomLicFieldValue) {
        List<CustomFieldValue> customfieldValues = new ArrayList<CustomFieldValue>();

        try {
            // The three managers are looked up on every call, even when the list is empty.
            IFieldDropdownManager cmDropDownFieldManager =
                (IFieldDropdownManager)InjectionUtil.injectInstance("cms/FieldDropdownManager/local",
                                                                    IFieldDropdownManager.class);

            IFrequencyManager cmFrequencyManager =
                (IFrequencyManager)InjectionUtil.injectInstance("cms/FrequencyManager/local",
                                                                IFrequencyManager.class);

            ICurrencyManager cmCurrencyManager =
                (ICurrencyManager)InjectionUtil.injectInstance("cms/CurrencyManager/local",
                                                               ICurrencyManager.class);

            for (CustomLicFieldValue fullCustomFieldvalue : lcustomLicFieldValue) {
                CustomFieldValue customFieldvalue = new CustomFieldValue();
                // The field id is read before the null check below, so every value must have a
                // field.
                customFieldvalue.setCustomFieldId(new StringBuilder("customField/").append(fullCustomFieldvalue.getField().getIdField()).toString());
                // Dropdown fields store the chosen option's id as text, so the value is parsed as
                // a Long and resolved to its display form. Text that is not a number throws
                // NumberFormatException, which the catch below logs. If the lookup finds nothing,
                // or the type matches none of the branches, the value stays unset. An empty or
                // whitespace value, or a field that is not a dropdown, is copied through as it is.
                if ((fullCustomFieldvalue.getValue() != null) && !fullCustomFieldvalue.getValue().trim().isEmpty() &&
                    (fullCustomFieldvalue.getField() != null) && fullCustomFieldvalue.getField().getDropdown()) {
                    if (FieldType.Text.equals(fullCustomFieldvalue.getField().getType())) {

                        FieldDropdown dropDown = cmDropDownFieldManager.findById(new Long(fullCustomFieldvalue.getValue()));
                        if (dropDown != null) {
                            customFieldvalue.setValue(dropDown.getValue());
                        }

                    } else if (FieldType.Alphanumeric.equals(fullCustomFieldvalue.getField().getType())) {

                        FieldDropdown dropDown = cmDropDownFieldManager.findById(new Long(fullCustomFieldvalue.getValue()));
                        if (dropDown != null) {
                            customFieldvalue.setValue(dropDown.getValue());
                        }

                    } else if (FieldType.Frequency.equals(fullCustomFieldvalue.getField().getType())) {
                        Frequency freq = cmFrequencyManager.findById(new Long(fullCustomFieldvalue.getValue()));
                        if (freq != null) {
                            customFieldvalue.setValue(freq.getDescription());
                        }

                    } else if (FieldType.Currency.equals(fullCustomFieldvalue.getField().getType())) {

                        Currency cur = cmCurrencyManager.findById(new Long(fullCustomFieldvalue.getValue()));
                        if (cur != null) {
                            customFieldvalue.setValue(cur.getNameAndSymbol());
                        }

                    }
                } else {
                    customFieldvalue.setValue(fullCustomFieldvalue.getValue());
                }
                customfieldValues.add(customFieldvalue);
            }

            return customfieldValues;
        } catch (RuntimeException e) {
            log.error("Can not covert Custom Field value.", e);
            throw e;
        }
    }

    /**
     * Builds a Deal transfer object from the entity. When a response is given, the deal's
     * documents and contacts are also added to it as separate resources.
     */
    private Deal convertDeal(ResourceList response, com.ericsson.ejb.Deal fullDeal) throws DatatypeConfigurationException {
        Deal cp = new Deal();

        cp.setContractId(new StringBuilder("contract/").append(fullDeal.getContract().getIdContract()).toString());

        GregorianCalendar calendar = new GregorianCalendar();
        // The same reuse rule as in convertLicense applies: the three deal dates must be non-null,
        // and each is converted before the calendar is reset.
        calendar.setTime(fullDeal.getCreationDate());
        XMLGregorianCalendar xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        cp.setCreationDate(xmlCalendar);
        calendar.setTime(fullDeal.getEffectiveDate());
        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        cp.setEffectiveDate(xmlCalendar);
        calendar.setTime(fullDeal.getExpiryDate());
        xmlCalendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        cp.setExpiryDate(xmlCalendar);
        cp.setId(new StringBuilder("deal/").append(fullDeal.getIdDeal()).toString());
        if (fullDeal.getLicenseExpiryReminder() != null) {
            // The reminder goes through its string form into BigInteger, so that string must be an
            // integer. When the reminder is null, it is left unset.
            cp.setExpiryReminder(new BigInteger(fullDeal.getLicenseExpiryReminder().toString()));
        }

        cp.setName(fullDeal.getName());
        cp.setType(fullDeal.getDealType().getType());
        cp.setExternalId(fullDeal.getExternalId());

        for (DealDocuments fullDocument : fullDeal.getDealDocuments()) {

            if (response != null) {
                response.getResource().add(convertDocument(fullDocument, Type.DEAL));
            }

            cp.getDocumentId().add(new StringBuilder("document/").append(fullDocument.getIdDocument().toString()).toString());
        }

        for (DealContacts fullContact : fullDeal.getDealContacts()) {

            if (response != null) {
                response.getResource().add(convertContact(fullContact, Type.DEAL));
            }

            cp.getContactId().add(new StringBuilder("contact/").append(fullContact.getIdContact()).toString());
        }

        List<CustomLicFieldValue> lcustomLicFieldValue = new ArrayList<com.ericsson.ejb.CustomLicFieldValue>();
        lcustomLicFieldValue.addAll(fullDeal.getDealCustomLicFieldValues());
        cp.getCustomFieldValue().addAll(convertCustomFieldValues(lcustomLicFieldValue));

        return cp;
    }
}
