/*
 * Maps a row of CM_CURRENCY with a name and a symbol, and lists the license details and revenue
 * pricings priced in it. Both sets are owned from the child side by their currency property and
 * cascade every operation, so removing a currency also removes those rows.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Currency of prices.
 */
@Entity
@Table(name = "CM_CURRENCY")
public class Currency implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idCurrency;
    private String name;
    private String symbol;
    /**
     * Both sets start empty, so callers can iterate over them or add to them on a new currency
     * without a null check.
     */
    private Set<LicenseDetails> licenseDetails = new HashSet<LicenseDetails>(0);
    private Set<RevenuePricing> revenuePricings = new HashSet<RevenuePricing>(0);

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_CURRENCY", unique = true, nullable = false)
    public Long getIdCurrency() {
        return this.idCurrency;
    }

    public void setIdCurrency(final Long idCurrency) {
        this.idCurrency = idCurrency;
    }

    @Column(name = "NAME", length = 100)
    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Up to 20 characters in the generated schema. getNameAndSymbol treats a null symbol and an
     * empty one alike.
     */
    @Column(name = "SYMBOL", length = 20)
    public String getSymbol() {
        return this.symbol;
    }

    public void setSymbol(final String symbol) {
        this.symbol = symbol;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "currency", cascade = CascadeType.ALL)
    public Set<LicenseDetails> getLicenseDetails() {
        return this.licenseDetails;
    }

    public void setLicenseDetails(final Set<LicenseDetails> licenseDetails) {
        this.licenseDetails = licenseDetails;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "currency", cascade = CascadeType.ALL)
    public Set<RevenuePricing> getRevenuePricings() {
        return this.revenuePricings;
    }

    public void setRevenuePricings(final Set<RevenuePricing> revenuePricings) {
        this.revenuePricings = revenuePricings;
    }

    /**
     * @return the name followed by the symbol in brackets, e.g. "Euro (EUR)"; the name alone without a symbol
     */
    @Transient
    public String getNameAndSymbol() {
        // An empty symbol counts as missing, so a currency named Euro with the symbol "" yields
        // "Euro" and never "Euro ()".
        if (this.symbol == null || this.symbol.length() == 0) {
            return this.name;
        }
        // The text is built fresh on each call. The @Transient mark stops Hibernate from mapping
        // this getter to a column.
        return this.name + " (" + this.symbol + ")";
    }
}
