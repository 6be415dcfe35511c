package com.ericsson.ejb;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * This class implements the Custom License Field Value Entity.
 */
@Entity
@Table(name = "CM_CUSTOM_LIC_FIELD_VALUE")
public class CustomLicFieldValue implements Serializable {

    private static final long serialVersionUID = -4821042425253021044L;

    private Long idValue;
    /**
     * Every relation except field is mapped insertable = false, updatable = false. This entity
     * never writes those foreign keys, so setting these references does not change the stored row.
     */
    private LicenseDetails licenseDetails;
    private CopyrightHolder copyrightHolder;
    private Contract contract;
    private License license;
    private Field field;
    private Deal deal;
    private String value;

    /**
     * Constructs a new CustomLicFieldValue entity.
     */
    public CustomLicFieldValue() {
        //do nothing
    }

    /**
     * Constructs a new CustomLicFieldValue entity.
     *
     * @param field The Field
     */
    public CustomLicFieldValue(final Field field) {
        this.field = field;
    }

    /**
     * Constructs a new CustomLicFieldValue entity.
     *
     * @param licenseDetails The License Details
     * @param copyrightHolder The CopyrightHolder
     * @param contract The Contract
     * @param license The License
     * @param field The Field
     * @param deal The Deal
     * @param value The value
     */
    public CustomLicFieldValue(final LicenseDetails licenseDetails, final CopyrightHolder copyrightHolder,
            final Contract contract, final License license, final Field field,
            final Deal deal, final String value) {
        // Of the relations set here, only field is written on insert. The other references only
        // hold the objects in memory.
        this.licenseDetails = licenseDetails;
        this.copyrightHolder = copyrightHolder;
        this.contract = contract;
        this.license = license;
        this.field = field;
        this.deal = deal;
        this.value = value;
    }

    /**
     * Gets the id value.
     * 
     * @return idValue
     */
    @Id
    @Column(name = "ID_VALUE", unique = true, nullable = false, precision = 22, scale = 0)
    @SequenceGenerator(name = "CustomLicFieldID Sequence Generator", sequenceName = "CM_CUSTOM_LIC_FIELD_VALUE_SEQ",
            allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CustomLicFieldID Sequence Generator")
    public Long getIdValue() {
        // The id comes from CM_CUSTOM_LIC_FIELD_VALUE_SEQ, one value per insert, because
        // allocationSize is 1.
        return this.idValue;
    }

    /**
     * Sets the id value.
     * 
     * @param idValue the id value to set.
     */
    public void setIdValue(final Long idValue) {
        this.idValue = idValue;
    }

    /**
     * Gets the License Details.
     *
     * @return LicenseDetails
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_LICENSEDETAILS", insertable = false, updatable = false)
    public LicenseDetails getLicenseDetails() {
        // This is lazily loaded, so first access may need an open persistence context. The same
        // applies to the other lazy relations.
        return this.licenseDetails;
    }

    /**
     * Sets the License Details.
     *
     * @param licenseDetails the License Details to set.
     */
    public void setLicenseDetails(final LicenseDetails licenseDetails) {
        this.licenseDetails = licenseDetails;
    }

    /**
     * Gets the CopyrightHolder.
     *
     * @return CopyrightHolder
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_COPYRIGHTHOLDER", insertable = false, updatable = false)
    public CopyrightHolder getCopyrightHolder() {
        return this.copyrightHolder;
    }

    /**
     * Sets the CopyrightHolder.
     *
     * @param copyrightHolder the CopyrightHolder to set.
     */
    public void setCopyrightHolder(final CopyrightHolder copyrightHolder) {
        this.copyrightHolder = copyrightHolder;
    }

    /**
     * Gets the Contract.
     *
     * @return Contract
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_CONTRACT", insertable = false, updatable = false)
    public Contract getContract() {
        return this.contract;
    }

    /**
     * Sets the Contract.
     *
     * @param contract the Contract to set.
     */
    public void setContract(final Contract contract) {
        this.contract = contract;
    }

    /**
     * Gets the License.
     *
     * @return License
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_LICENSE", insertable = false, updatable = false)
    public License getLicense() {
        return this.license;
    }

    /**
     * Sets the license.
     *
     * @param license the License to set.
     */
    public void setLicense(final License license) {
        this.license = license;
    }

    /**
     * Gets the custom field.
     *
     * @return Field
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "ID_FIELD", nullable = false)
    public Field getField() {
        // This is the only relation this entity writes. ID_FIELD is non-null, and
        // getDisplayableValue reads it unconditionally.
        return this.field;
    }

    /**
     * Sets the field.
     *
     * @param field the Field to set.
     */
    public void setField(final Field field) {
        this.field = field;
    }

    /**
     * Gets the Deal.
     *
     * @return Deal
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_DEAL", insertable = false, updatable = false)
    public Deal getDeal() {
        return this.deal;
    }

    /**
     * Sets the deal.
     *
     * @param deal the deal to set.
     */
    public void setDeal(final Deal deal) {
        this.deal = deal;
    }

    /**
     * Gets the custom field value.
     *
     * @return value
     */
    @Column(name = "VALUE", length = 50)
    public String getValue() {
        // This holds either free text or the decimal id of a currency, frequency or dropdown
        // entry, in at most 50 characters.
        return this.value;
    }

    /**
     * Sets the custom field value.
     *
     * @param value the value to set.
     */
    public void setValue(final String value) {
        this.value = value;
    }
    
    /**
     * Get displayable value.
     *
     * @param currencies a list of currencies
     * @param frequencies a list of frequencies
     * @param existingFieldDropdowns a available list of fielddropdowns
     * @return displayable value.
     */
    @Transient
    public String getDisplayableValue(final List<Currency> currencies, final List<Frequency> frequencies,
            final Set<FieldDropdown> existingFieldDropdowns) {
        try {
            // for currency/frequency/field with value
            long idLong = Long.parseLong(this.value);
            // field and its type must be non-null. A null here throws NullPointerException, which
            // the catch below does not handle.
            switch (this.field.getType()) {
                case Currency:
                    if (currencies != null && !currencies.isEmpty()) {
                        for (Currency currency : currencies) {
                            // The first currency with a matching id wins. A null or empty list, or
                            // no match, shows the stored value.
                            if (currency.getIdCurrency() == idLong) {
                                return currency.getNameAndSymbol();
                            }
                        }
                    }
                    break;
                case Frequency:
                    if (frequencies != null && !frequencies.isEmpty()) {
                        for (Frequency frequency : frequencies) {
                            // The first frequency with a matching id wins. A null or empty list,
                            // or no match, shows the stored value.
                            if (frequency.getIdFrequency() == idLong) {
                                return frequency.getDescription();
                            }
                        }
                    }
                    break;
                case Alphanumeric:
                case Text:
                    // existingFieldDropdowns is not null-checked, unlike the lists above. It must
                    // be non-null whenever the field is a dropdown.
                    if(this.field.getDropdown()) {
                        for (FieldDropdown fieldDropdown :existingFieldDropdowns) {
                            if (fieldDropdown.getIdFieldDropdown() == idLong) {
                                return fieldDropdown.getValue();
                            }
                        }
                    }
                    break;
                // Other field types always show the stored value, even when it is numeric.
                default:
                    break;
            }
        } catch (NumberFormatException ex) {
            // just ignore
        }
        // default showing value field
        return this.value;
    }
}
