/*
 * A lookup row of CM_DELIVERY_METHOD that holds a database-assigned id and a text name of up to
 * 255 characters. It has no links to other entities, so it is read and written on its own.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Delivery method.
 */
@Entity
@Table(name = "CM_DELIVERY_METHOD")
public class DeliveryMethod implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idDeliveryMethod;
    private String deliveryMethod;

    /**
     * IDENTITY leaves the id null on a new object until persist inserts the row and reads the
     * generated key back.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_DELIVERY_METHOD", unique = true, nullable = false)
    public Long getIdDeliveryMethod() {
        return this.idDeliveryMethod;
    }

    public void setIdDeliveryMethod(final Long idDeliveryMethod) {
        this.idDeliveryMethod = idDeliveryMethod;
    }

    @Column(name = "DELIVERY_METHOD", length = 255)
    public String getDeliveryMethod() {
        return this.deliveryMethod;
    }

    public void setDeliveryMethod(final String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }
}
