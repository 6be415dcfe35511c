/*
 * Maps CM_SM_ASSETS, binding a title to a licence through a composite key made of the title id as
 * text and the licence id. The ID_LICENSE column is written only through that key, while the
 * License association just reads it, so the two must agree.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A title (asset) bound to a licence.
 */
@Entity
@Table(name = "CM_SM_ASSETS")
public class SmAssets implements Serializable {

    private static final long serialVersionUID = 1L;

    private SmAssetsId id;
    private License license;

    public SmAssets() {
    }

    /**
     * The id's idLicense must equal the licence's own id, because only the key writes ID_LICENSE.
     */
    public SmAssets(final SmAssetsId id, final License license) {
        this.id = id;
        this.license = license;
    }

    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride(name = "idAsset", column = @Column(name = "ID_ASSET", nullable = false, length = 50)),
            @AttributeOverride(name = "idLicense", column = @Column(name = "ID_LICENSE", nullable = false)) })
    public SmAssetsId getId() {
        return this.id;
    }

    public void setId(final SmAssetsId id) {
        this.id = id;
    }

    /**
     * With insertable and updatable set to false, this second mapping of ID_LICENSE never writes
     * the column, so setLicense alone does not change the stored licence.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_LICENSE", nullable = false, insertable = false, updatable = false)
    public License getLicense() {
        return this.license;
    }

    public void setLicense(final License license) {
        this.license = license;
    }
}
