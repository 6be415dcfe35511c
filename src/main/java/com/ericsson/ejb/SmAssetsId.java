/*
 * Holds the composite key of a title bound to a licence and gives it value equality, so two keys
 * with the same title text and licence id compare equal, which the persistence context relies on
 * when it looks rows up by key.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a title (asset) bound to a licence: the title id as text and the licence id.
 */
@Embeddable
public class SmAssetsId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String idAsset;
    private Long idLicense;

    public SmAssetsId() {
    }

    public SmAssetsId(final String idAsset, final Long idLicense) {
        this.idAsset = idAsset;
        this.idLicense = idLicense;
    }

    @Column(name = "ID_ASSET", nullable = false, length = 50)
    public String getIdAsset() {
        return this.idAsset;
    }

    public void setIdAsset(final String idAsset) {
        this.idAsset = idAsset;
    }

    @Column(name = "ID_LICENSE", nullable = false)
    public Long getIdLicense() {
        return this.idLicense;
    }

    public void setIdLicense(final Long idLicense) {
        this.idLicense = idLicense;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SmAssetsId)) {
            return false;
        }
        SmAssetsId that = (SmAssetsId) other;
        // Null-safe per field: two null titles match, while a null and a non-null title do not.
        return (idAsset == null ? that.idAsset == null : idAsset.equals(that.idAsset))
                && (idLicense == null ? that.idLicense == null : idLicense.equals(that.idLicense));
    }

    @Override
    public int hashCode() {
        // Seeded with 17 and multiplied by 37 for each field, with 0 standing for null; when both
        // fields are null the result is 37 * (37 * 17) = 23273, and keys that are equal always
        // hash alike.
        int result = 17;
        result = 37 * result + (idAsset == null ? 0 : idAsset.hashCode());
        result = 37 * result + (idLicense == null ? 0 : idLicense.hashCode());
        return result;
    }
}
