package com.ericsson.contractManagerRest;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.ejb.Currency;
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
import com.ericsson.service.IDeliveryMethodManager;
import com.ericsson.service.IDeviceManager;
import com.ericsson.service.ILanguageManager;
import com.ericsson.service.IMediaManager;
import com.ericsson.service.IOwnershipManager;
import com.ericsson.service.IPlatformManager;
import com.sysavio.neptune.util.InjectionUtil;
import java.math.BigDecimal;
import java.util.List;
import javax.naming.NamingException;

public class ContractManagerResourceBean implements ContractManagerResource {
	/**
	 * These are the sections passed to saveCustomField to say which part of a license the values
	 * belong to.
	 */
	private enum Type {
		COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD
	}

	/**
	 * Builds one LicenseDetails entity from the REST license detail and adds it to fullLicense.
	 * When def is true the detail carries no delivery location, platform, device or custom field
	 * values. Currencies, languages, delivery methods, media and ownerships that are not found by
	 * name are created and persisted along the way.
	 */
	private void saveSingleLicenseDetail(LicenseDetail licenseDetail, com.ericsson.ejb.License fullLicense,
			List<CustomField> customFieldList, boolean def)
			throws ContractManagerValidationException, NamingException {
		// The managers are looked up on every call. A failed lookup surfaces as NamingException
		// before anything is built.
		ICurrencyManager cmCurrencyManager = (ICurrencyManager) InjectionUtil
				.injectInstance("cms/CurrencyManager/local", ICurrencyManager.class);
		IDeviceManager cmDeviceManager = (IDeviceManager) InjectionUtil.injectInstance("cms/DeviceManager/local",
				IDeviceManager.class);
		IPlatformManager cmPlatformManager = (IPlatformManager) InjectionUtil.injectInstance(
				"cms/PlatformManager/local", IPlatformManager.class);
		IDeliveryMethodManager cmDeliveryMethodManager = (IDeliveryMethodManager) InjectionUtil.injectInstance(
				"cms/DeliveryMethodManager/local", IDeliveryMethodManager.class);
		IMediaManager cmMediaManager = (IMediaManager) InjectionUtil.injectInstance("cms/MediaManager/local",
				IMediaManager.class);
		IOwnershipManager cmOwnershipManager = (IOwnershipManager) InjectionUtil.injectInstance(
				"cms/OwnershipManager/local", IOwnershipManager.class);
		ISiteManager siteManager = (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local",
				ISiteManager.class);
		ILanguageManager cmLanguageManager = (ILanguageManager) InjectionUtil.injectInstance(
				"cms/LanguageManager/local", ILanguageManager.class);
		LicenseDetails entityLicenseDetail = null;
		entityLicenseDetail = new LicenseDetails();
		if (licenseDetail.getAssetEnhancement() != null) {
			entityLicenseDetail.setAeAdRemoval(licenseDetail.getAssetEnhancement().isAdRemovalAllowed());
			entityLicenseDetail.setAeContentEdit(licenseDetail.getAssetEnhancement().isContentEditAllowed());
			entityLicenseDetail.setAeContentSecurity(licenseDetail.getAssetEnhancement().isContentSecurityRequired());
			entityLicenseDetail.setAeFingerprinting(licenseDetail.getAssetEnhancement().isFingerprintingRequired());
			entityLicenseDetail.setAeQualityCheck(licenseDetail.getAssetEnhancement().isQualityCheckRequired());
			entityLicenseDetail.setAeTranscoding(licenseDetail.getAssetEnhancement().isTranscodingRequired());
			entityLicenseDetail.setAeWatermarking(licenseDetail.getAssetEnhancement().isWatermarkingRequired());
		}
		if (licenseDetail.getPricingManagement() != null) {
			Currency currency = cmCurrencyManager.findByName(licenseDetail.getPricingManagement().getPaymentCurrency());
			// The currency name also serves as its symbol when a new one is created. If no
			// currency is found and the name is null, no currency is set.
			if (currency != null) {
				entityLicenseDetail.setCurrency(currency);
			} else if (licenseDetail.getPricingManagement().getPaymentCurrency() != null) {
				currency = new Currency();
				currency.setName(licenseDetail.getPricingManagement().getPaymentCurrency());
				currency.setSymbol(licenseDetail.getPricingManagement().getPaymentCurrency());
				cmCurrencyManager.persist(currency);
				entityLicenseDetail.setCurrency(currency);
			}
			// Amounts are copied through their text form. Text that is not a plain number makes
			// BigDecimal throw NumberFormatException.
			if (licenseDetail.getPricingManagement().getActualLicenseFee() != null)
				entityLicenseDetail.setPrActualLicenseFee(
						new BigDecimal(licenseDetail.getPricingManagement().getActualLicenseFee().toString()));
			else
				entityLicenseDetail.setPrActualLicenseFee(null);
			if (licenseDetail.getPricingManagement().getActualRetailPrice() != null)
				entityLicenseDetail.setPrActualRetailPrice(
						new BigDecimal(licenseDetail.getPricingManagement().getActualRetailPrice().toString()));
			else
				entityLicenseDetail.setPrActualRetailPrice(null);
			if (licenseDetail.getPricingManagement().getDeemedRetailPrice() != null)
				entityLicenseDetail.setPrDeemedRetailPrice(
						new BigDecimal(licenseDetail.getPricingManagement().getDeemedRetailPrice().toString()));
			else
				entityLicenseDetail.setPrDeemedRetailPrice(null);
			if (licenseDetail.getPricingManagement().getBuyRate() != null)
				entityLicenseDetail.setPrGuaranteedBuyRate(
						new BigDecimal(licenseDetail.getPricingManagement().getBuyRate().toString()));
			else
				entityLicenseDetail.setPrGuaranteedBuyRate(null);
			// The subscriber count goes through its text form into a Long. A fractional or
			// non-numeric value throws NumberFormatException.
			if (licenseDetail.getPricingManagement().getGuaranteedSubscribers() != null)
				entityLicenseDetail.setPrGuaranteedSubscribers(
						new Long(licenseDetail.getPricingManagement().getGuaranteedSubscribers().toString()));
			else
				entityLicenseDetail.setPrGuaranteedSubscribers(null);
			// An upfront payment that is present sets the required flag. When it is absent, the
			// flag becomes false, but the amount itself is not cleared. Installment plan and
			// overage follow the same rule.
			if (licenseDetail.getPricingManagement().getUpfrontPayment() != null) {
				entityLicenseDetail.setPrUpfrontPaymentRequired(true);
				entityLicenseDetail.setPrUpfrontPayment(
						new BigDecimal(licenseDetail.getPricingManagement().getUpfrontPayment().toString()));
			} else
				entityLicenseDetail.setPrUpfrontPaymentRequired(false);
			if (licenseDetail.getPricingManagement().getInstallmentPlan() != null) {
				entityLicenseDetail.setPrInstallmentPlan(
						new BigDecimal(licenseDetail.getPricingManagement().getInstallmentPlan().toString()));
				entityLicenseDetail.setPrInstallmentPlanRequired(true);
			} else
				entityLicenseDetail.setPrInstallmentPlanRequired(false);
			if (licenseDetail.getPricingManagement().getLostBuys() != null)
				entityLicenseDetail
						.setPrLostBuys(new BigDecimal(licenseDetail.getPricingManagement().getLostBuys().toString()));
			else
				entityLicenseDetail.setPrLostBuys(null);
			if (licenseDetail.getPricingManagement().getMinimumLicenseFee() != null)
				entityLicenseDetail.setPrMinimumLicenseFee(
						new BigDecimal(licenseDetail.getPricingManagement().getMinimumLicenseFee().toString()));
			else
				entityLicenseDetail.setPrMinimumLicenseFee(null);
			if (licenseDetail.getPricingManagement().getOverageAmounts() != null) {
				entityLicenseDetail.setPrOverage(
						new BigDecimal(licenseDetail.getPricingManagement().getOverageAmounts().toString()));
				entityLicenseDetail.setPrOverageRequired(true);
			} else
				entityLicenseDetail.setPrOverageRequired(false);
			if (licenseDetail.getPricingManagement().getBaseRevenueShare() != null)
				entityLicenseDetail.setPrRevenueShare(
						new BigDecimal(licenseDetail.getPricingManagement().getBaseRevenueShare().toString()));
			else
				entityLicenseDetail.setPrRevenueShare(null);
			// Each revenue share becomes a RevenuePricing of type RS, linked back to this detail.
			// Its percentage is stored as the price. A null or empty list only sets the flag to
			// false.
			if (licenseDetail.getPricingManagement().getRevenueShare() != null
					&& licenseDetail.getPricingManagement().getRevenueShare().size() > 0) {
				entityLicenseDetail.setPrRevenueShareRequired(true);
				for (RevenueShare revenue : licenseDetail.getPricingManagement().getRevenueShare()) {
					RevenuePricing revenuePricing = new RevenuePricing();
					// The currency variable is reused for every entry, so each lookup starts from
					// a fresh result.
					currency = null;
					currency = cmCurrencyManager.findByName(revenue.getCurrency());
					if (currency == null) {
						currency = new Currency();
						currency.setName(revenue.getCurrency());
						currency.setSymbol(revenue.getCurrency());
						cmCurrencyManager.persist(currency);
						revenuePricing.setCurrency(currency);
					} else
						revenuePricing.setCurrency(currency);
					revenuePricing.setFromDt(getDateTime(revenue.getFrom()));
					revenuePricing.setLicenseDetails(entityLicenseDetail);
					if (revenue.getPenalty() != null)
						revenuePricing.setPenalty(new BigDecimal(revenue.getPenalty().toString()));
					else
						revenuePricing.setPenalty(null);
					if (revenue.getThreshold() != null)
						revenuePricing.setThreshold(new BigDecimal(revenue.getThreshold().toString()));
					else
						revenuePricing.setThreshold(null);
					if (revenue.getPercentage() != null)
						revenuePricing.setPrice(new BigDecimal(revenue.getPercentage().toString()));
					else
						revenuePricing.setPrice(null);
					revenuePricing.setToDt(getDateTime(revenue.getTo()));
					revenuePricing.setType(RevenuePricingType.RS);
					entityLicenseDetail.getRevenuePricings().add(revenuePricing);
				}
			} else {
				entityLicenseDetail.setPrRevenueShareRequired(false);
			}
			// Tiered pricings go into the same RevenuePricings collection as revenue shares; only
			// the TP type tells them apart. A null or empty list sets the flag to false and adds
			// nothing.
			if (licenseDetail.getPricingManagement().getTieredPricing() != null
					&& licenseDetail.getPricingManagement().getTieredPricing().size() > 0) {
				entityLicenseDetail.setPrTieredPricingRequired(true);
				for (TieredPricing tieredPricing : licenseDetail.getPricingManagement().getTieredPricing()) {
					RevenuePricing pricing = new RevenuePricing();
					currency = null;
					currency = cmCurrencyManager.findByName(tieredPricing.getCurrency());
					if (currency == null) {
						currency = new Currency();
						currency.setName(tieredPricing.getCurrency());
						currency.setSymbol(tieredPricing.getCurrency());
						cmCurrencyManager.persist(currency);
						pricing.setCurrency(currency);
					} else
						pricing.setCurrency(currency);
					// Only the exact type "Threshold" takes a threshold, and that threshold must
					// be non-null. Any other type, including null, uses the from and to dates
					// instead.
					if ("Threshold".equals(tieredPricing.getType()))
						pricing.setThreshold(new BigDecimal(tieredPricing.getThreshold().toString()));
					else {
						pricing.setFromDt(getDateTime(tieredPricing.getFrom()));
						pricing.setToDt(getDateTime(tieredPricing.getTo()));
					}
					if (tieredPricing.getPenalty() != null)
						pricing.setPenalty(new BigDecimal(tieredPricing.getPenalty().toString()));
					else
						pricing.setPenalty(null);
					if (tieredPricing.getPrice() != null)
						pricing.setPrice(new BigDecimal(tieredPricing.getPrice().toString()));
					else
						pricing.setPrice(null);
					pricing.setLicenseDetails(entityLicenseDetail);
					pricing.setType(RevenuePricingType.TP);
					entityLicenseDetail.getRevenuePricings().add(pricing);
				}
			} else {
				entityLicenseDetail.setPrTieredPricingRequired(false);
			}
		}
		// Each lookup depends on the one before it. An unknown site leaves both platform and
		// device null, even when they are named. An unknown platform leaves the device null.
		Site site = siteManager.getSiteByName(licenseDetail.getSite());
		if (site != null) {
			entityLicenseDetail.setDeliveryLocation(site.getName());
			entityLicenseDetail.setDeliveryLocationId(site.getId().longValue());
		}
		Platform platform = null;
		if (site != null) {
			platform = cmPlatformManager.findByName(licenseDetail.getPlatform());
		}
		Device device = null;
		if (platform != null) {
			device = cmDeviceManager.findByNameAndPlatform(licenseDetail.getDevice(), platform.getIdPlatform());
		}
		// Device and platform are always assigned, so a failed lookup stores null here.
		entityLicenseDetail.setDevice(device);
		entityLicenseDetail.setPlatform(platform);
		entityLicenseDetail.setLicense(fullLicense);
		if (licenseDetail.getStorageMetadata() != null) {
			// Inherited dates are copied from fullLicense, so its effective and expiry dates must
			// already be set.
			if (licenseDetail.getStorageMetadata().isStartDateInheritedFromLicense())
				entityLicenseDetail.setSmEffectiveDate(fullLicense.getEffectiveDate());
			else
				entityLicenseDetail.setSmEffectiveDate(getDateTime(licenseDetail.getStorageMetadata().getStartDate()));
			if (licenseDetail.getStorageMetadata().isEndDateInheritedFromLicense())
				entityLicenseDetail.setSmExpiryDate(fullLicense.getExpiryDate());
			else
				entityLicenseDetail.setSmExpiryDate(getDateTime(licenseDetail.getStorageMetadata().getEndDate()));
			// The language list is iterated without a null check, so it must be non-null whenever
			// storage metadata is present. Unknown names are created as new Language entries.
			for (String lang : licenseDetail.getStorageMetadata().getLanguage()) {
				Language language = cmLanguageManager.findByName(lang);
				if (language != null) {
					entityLicenseDetail.getLanguages().add(language);
				} else {
					language = new Language();
					language.setLanguage(lang);
					cmLanguageManager.persist(language);
					entityLicenseDetail.getLanguages().add(language);
				}
			}
			entityLicenseDetail.setSmPosterArtRequired(licenseDetail.getStorageMetadata().isPostArtRequired());
			entityLicenseDetail.setSmPreviewRequired(licenseDetail.getStorageMetadata().isPreviewRequired());
		}
		// An unknown delivery method, media or ownership name throws, unless its matching create
		// flag is set. Entities persisted earlier in this call are not undone by this method. A
		// null name leaves that link null.
		if (licenseDetail.getDistributionManagement() != null && licenseDetail.getDistributionManagement().size() > 0) {
			for (DistributionManagement vendor : licenseDetail.getDistributionManagement()) {
				com.ericsson.ejb.DistributionManagement distributionManagement = new com.ericsson.ejb.DistributionManagement();
				if (vendor.getCost() != null)
					distributionManagement.setDeliveryCost(new BigDecimal(vendor.getCost().toString()));
				else
					distributionManagement.setDeliveryCost(null);
				distributionManagement.setDeliveryDate(getDateTime(vendor.getDeliveryDate()));
				DeliveryMethod deliveryMethod = null;
				if (vendor.getDeliveryMethod() != null) {
					deliveryMethod = cmDeliveryMethodManager.findByName(vendor.getDeliveryMethod());
					if (deliveryMethod == null && !vendor.isDeliveryMethodCreate()) {
						throw new ContractManagerValidationException("Delivery Method not found.");
					} else if (deliveryMethod == null && vendor.isDeliveryMethodCreate()) {
						deliveryMethod = new DeliveryMethod();
						deliveryMethod.setDeliveryMethod(vendor.getDeliveryMethod());
						cmDeliveryMethodManager.persist(deliveryMethod);
					}
				}
				distributionManagement.setDeliveryMethod(deliveryMethod);
				distributionManagement.setDueDate(getDateTime(vendor.getDueDate()));
				distributionManagement.setLicenseDetails(entityLicenseDetail);
				Media media = null;
				if (vendor.getMediaType() != null) {
					media = cmMediaManager.findByName(vendor.getMediaType());
					if (media == null && !vendor.isMediaTypeCreate()) {
						throw new ContractManagerValidationException("Media not found.");
					} else if (media == null && vendor.isMediaTypeCreate()) {
						media = new Media();
						media.setMediaType(vendor.getMediaType());
						cmMediaManager.persist(media);
					}
				}
				distributionManagement.setMedia(media);
				distributionManagement.setMetadataFormat(vendor.getMetaFormat());
				Ownership ownership = null;
				if (vendor.getOwnership() != null) {
					ownership = cmOwnershipManager.findByName(vendor.getOwnership());
					if (ownership == null && !vendor.isOwnershipCreate()) {
						throw new ContractManagerValidationException("Ownership not found.");
					} else if (ownership == null && vendor.isOwnershipCreate()) {
						ownership = new Ownership();
						ownership.setOwnership(vendor.getOwnership());
						cmOwnershipManager.persist(ownership);
					}
				}
				distributionManagement.setOwnership(ownership);
				distributionManagement.setReturnDate(getDateTime(vendor.getReturnDate()));
				entityLicenseDetail.getDistributionManagements().add(distributionManagement);
			}
		}
		fullLicense.getLicenseDetails().add(entityLicenseDetail);
		// This runs after the entity is already linked to fullLicense, so clearing these fields
		// changes the linked entity. A default detail also skips every custom field value below.
		if (def) {
			entityLicenseDetail.setDeliveryLocation(null);
			entityLicenseDetail.setDeliveryLocationId(null);
			entityLicenseDetail.setPlatform(null);
			entityLicenseDetail.setDevice(null);
		} else {
			// Each section reads its own element of the array saveCustomField returns: 6 for asset
			// enhancement, 5 for storage metadata and 4 for distribution. These indexes must stay
			// in step with that method's result layout.
			if (licenseDetail.getAssetEnhancement() != null
					&& licenseDetail.getAssetEnhancement().getCustomFieldValue() != null
					&& licenseDetail.getAssetEnhancement().getCustomFieldValue().size() > 0)
				entityLicenseDetail.getLicenseDetailsCustomLicFieldValues().addAll(
						saveCustomField(Type.ASSET_ENHANCEMENT,
								licenseDetail.getAssetEnhancement().getCustomFieldValue(), customFieldList,
								entityLicenseDetail)[6]);
			if (licenseDetail.getStorageMetadata() != null
					&& licenseDetail.getStorageMetadata().getCustomFieldValue() != null
					&& licenseDetail.getStorageMetadata().getCustomFieldValue().size() > 0)
				entityLicenseDetail.getLicenseDetailsCustomLicFieldValues().addAll(
						saveCustomField(Type.STORAGE_METADATA,
								licenseDetail.getStorageMetadata().getCustomFieldValue(), customFieldList,
								entityLicenseDetail)[5]);
			// The distribution list is walked a second time here. The custom field values are
			// attached to the license detail, not to each distribution entity.
			if (licenseDetail.getDistributionManagement() != null) {
				for (DistributionManagement vendor : licenseDetail.getDistributionManagement()) {
					if (vendor.getCustomFieldValue() != null && vendor.getCustomFieldValue().size() > 0)
						entityLicenseDetail.getLicenseDetailsCustomLicFieldValues().addAll(
								saveCustomField(Type.DISTRIBUTION, vendor.getCustomFieldValue(), customFieldList,
										entityLicenseDetail)[4]);
				}
			}
		}

	}
}
