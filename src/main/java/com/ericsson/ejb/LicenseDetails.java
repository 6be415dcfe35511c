/*
 * Maps a CM_LICENSE_DETAILS row, the terms a License sets for one delivery location, platform and
 * device. The columns fall into groups by prefix: ae flags for asset enhancement, pr amounts and
 * flags for pricing, and sm dates and flags for storage metadata. Child sets of distribution
 * entries, revenue pricing rows and custom field values cascade every operation from this entity.
 * Languages are linked through a join table without cascade. The detail itself belongs to its
 * License through ID_LICENSE, which this side owns.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Terms of a licence for one delivery location, platform and device: asset enhancement, pricing, storage metadata and distribution.
 */
@Entity
@Table(name = "CM_LICENSE_DETAILS")
public class LicenseDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The fields follow the mapped getters below; the provider does not use them directly because
     * the annotations sit on the getters.
     */
    private Long idLicensedetails;
    private License license;
    private String deliveryLocation;
    private Long deliveryLocationId;
    private Platform platform;
    private Device device;
    private Currency currency;
    private Boolean aeAdRemoval;
    private Boolean aeContentEdit;
    private Boolean aeContentSecurity;
    private Boolean aeFingerprinting;
    private Boolean aeQualityCheck;
    private Boolean aeTranscoding;
    private Boolean aeWatermarking;
    private BigDecimal prActualLicenseFee;
    private BigDecimal prActualRetailPrice;
    private BigDecimal prDeemedRetailPrice;
    private BigDecimal prGuaranteedBuyRate;
    private Long prGuaranteedSubscribers;
    private BigDecimal prInstallmentPlan;
    private Boolean prInstallmentPlanRequired;
    private BigDecimal prLostBuys;
    private BigDecimal prMinimumLicenseFee;
    private BigDecimal prOverage;
    private Boolean prOverageRequired;
    private BigDecimal prRevenueShare;
    private Boolean prRevenueShareRequired;
    private Boolean prTieredPricingRequired;
    private BigDecimal prUpfrontPayment;
    private Boolean prUpfrontPaymentRequired;
    private Date smEffectiveDate;
    private Date smExpiryDate;
    private Boolean smPosterArtRequired;
    private Boolean smPreviewRequired;
    private Set<Language> languages = new HashSet<Language>(0);
    private Set<DistributionManagement> distributionManagements = new HashSet<DistributionManagement>(0);
    private Set<RevenuePricing> revenuePricings = new HashSet<RevenuePricing>(0);
    private Set<CustomLicFieldValue> licenseDetailsCustomLicFieldValues = new HashSet<CustomLicFieldValue>(0);

    /**
     * IDENTITY generation leaves this null until the row is inserted. DistributionManagement and
     * the custom value rows point back to this entity by its ID_LICENSEDETAILS column name.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_LICENSEDETAILS", unique = true, nullable = false)
    public Long getIdLicensedetails() {
        return this.idLicensedetails;
    }

    public void setIdLicensedetails(final Long idLicensedetails) {
        this.idLicensedetails = idLicensedetails;
    }

    /**
     * This side holds ID_LICENSE, and License.getLicenseDetails() only mirrors it. Calling this
     * setter is therefore what attaches the detail to a licence, and a detail saved with a null
     * license has no parent.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_LICENSE")
    public License getLicense() {
        return this.license;
    }

    public void setLicense(final License license) {
        this.license = license;
    }

    /**
     * The free-text location name and deliveryLocationId below are separate columns; nothing here
     * keeps the two consistent.
     */
    @Column(name = "DELIVERY_LOCATION", length = 255)
    public String getDeliveryLocation() {
        return this.deliveryLocation;
    }

    public void setDeliveryLocation(final String deliveryLocation) {
        this.deliveryLocation = deliveryLocation;
    }

    /**
     * This is a plain numeric column rather than a mapped relationship, so the provider neither
     * resolves nor checks the id it holds.
     */
    @Column(name = "DELIVERY_LOCATION_ID")
    public Long getDeliveryLocationId() {
        return this.deliveryLocationId;
    }

    public void setDeliveryLocationId(final Long deliveryLocationId) {
        this.deliveryLocationId = deliveryLocationId;
    }

    /**
     * Platform, device and currency are lazy lookups with their foreign keys in this table, and
     * reading them needs an open persistence context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_PLATFORM")
    public Platform getPlatform() {
        return this.platform;
    }

    public void setPlatform(final Platform platform) {
        this.platform = platform;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_DEVICE")
    public Device getDevice() {
        return this.device;
    }

    public void setDevice(final Device device) {
        this.device = device;
    }

    /**
     * None of the BigDecimal amounts below carries a currency of its own; this link is the only
     * currency stored on the row.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_CURRENCY")
    public Currency getCurrency() {
        return this.currency;
    }

    public void setCurrency(final Currency currency) {
        this.currency = currency;
    }

    /**
     * Seven ae flags, from ad removal through watermarking, each map to a nullable AE_ column, so
     * an unset option reads as null rather than false.
     */
    @Column(name = "AE_AD_REMOVAL")
    public Boolean getAeAdRemoval() {
        return this.aeAdRemoval;
    }

    public void setAeAdRemoval(final Boolean aeAdRemoval) {
        this.aeAdRemoval = aeAdRemoval;
    }

    @Column(name = "AE_CONTENT_EDIT")
    public Boolean getAeContentEdit() {
        return this.aeContentEdit;
    }

    public void setAeContentEdit(final Boolean aeContentEdit) {
        this.aeContentEdit = aeContentEdit;
    }

    @Column(name = "AE_CONTENT_SECURITY")
    public Boolean getAeContentSecurity() {
        return this.aeContentSecurity;
    }

    public void setAeContentSecurity(final Boolean aeContentSecurity) {
        this.aeContentSecurity = aeContentSecurity;
    }

    @Column(name = "AE_FINGERPRINTING")
    public Boolean getAeFingerprinting() {
        return this.aeFingerprinting;
    }

    public void setAeFingerprinting(final Boolean aeFingerprinting) {
        this.aeFingerprinting = aeFingerprinting;
    }

    @Column(name = "AE_QUALITY_CHECK")
    public Boolean getAeQualityCheck() {
        return this.aeQualityCheck;
    }

    public void setAeQualityCheck(final Boolean aeQualityCheck) {
        this.aeQualityCheck = aeQualityCheck;
    }

    @Column(name = "AE_TRANSCODING")
    public Boolean getAeTranscoding() {
        return this.aeTranscoding;
    }

    public void setAeTranscoding(final Boolean aeTranscoding) {
        this.aeTranscoding = aeTranscoding;
    }

    @Column(name = "AE_WATERMARKING")
    public Boolean getAeWatermarking() {
        return this.aeWatermarking;
    }

    public void setAeWatermarking(final Boolean aeWatermarking) {
        this.aeWatermarking = aeWatermarking;
    }

    /**
     * No precision or scale is declared on any pr amount, so the scale stored comes from the
     * schema or the provider's defaults rather than from this class.
     */
    @Column(name = "PR_ACTUAL_LICENSE_FEE")
    public BigDecimal getPrActualLicenseFee() {
        return this.prActualLicenseFee;
    }

    public void setPrActualLicenseFee(final BigDecimal prActualLicenseFee) {
        this.prActualLicenseFee = prActualLicenseFee;
    }

    @Column(name = "PR_ACTUAL_RETAIL_PRICE")
    public BigDecimal getPrActualRetailPrice() {
        return this.prActualRetailPrice;
    }

    public void setPrActualRetailPrice(final BigDecimal prActualRetailPrice) {
        this.prActualRetailPrice = prActualRetailPrice;
    }

    @Column(name = "PR_DEEMED_RETAIL_PRICE")
    public BigDecimal getPrDeemedRetailPrice() {
        return this.prDeemedRetailPrice;
    }

    public void setPrDeemedRetailPrice(final BigDecimal prDeemedRetailPrice) {
        this.prDeemedRetailPrice = prDeemedRetailPrice;
    }

    @Column(name = "PR_GUARANTEED_BUY_RATE")
    public BigDecimal getPrGuaranteedBuyRate() {
        return this.prGuaranteedBuyRate;
    }

    public void setPrGuaranteedBuyRate(final BigDecimal prGuaranteedBuyRate) {
        this.prGuaranteedBuyRate = prGuaranteedBuyRate;
    }

    /**
     * Guaranteed subscribers is the one whole-number pricing value, held as a Long, while the
     * other pr amounts are BigDecimal.
     */
    @Column(name = "PR_GUARANTEED_SUBSCRIBERS")
    public Long getPrGuaranteedSubscribers() {
        return this.prGuaranteedSubscribers;
    }

    public void setPrGuaranteedSubscribers(final Long prGuaranteedSubscribers) {
        this.prGuaranteedSubscribers = prGuaranteedSubscribers;
    }

    @Column(name = "PR_INSTALLMENT_PLAN")
    public BigDecimal getPrInstallmentPlan() {
        return this.prInstallmentPlan;
    }

    public void setPrInstallmentPlan(final BigDecimal prInstallmentPlan) {
        this.prInstallmentPlan = prInstallmentPlan;
    }

    /**
     * Installment plan, overage, revenue share and upfront payment each pair an amount with a
     * Required flag. This class stores the two independently, so a flag can be true while its
     * amount is null, and the reverse.
     */
    @Column(name = "PR_INSTALLMENT_PLAN_REQUIRED")
    public Boolean getPrInstallmentPlanRequired() {
        return this.prInstallmentPlanRequired;
    }

    public void setPrInstallmentPlanRequired(final Boolean prInstallmentPlanRequired) {
        this.prInstallmentPlanRequired = prInstallmentPlanRequired;
    }

    @Column(name = "PR_LOST_BUYS")
    public BigDecimal getPrLostBuys() {
        return this.prLostBuys;
    }

    public void setPrLostBuys(final BigDecimal prLostBuys) {
        this.prLostBuys = prLostBuys;
    }

    @Column(name = "PR_MINIMUM_LICENSE_FEE")
    public BigDecimal getPrMinimumLicenseFee() {
        return this.prMinimumLicenseFee;
    }

    public void setPrMinimumLicenseFee(final BigDecimal prMinimumLicenseFee) {
        this.prMinimumLicenseFee = prMinimumLicenseFee;
    }

    @Column(name = "PR_OVERAGE")
    public BigDecimal getPrOverage() {
        return this.prOverage;
    }

    public void setPrOverage(final BigDecimal prOverage) {
        this.prOverage = prOverage;
    }

    @Column(name = "PR_OVERAGE_REQUIRED")
    public Boolean getPrOverageRequired() {
        return this.prOverageRequired;
    }

    public void setPrOverageRequired(final Boolean prOverageRequired) {
        this.prOverageRequired = prOverageRequired;
    }

    @Column(name = "PR_REVENUE_SHARE")
    public BigDecimal getPrRevenueShare() {
        return this.prRevenueShare;
    }

    public void setPrRevenueShare(final BigDecimal prRevenueShare) {
        this.prRevenueShare = prRevenueShare;
    }

    @Column(name = "PR_REVENUE_SHARE_REQUIRED")
    public Boolean getPrRevenueShareRequired() {
        return this.prRevenueShareRequired;
    }

    public void setPrRevenueShareRequired(final Boolean prRevenueShareRequired) {
        this.prRevenueShareRequired = prRevenueShareRequired;
    }

    /**
     * Unlike the other Required flags, tiered pricing has no amount column beside it on this
     * entity.
     */
    @Column(name = "PR_TIERED_PRICING_REQUIRED")
    public Boolean getPrTieredPricingRequired() {
        return this.prTieredPricingRequired;
    }

    public void setPrTieredPricingRequired(final Boolean prTieredPricingRequired) {
        this.prTieredPricingRequired = prTieredPricingRequired;
    }

    @Column(name = "PR_UPFRONT_PAYMENT")
    public BigDecimal getPrUpfrontPayment() {
        return this.prUpfrontPayment;
    }

    public void setPrUpfrontPayment(final BigDecimal prUpfrontPayment) {
        this.prUpfrontPayment = prUpfrontPayment;
    }

    @Column(name = "PR_UPFRONT_PAYMENT_REQUIRED")
    public Boolean getPrUpfrontPaymentRequired() {
        return this.prUpfrontPaymentRequired;
    }

    public void setPrUpfrontPaymentRequired(final Boolean prUpfrontPaymentRequired) {
        this.prUpfrontPaymentRequired = prUpfrontPaymentRequired;
    }

    /**
     * These sm dates are stored separately from License.effectiveDate and expiryDate, and nothing
     * here aligns them or orders effective before expiry.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "SM_EFFECTIVE_DATE")
    public Date getSmEffectiveDate() {
        return this.smEffectiveDate;
    }

    public void setSmEffectiveDate(final Date smEffectiveDate) {
        this.smEffectiveDate = smEffectiveDate;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "SM_EXPIRY_DATE")
    public Date getSmExpiryDate() {
        return this.smExpiryDate;
    }

    public void setSmExpiryDate(final Date smExpiryDate) {
        this.smExpiryDate = smExpiryDate;
    }

    /**
     * The poster art and preview flags are nullable Boolean wrappers, like the other flags on this
     * entity.
     */
    @Column(name = "SM_POSTER_ART_REQUIRED")
    public Boolean getSmPosterArtRequired() {
        return this.smPosterArtRequired;
    }

    public void setSmPosterArtRequired(final Boolean smPosterArtRequired) {
        this.smPosterArtRequired = smPosterArtRequired;
    }

    @Column(name = "SM_PREVIEW_REQUIRED")
    public Boolean getSmPreviewRequired() {
        return this.smPreviewRequired;
    }

    public void setSmPreviewRequired(final Boolean smPreviewRequired) {
        this.smPreviewRequired = smPreviewRequired;
    }

    /**
     * This side owns the join table, so adding or removing a Language here writes or deletes rows
     * in CM_LICENSE_DETAILS_LANGUAGE. There is no cascade, so each Language must already be
     * persisted; removing the detail deletes its join rows, not the languages.
     */
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "CM_LICENSE_DETAILS_LANGUAGE", joinColumns = @JoinColumn(name = "ID_LICENSEDETAILS"), inverseJoinColumns = @JoinColumn(name = "ID_LANGUAGE"))
    public Set<Language> getLanguages() {
        return this.languages;
    }

    public void setLanguages(final Set<Language> languages) {
        this.languages = languages;
    }

    /**
     * This is the inverse side owned by DistributionManagement.licenseDetails, so each entry needs
     * setLicenseDetails(this). CascadeType.ALL then saves, merges and removes the entries together
     * with this detail.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "licenseDetails", cascade = CascadeType.ALL)
    public Set<DistributionManagement> getDistributionManagements() {
        return this.distributionManagements;
    }

    public void setDistributionManagements(final Set<DistributionManagement> distributionManagements) {
        this.distributionManagements = distributionManagements;
    }

    /**
     * Revenue pricing rows follow the same rule: their licenseDetails property holds the key, and
     * this set mirrors it with full cascade.
     */
    @OneToMany(fetch = FetchType.LAZY, mappedBy = "licenseDetails", cascade = CascadeType.ALL)
    public Set<RevenuePricing> getRevenuePricings() {
        return this.revenuePricings;
    }

    public void setRevenuePricings(final Set<RevenuePricing> revenuePricings) {
        this.revenuePricings = revenuePricings;
    }

    /**
     * This link is unidirectional and owned here. ID_LICENSEDETAILS is a column of the
     * CustomLicFieldValue table that the provider fills from membership in this set, the same way
     * License fills ID_LICENSE.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "ID_LICENSEDETAILS")
    public Set<CustomLicFieldValue> getLicenseDetailsCustomLicFieldValues() {
        return this.licenseDetailsCustomLicFieldValues;
    }

    public void setLicenseDetailsCustomLicFieldValues(final Set<CustomLicFieldValue> licenseDetailsCustomLicFieldValues) {
        this.licenseDetailsCustomLicFieldValues = licenseDetailsCustomLicFieldValues;
    }
}
