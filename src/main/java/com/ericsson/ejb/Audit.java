package com.ericsson.ejb;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;

/**
 * This class implements the Audit Entity.
 */
@Entity
@Table(name = "CM_AUDIT", uniqueConstraints = @UniqueConstraint(columnNames = "AUDIT_ID"))
public class Audit implements Serializable {

    /**
     * Changing this value breaks deserialization of instances serialized with the old one.
     */
    private static final long serialVersionUID = -657543708650348054L;

    /**
     * The mapping annotations sit on the getters, so JPA reads and writes these fields through the
     * getters and setters. Renaming a getter changes the mapped property.
     */
    private Long idAudit;
    private String auditMessage;
    private String userName;
    private Long auditType;
    private Date createDate;
    private Long auditAction;

    /**
     * JPA needs this no-argument constructor. It leaves createDate null, so createDate must be set
     * before persisting.
     */
    public Audit() {
        //do nothing
    }

    /**
     * Constructs a new Audit entity.
     * 
     * @param auditMessage The audit message
     * @param userName The user name
     * @param auditAction The action
     * @param auditType The audit type
     * @param createDate The audit created date
     */
    public Audit(final String auditMessage, final String userName, final Long auditAction, final Long auditType,
            final Date createDate) {
        this.auditMessage = auditMessage;
        this.userName = userName;
        this.auditAction = auditAction;
        this.auditType = auditType;
        this.createDate = createDate;
    }

    /**
     * Constructs a new Audit entity.
     * 
     * @param auditMessage The audit message
     * @param userName The user name
     * @param auditType The audit type
     * @param createDate The audit created date
     */
    public Audit(final String auditMessage, final String userName, final Long auditType, final Date createDate) {
        // This constructor leaves auditAction null. AUDIT_ACTION is not declared non-null, so such
        // rows can be stored.
        this.auditMessage = auditMessage;
        this.userName = userName;
        this.auditType = auditType;
        this.createDate = createDate;
    }

    /**
     * Gets the id audit.
     * 
     * @return idAudit
     */
    @Id
    @Column(name = "AUDIT_ID", unique = true, nullable = false, precision = 22, scale = 0)
    @SequenceGenerator(name = "AuditID Sequence Generator", sequenceName = "CM_AUDIT_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "AuditID Sequence Generator")
    public Long getIdAudit() {
        // This is null until the entity is persisted. The id then comes from CM_AUDIT_SEQ, one
        // sequence value per insert, because allocationSize is 1.
        return idAudit;
    }

    /**
     * Sets the id audit.
     * 
     * @param idAudit the id audit to set.
     */
    public void setIdAudit(final Long idAudit) {
        this.idAudit = idAudit;
    }

    /**
     * Gets the audit message.
     * 
     * @return auditMessage
     */
    @Column(name = "AUDIT_MESSAGE", unique = false, length = 2000)
    public String getAuditMessage() {
        // The column holds up to 2000 characters. Nothing here shortens a longer message, such as
        // a long JSON pattern from AuditMessages.
        return auditMessage;
    }

    /**
     * Sets the audit message.
     * 
     * @param auditMessage the audit message to set.
     */
    public void setAuditMessage(final String auditMessage) {
        this.auditMessage = auditMessage;
    }

    /**
     * Gets the user name.
     * 
     * @return userName
     */
    @Column(name = "USER_NAME", unique = false, length = 100)
    public String getUserName() {
        // The column holds up to 100 characters.
        return userName;
    }

    /**
     * Sets the user name.
     * 
     * @param userName the userName to set.
     */
    public void setUserName(final String userName) {
        this.userName = userName;
    }

    /**
     * Gets the audit type.
     * 
     * @return auditType
     */
    @Column(name = "AUDIT_TYPE", unique = false)
    public Long getAuditType() {
        return auditType;
    }

    /**
     * Sets the audit type.
     * 
     * @param auditType the auditType to set.
     */
    public void setAuditType(final Long auditType) {
        this.auditType = auditType;
    }

    /**
     * Gets the created date.
     * 
     * @return createDate
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "CREATEDATE", nullable = false)
    public Date getCreateDate() {
        // CREATEDATE is non-null, and this is a full timestamp, not just a date.
        return createDate;
    }

    /**
     * Sets the created date.
     * 
     * @param createDate the created date to set.
     */
    public void setCreateDate(final Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Gets the audit action.
     * 
     * @return auditAction
     */
    @Column(name = "AUDIT_ACTION", unique = false)
    public Long getAuditAction() {
        return auditAction;
    }

    /**
     * Sets the audit action.
     * 
     * @param auditAction the audit action to set.
     */
    public void setAuditAction(final Long auditAction) {
        this.auditAction = auditAction;
    }

    @Override
    public String toString() {
        // The output includes the user name and the full message text.
        return "UserName : " + this.userName + " - AuditType: " + this.auditType + " - AuditAction: "
                + this.auditAction + " - CreateDate; " + this.createDate + " - AuditMessage: "
                + this.auditMessage;
    }
}
