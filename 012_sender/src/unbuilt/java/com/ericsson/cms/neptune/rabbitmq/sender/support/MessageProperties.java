/*
 * Holds the AMQP properties of one message to send as plain mutable fields; every field except
 * headers starts null, and each getter returns the stored object itself rather than a copy.
 */
package com.ericsson.cms.neptune.rabbitmq.sender.support;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The AMQP properties (priority, content type, delivery mode, headers...) of a message to send.
 */
public class MessageProperties {

    /**
     * Boxed, so it stays null until setPriority is called, and a null passed to the setter is kept
     * as is.
     */
    private Integer priority;

    private String contentType;

    private String contentEncoding;

    private Date timestamp;

    private String type;

    private String appId;

    private String clusterId;

    /**
     * Unlike messageId, this is held as bytes, and the array is kept by reference.
     */
    private byte[] correlationId;

    private Integer deliveryMode;

    private String replyTo;

    private String messageId;

    private String userId;

    private String expiration;

    /**
     * Starts as an empty HashMap, so callers can put headers through getHeaders without calling
     * setHeaders first.
     */
    private Map<String, Object> headers = new HashMap<String, Object>();

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * The given Date is stored, not copied, so changing it afterwards changes this timestamp too.
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public byte[] getCorrelationId() {
        return correlationId;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show here.
     */
    public void setCorrelationId(byte[] correlationId) {
        this.correlationId = correlationId;
    }

    public Integer getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(Integer deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * Returns the live map: entries added to the result change these properties directly.
     */
    public Map<String, Object> getHeaders() {
        return headers;
    }

    /**
     * Replaces the whole map rather than merging into it; passing null makes getHeaders return
     * null afterwards.
     */
    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers;
    }

}
