package com.ericsson.contractManagerRest;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.ejb.Currency;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.DeliveryMethod;
import com.ericsson.ejb.Device;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.Media;
import com.ericsson.ejb.Ownership;
import com.ericsson.ejb.Platform;
import com.ericsson.ejb.RevenuePricing;
import com.ericsson.enumeration.RevenuePricingType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.ICustomLicFieldValueManager;
import com.ericsson.service.IDeliveryMethodManager;
import com.ericsson.service.IDeviceManager;
import com.ericsson.service.ILanguageManager;
import com.ericsson.service.IMediaManager;
import com.ericsson.service.IOwnershipManager;
import com.ericsson.service.IPlatformManager;
import com.sysavio.neptune.util.InjectionUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import javax.naming.NamingException;
import org.springframework.transaction.annotation.Transactional;

public class ContractManagerResourceBean implements ContractManagerResource {

    /**
     * Tells updateCustomField which owner entity it was handed and which custom-value collection
     * to attach to.
     */
    private enum Type {

        COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD;
    }

    /**
     * Copies one REST license detail onto the LicenseDetails entity and returns that same
     * instance. Each optional section is applied only when present. Names that cannot be found are
     * mostly created and persisted on the spot. The exceptions are delivery method, media and
     * ownership, which throw ContractManagerValidationException unless their create flag is set.
     */
    private LicenseDetails updateLicenseDetail(com.ericsson.ejb.License fullLicense, LicenseDetail detail, LicenseDetails details) throws NamingException, ContractManagerValidationException {
        // The managers are looked up by JNDI name on every call.
        IDeliveryMethodManager cmDeliveryMethodManager = (IDeliveryMethodManager) InjectionUtil.injectInstance("cms/DeliveryMethodManager/local", IDeliveryMethodManager.class);
        IMediaManager cmMediaManager = (IMediaManager) InjectionUtil.injectInstance("cms/MediaManager/local", IMediaManager.class);
        IOwnershipManager cmOwnershipManager = (IOwnershipManager) InjectionUtil.injectInstance("cms/OwnershipManager/local", IOwnershipManager.class);
        ILanguageManager cmLanguageManager = (ILanguageManager) InjectionUtil.injectInstance("cms/LanguageManager/local", ILanguageManager.class);
        ICurrencyManager cmCurrencyManager = (ICurrencyManager) InjectionUtil.injectInstance("cms/CurrencyManager/local", ICurrencyManager.class);
        IDeviceManager cmDeviceManager = (IDeviceManager) InjectionUtil.injectInstance("cms/DeviceManager/local", IDeviceManager.class);
        IPlatformManager cmPlatformManager = (IPlatformManager) InjectionUtil.injectInstance("cms/PlatformManager/local", IPlatformManager.class);

        ISiteManager siteManager = (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        if (detail.getAssetEnhancement() != null) {
            details.setAeAdRemoval(detail.getAssetEnhancement().isAdRemovalAllowed());
            details.setAeContentEdit(detail.getAssetEnhancement().isContentEditAllowed());
            details.setAeContentSecurity(detail.getAssetEnhancement().isContentSecurityRequired());
            details.setAeFingerprinting(detail.getAssetEnhancement().isFingerprintingRequired());
            details.setAeQualityCheck(detail.getAssetEnhancement().isQualityCheckRequired());
            details.setAeTranscoding(detail.getAssetEnhancement().isTranscodingRequired());
            details.setAeWatermarking(detail.getAssetEnhancement().isWatermarkingRequired());
        }
        if (detail.getPricingManagement() != null) {

            // A currency found by name is reused. An unknown non-null name creates a currency
            // whose name and symbol are both that string, for example "EUR" and "EUR". A null name
            // leaves the currency unset.
            Currency currency = cmCurrencyManager.findByName(detail.getPricingManagement().getPaymentCurrency());
            if (currency != null) {
                details.setCurrency(currency);
            } else if (detail.getPricingManagement().getPaymentCurrency() != null) {
                currency = new Currency();
                currency.setName(detail.getPricingManagement().getPaymentCurrency());
                currency.setSymbol(detail.getPricingManagement().getPaymentCurrency());
                cmCurrencyManager.persist(currency);
                details.setCurrency(currency);
            }
            if (detail.getPricingManagement().getActualLicenseFee() != null) {
                // Going through toString keeps the decimal digits as printed. A value that prints
                // as 0.1 becomes exactly 0.1, not its binary expansion.
                details.setPrActualLicenseFee(new BigDecimal(detail.getPricingManagement().getActualLicenseFee().toString()));
            }
            if (detail.getPricingManagement().getActualRetailPrice() != null) {
                details.setPrActualRetailPrice(new BigDecimal(detail.getPricingManagement().getActualRetailPrice().toString()));
            }
            if (detail.getPricingManagement().getDeemedRetailPrice() != null) {
                details.setPrDeemedRetailPrice(new BigDecimal(detail.getPricingManagement().getDeemedRetailPrice().toString()));
            }
            if (detail.getPricingManagement().getBuyRate() != null) {
                details.setPrGuaranteedBuyRate(new BigDecimal(detail.getPricingManagement().getBuyRate().toString()));
            }
            if (detail.getPricingManagement().getGuaranteedSubscribers() != null) {
                details.setPrGuaranteedSubscribers(new Long(detail.getPricingManagement().getGuaranteedSubscribers().toString()));
            }
            // The required flags for upfront payment, installment plan and overage depend only on
            // whether an amount is present. An absent amount sets the flag to false and leaves any
            // earlier amount on details as it was.
            if (detail.getPricingManagement().getUpfrontPayment() != null) {
                details.setPrUpfrontPaymentRequired(true);
                details.setPrUpfrontPayment(new BigDecimal(detail.getPricingManagement().getUpfrontPayment().toString()));
            } else {
                details.setPrUpfrontPaymentRequired(false);
            }
            if (detail.getPricingManagement().getInstallmentPlan() != null) {
                details.setPrInstallmentPlan(new BigDecimal(detail.getPricingManagement().getInstallmentPlan().toString()));
                details.setPrInstallmentPlanRequired(true);
            } else {
                details.setPrInstallmentPlanRequired(false);
            }
            if (detail.getPricingManagement().getLostBuys() != null) {
                details.setPrLostBuys(new BigDecimal(detail.getPricingManagement().getLostBuys().toString()));
            }
            if (detail.getPricingManagement().getMinimumLicenseFee() != null) {
                details.setPrMinimumLicenseFee(new BigDecimal(detail.getPricingManagement().getMinimumLicenseFee().toString()));
            }
            if (detail.getPricingManagement().getOverageAmounts() != null) {
                details.setPrOverage(new BigDecimal(detail.getPricingManagement().getOverageAmounts().toString()));
                details.setPrOverageRequired(true);
            } else {
                details.setPrOverageRequired(false);
            }
            if (detail.getPricingManagement().getBaseRevenueShare() != null) {
                details.setPrRevenueShare(new BigDecimal(detail.getPricingManagement().getBaseRevenueShare().toString()));
            }
            // A null or empty list sets the flag to false. Each entry is appended to
            // details.getRevenuePricings() as type RS. Nothing here removes entries already there,
            // so tiered pricing below lands in the same collection with type TP.
            if (detail.getPricingManagement().getRevenueShare() != null && detail.getPricingManagement().getRevenueShare().size() > 0) {
                details.setPrRevenueShareRequired(true);
                for (RevenueShare revenue : detail.getPricingManagement().getRevenueShare()) {
                    RevenuePricing revenuePricing = new RevenuePricing();
                    currency = cmCurrencyManager.findByName(revenue.getCurrency());
                    if (currency == null) {
                        currency = new Currency();
                        currency.setName(detail.getPricingManagement().getPaymentCurrency());
                        currency.setSymbol(detail.getPricingManagement().getPaymentCurrency());
                        cmCurrencyManager.persist(currency);
                        revenuePricing.setCurrency(currency);
                    } else {
                        revenuePricing.setCurrency(currency);
                    }
                    revenuePricing.setFromDt(getDateTime(revenue.getFrom()));
                    revenuePricing.setLicenseDetails(details);
                    if (revenue.getPenalty() != null) {
                        revenuePricing.setPenalty(new BigDecimal(revenue.getPenalty().toString()));
                    }
                    if (revenue.getThreshold() != null) {
                        revenuePricing.setThreshold(new BigDecimal(revenue.getThreshold().toString()));
                    }
                    // The percentage must be non-null, because toString is called on it without a
                    // check.
                    revenuePricing.setPrice(new BigDecimal(revenue.getPercentage().toString()));
                    revenuePricing.setToDt(getDateTime(revenue.getTo()));
                    revenuePricing.setType(RevenuePricingType.RS);
                    details.getRevenuePricings().add(revenuePricing);
                }
            } else {
                details.setPrRevenueShareRequired(false);
            }
            if (detail.getPricingManagement().getTieredPricing() != null && detail.getPricingManagement().getTieredPricing().size() > 0) {
                details.setPrTieredPricingRequired(true);
                for (TieredPricing tieredPricing : detail.getPricingManagement().getTieredPricing()) {
                    RevenuePricing pricing = new RevenuePricing();
                    currency = cmCurrencyManager.findByName(tieredPricing.getCurrency());
                    if (currency == null) {
                        currency = new Currency();
                        currency.setName(detail.getPricingManagement().getPaymentCurrency());
                        currency.setSymbol(detail.getPricingManagement().getPaymentCurrency());
                        cmCurrencyManager.persist(currency);
                        pricing.setCurrency(currency);
                    } else {
                        pricing.setCurrency(currency);
                    }
                    // Only the exact type "Threshold" takes the threshold, which must then be
                    // non-null. Any other value, including null, uses the from and to dates
                    // instead.
                    if ("Threshold".equals(tieredPricing.getType())) {
                        pricing.setThreshold(new BigDecimal(tieredPricing.getThreshold().floatValue()));
                    } else {
                        pricing.setFromDt(getDateTime(tieredPricing.getFrom()));
                        pricing.setToDt(getDateTime(tieredPricing.getTo()));
                    }
                    if (tieredPricing.getPenalty() != null) {
                        pricing.setPenalty(new BigDecimal(tieredPricing.getPenalty().toString()));
                    }
                    if (tieredPricing.getPrice() != null) {
                        pricing.setPrice(new BigDecimal(tieredPricing.getPrice().toString()));
                    }
                    pricing.setLicenseDetails(details);
                    pricing.setType(RevenuePricingType.TP);
                    details.getRevenuePricings().add(pricing);

                }
            } else {
                details.setPrTieredPricingRequired(false);
            }
        }

        // Platform is looked up only when the site resolves, and device only when the platform
        // resolves. Both are always assigned, so a site or platform that cannot be found leaves
        // null platform and device on details.
        Site site = siteManager.getSiteByName(detail.getSite());
        if (site != null) {
            details.setDeliveryLocation(site.getName());
            details.setDeliveryLocationId(site.getId().longValue());
        }
        Platform platform = null;
        if (site != null) {
            platform = cmPlatformManager.findByName(detail.getPlatform());
        }

        Device device = null;
        if (platform != null) {
            device = cmDeviceManager.findByNameAndPlatform(detail.getDevice(), platform.getIdPlatform());
        }
        details.setDevice(device);
        details.setPlatform(platform);
        details.setLicense(fullLicense);
        if (detail.getStorageMetadata() != null) {
            // Each storage date is taken from the license when flagged as inherited, and otherwise
            // parsed from the detail's own date.
            if (detail.getStorageMetadata().isStartDateInheritedFromLicense()) {
                details.setSmEffectiveDate(fullLicense.getEffectiveDate());
            } else {
                details.setSmEffectiveDate(getDateTime(detail.getStorageMetadata().getStartDate()));
            }
            if (detail.getStorageMetadata().isEndDateInheritedFromLicense()) {
                details.setSmExpiryDate(fullLicense.getExpiryDate());
            } else {
                details.setSmExpiryDate(getDateTime(detail.getStorageMetadata().getEndDate()));
            }
            Language language = null;
            // The language list must be non-null when storage metadata is present. Each unknown
            // name is created and persisted before it is added.
            for (String lang : detail.getStorageMetadata().getLanguage()) {

                language = cmLanguageManager.findByName(lang);
                if (language != null) {
                    details.getLanguages().add(language);
                } else {
                    language = new Language();
                    language.setLanguage(lang);
                    cmLanguageManager.persist(language);
                    details.getLanguages().add(language);
                }
            }
            details.setSmPosterArtRequired(detail.getStorageMetadata().isPostArtRequired());
            details.setSmPreviewRequired(detail.getStorageMetadata().isPreviewRequired());
        }
        // Entries are processed in order, and each must resolve delivery method, then media, then
        // ownership. The first one missing without its create flag throws. Entries before it have
        // already been added to details, and any rows created for them are already persisted.
        if (detail.getDistributionManagement() != null && detail.getDistributionManagement().size() > 0) {
            DeliveryMethod deliveryMethod = null;
            Ownership ownership = null;
            Media media = null;
            for (DistributionManagement distribution : detail.getDistributionManagement()) {
                com.ericsson.ejb.DistributionManagement ejbDistribution = new com.ericsson.ejb.DistributionManagement();
                if (distribution.getCost() != null) {
                    ejbDistribution.setDeliveryCost(new BigDecimal(distribution.getCost().floatValue()));
                }
                ejbDistribution.setDeliveryDate(getDateTime(distribution.getDeliveryDate()));
                // A name not found is created only when the entry's create flag is true. A false
                // flag fails validation. The same rule applies to media and ownership below.
                deliveryMethod = cmDeliveryMethodManager.findByName(distribution.getDeliveryMethod());
                if (deliveryMethod == null && distribution.isDeliveryMethodCreate() == false) {
                    throw new ContractManagerValidationException("Delivery Method not found.");
                } else if (deliveryMethod == null && distribution.isDeliveryMethodCreate() == true) {
                    deliveryMethod = new DeliveryMethod();
                    deliveryMethod.setDeliveryMethod(distribution.getDeliveryMethod());
                    cmDeliveryMethodManager.persist(deliveryMethod);
                }
                ejbDistribution.setDeliveryMethod(deliveryMethod);
                ejbDistribution.setDueDate(getDateTime(distribution.getDueDate()));
                ejbDistribution.setLicenseDetails(details);
                media = cmMediaManager.findByName(distribution.getMediaType());
                if (media == null && distribution.isMediaTypeCreate() == false) {
                    throw new ContractManagerValidationException("Media not found.");
                } else if (media == null && distribution.isMediaTypeCreate() == true) {
                    media = new Media();
                    media.setMediaType(distribution.getMediaType());
                    cmMediaManager.persist(media);
                }
                ejbDistribution.setMedia(media);
                ejbDistribution.setMetadataFormat(distribution.getMetaFormat());
                ownership = cmOwnershipManager.findByName(distribution.getOwnership());
                if (ownership == null && distribution.isOwnershipCreate() == false) {
                    throw new ContractManagerValidationException("Ownership not found.");
                } else if (ownership == null && distribution.isOwnershipCreate() == true) {
                    ownership = new Ownership();
                    ownership.setOwnership(distribution.getOwnership());
                    cmOwnershipManager.persist(ownership);
                }
                ejbDistribution.setOwnership(ownership);
                ejbDistribution.setReturnDate(getDateTime(distribution.getReturnDate()));
                details.getDistributionManagements().add(ejbDistribution);
            }
        }
        // Custom fields run after all the sections above, so the values attach to the fully
        // populated details. All three sections are stored against the LicenseDetails owner.
        if (detail.getAssetEnhancement() != null) {
            updateCustomField(details, detail.getAssetEnhancement().getCustomFieldValue(), Type.ASSET_ENHANCEMENT);
        }
        if (detail.getPricingManagement() != null) {
            updateCustomField(details, detail.getPricingManagement().getCustomFieldValue(), Type.PRICING);
        }
        if (detail.getStorageMetadata() != null) {
            updateCustomField(details, detail.getStorageMetadata().getCustomFieldValue(), Type.STORAGE_METADATA);
        }


        return details;
    }

    @Transactional
    private void updateCustomField(Object fullObject, List<CustomFieldValue> customFieldValueList, Type type) throws ContractManagerValidationException, NamingException {
        Long customFieldId;
        String value;
        CustomLicFieldValue customlicField;
        com.ericsson.ejb.CopyrightHolder fullCopyright = null;
        com.ericsson.ejb.Contract fullContract = null;
        com.ericsson.ejb.Deal fullDeal = null;
        com.ericsson.ejb.License fullLicense = null;
        LicenseDetails fullLicenseDetails = null;
        ICustomLicFieldValueManager cmCustomLicFieldValueManager = (ICustomLicFieldValueManager) InjectionUtil.injectInstance("cms/CustomLicFieldValueManager/local", ICustomLicFieldValueManager.class);

        // The type alone decides what fullObject is cast to. Every type other than the first four,
        // including DISTRIBUTION and CUSTOM_FIELD, is treated as LicenseDetails. Passing an object
        // that does not match the type throws ClassCastException.
        if (Type.COPYRIGHT_HOLDER.equals(type)) {
            fullCopyright = (com.ericsson.ejb.CopyrightHolder) fullObject;
        } else if (Type.CONTRACT.equals(type)) {
            fullContract = (com.ericsson.ejb.Contract) fullObject;
        } else if (Type.DEAL.equals(type)) {
            fullDeal = (com.ericsson.ejb.Deal) fullObject;
        } else if (Type.LICENSE.equals(type)) {
            fullLicense = (com.ericsson.ejb.License) fullObject;
        } else {
            fullLicenseDetails = (LicenseDetails) fullObject;
        }
        // A null or empty list leaves the owner unchanged.
        if (customFieldValueList != null && customFieldValueList.size() > 0) {
            // Each id contributes only its segment between the first and second '/': "field/12"
            // and "field/12/x" both give 12. An id with no '/' throws
            // ArrayIndexOutOfBoundsException and a non-numeric segment throws
            // NumberFormatException, so one bad entry stops the whole list.
            for (CustomFieldValue customFieldValue : customFieldValueList) {
                // the numeric id follows the first '/' of the custom field id
                customFieldId = new Long(customFieldValue.getCustomFieldId().split("/")[1]);
                value = customFieldValue.getValue();
                customlicField = getCustomLicFieldValue(customFieldId, value, fullObject);
                // A null result for any entry aborts with "Bad Request". Entries earlier in the
                // list have already been persisted or merged by then.
                if (customlicField == null) {
                    throw new ContractManagerValidationException("Bad Request.");
                } else if (Type.COPYRIGHT_HOLDER.equals(type)) {
                    customlicField.setCopyrightHolder(fullCopyright);
                    // A value with no id yet is new and is persisted. One that already has an id
                    // is merged.
                    if (customlicField.getIdValue() == null) {
                        cmCustomLicFieldValueManager.persist(customlicField);
                    } else {
                        cmCustomLicFieldValueManager.merge(customlicField);
                    }
                    // A copy of the owner's collection is checked. When a value for this field id
                    // is already attached, every attached entry with that field id gets the new
                    // value in place rather than a second entry being added.
                    if (!customFieldExists(new ArrayList<CustomLicFieldValue>(fullCopyright.getCopyHolderCustomLicFieldValues()), customFieldId)) {
                        fullCopyright.getCopyHolderCustomLicFieldValues().add(customlicField);
                    } else {
                        for (CustomLicFieldValue cValue : fullCopyright.getCopyHolderCustomLicFieldValues()) {
                            if (cValue.getField().getIdField().longValue() == customFieldId.longValue()) {
                                cValue.setValue(value);
                            }
                        }
                    }
                } else if (Type.CONTRACT.equals(type)) {
                    customlicField.setContract(fullContract);
                    if (customlicField.getIdValue() == null) {
                        cmCustomLicFieldValueManager.persist(customlicField);
                    } else {
                        cmCustomLicFieldValueManager.merge(customlicField);
                    }
                    if (!customFieldExists(new ArrayList<CustomLicFieldValue>(fullContract.getContractCustomLicFieldValues()), customFieldId)) {
                        fullContract.getContractCustomLicFieldValues().add(customlicField);
                    } else {
                        for (CustomLicFieldValue cValue : fullContract.getContractCustomLicFieldValues()) {
                            if (cValue.getField().getIdField().longValue() == customFieldId.longValue()) {
                                cValue.setValue(value);
                            }
                        }
                    }
                } else if (Type.DEAL.equals(type)) {
                    customlicField.setDeal(fullDeal);
                    if (customlicField.getIdValue() == null) {
                        cmCustomLicFieldValueManager.persist(customlicField);
                    } else {
                        cmCustomLicFieldValueManager.merge(customlicField);
                    }
                    if (!customFieldExists(new ArrayList<CustomLicFieldValue>(fullDeal.getDealCustomLicFieldValues()), customFieldId)) {
                        fullDeal.getDealCustomLicFieldValues().add(customlicField);
                    } else {
                        for (CustomLicFieldValue cValue : fullDeal.getDealCustomLicFieldValues()) {
                            if (cValue.getField().getIdField().longValue() == customFieldId.longValue()) {
                                cValue.setValue(value);
                            }
                        }
                    }
                } else if (Type.LICENSE.equals(type)) {
                    customlicField.setLicense(fullLicense);
                    if (customlicField.getIdValue() == null) {
                        cmCustomLicFieldValueManager.persist(customlicField);
                    } else {
                        cmCustomLicFieldValueManager.merge(customlicField);
                    }
                    if (!customFieldExists(new ArrayList<CustomLicFieldValue>(fullLicense.getLicenseCustomLicFieldValues()), customFieldId)) {
                        fullLicense.getLicenseCustomLicFieldValues().add(customlicField);
                    } else {
                        for (CustomLicFieldValue cValue : fullLicense.getLicenseCustomLicFieldValues()) {
                            if (cValue.getField().getIdField().longValue() == customFieldId.longValue()) {
                                cValue.setValue(value);
                            }
                        }
                    }
                } else {
                    // Only the LicenseDetails owner skips a value whose field is null, and it does
                    // so silently. The other owner types go on to persist and compare it.
                    if (customlicField.getField() != null) {
                        customlicField.setLicenseDetails(fullLicenseDetails);
                        if (customlicField.getIdValue() == null) {
                            cmCustomLicFieldValueManager.persist(customlicField);
                        } else {
                            cmCustomLicFieldValueManager.merge(customlicField);
                        }
                        if (!customFieldExists(new ArrayList<CustomLicFieldValue>(fullLicenseDetails.getLicenseDetailsCustomLicFieldValues()), customFieldId)) {
                            fullLicenseDetails.getLicenseDetailsCustomLicFieldValues().add(customlicField);
                        } else {
                            for (CustomLicFieldValue cValue : fullLicenseDetails.getLicenseDetailsCustomLicFieldValues()) {
                                if (cValue.getField().getIdField().longValue() == customFieldId.longValue()) {
                                    cValue.setValue(value);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
