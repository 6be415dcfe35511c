/*
 * Holds the contact fields that every contact entity shares. As a mapped superclass it has no
 * table of its own, so each subclass gets these columns in its own table next to its link to an
 * owner. The mapping annotations sit on the getters, so JPA reads and writes state through the
 * accessors rather than the fields.
 */
package com.ericsson.ejb;

import org.hibernate.annotations.Type;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;

/**
 * Contact details shared by the contacts of copyright holders, contracts and deals. Their ids come
 * from one sequence, so a contact id names one contact whatever its owner.
 */
@MappedSuperclass
public abstract class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idContact;
    private String name;
    private String email;
    private String mobile;
    private String office;
    private String work;
    private Boolean notify;

    /**
     * With allocationSize 1, Hibernate fetches one sequence value per insert instead of reserving
     * a block, so a new contact's id is null until persist assigns it, before the row is flushed.
     */
    @Id
    @SequenceGenerator(name = "ContactID Sequence Generator", sequenceName = "CM_CONTACT_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ContactID Sequence Generator")
    @Column(name = "ID_CONTACT", unique = true, nullable = false)
    public Long getIdContact() {
        return this.idContact;
    }

    public void setIdContact(final Long idContact) {
        this.idContact = idContact;
    }

    @Column(name = "NAME", length = 255)
    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Column(name = "EMAIL", length = 255)
    public String getEmail() {
        return this.email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    @Column(name = "MOBILE", length = 50)
    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(final String mobile) {
        this.mobile = mobile;
    }

    @Column(name = "OFFICE", length = 50)
    public String getOffice() {
        return this.office;
    }

    public void setOffice(final String office) {
        this.office = office;
    }

    @Column(name = "WORK", length = 50)
    public String getWork() {
        return this.work;
    }

    public void setWork(final String work) {
        this.work = work;
    }

    /**
     * The yes_no type stores true as Y and false as N in the one-character column, and a null
     * Boolean stays null.
     */
    @Type(type = "yes_no")
    @Column(name = "NOTIFY", length = 1)
    public Boolean getNotify() {
        return this.notify;
    }

    public void setNotify(final Boolean notify) {
        this.notify = notify;
    }
}
