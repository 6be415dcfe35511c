/*
 * Declares how callers publish objects to RabbitMQ in four styles: without a confirm, blocking for
 * a broker confirm, blocking with retries after a confirm timeout, and with an asynchronous
 * callback. Each style comes in four overloads that add an explicit exchange, a
 * MessagePropertiesSetter, or both; in NewMessageSender the shorter overloads pass null for what
 * they omit. setWaitForConfirmMilli sets the timeout used by the confirming styles.
 */
package com.ericsson.cms.neptune.rabbitmq.sender;

import com.ericsson.cms.neptune.rabbitmq.sender.support.AsynCallback;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessagePropertiesSetter;

public interface INewMessageSender {

    void sendWithNoConfirm(String routingKey, Object message);

    void sendWithNoConfirm(String exchange, String routingKey, Object message);

    void sendWithNoConfirm(String routingKey, Object message, MessagePropertiesSetter propertiesSetter);

    void sendWithNoConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter propertiesSetter);

    Boolean sendWithSyncConfirm(String routingKey, Object message);

    Boolean sendWithSyncConfirm(String exchange, String routingKey, Object message);

    Boolean sendWithSyncConfirm(String routingKey, Object message, MessagePropertiesSetter propertiesSetter);

    Boolean sendWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter propertiesSetter);

    /**
     * maxRetryCount is the number of extra attempts after the first one, and interval is the pause
     * in milliseconds before each of them; NewMessageSender retries only after a confirm timeout.
     */
    Boolean sendAndRetryWithSyncConfirm(String routingKey, Object message, int maxRetryCount, int interval);

    Boolean sendAndRetryWithSyncConfirm(String exchange, String routingKey, Object message
            , int maxRetryCount, int interval);

    Boolean sendAndRetryWithSyncConfirm(String routingKey, Object message, MessagePropertiesSetter propertiesSetter
            , int maxRetryCount, int interval);

    Boolean sendAndRetryWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter propertiesSetter
            , int maxRetryCount, int interval);

    /**
     * NewMessageSender throws UnsupportedOperationException for every overload of this style.
     */
    void sendWithAsyncConfirm(String routingKey, Object message, AsynCallback callback);

    void sendWithAsyncConfirm(String exchange, String routingKey, Object message, AsynCallback callback);

    void sendWithAsyncConfirm(String routingKey, Object message, MessagePropertiesSetter propertiesSetter, AsynCallback callback);

    void sendWithAsyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter propertiesSetter, AsynCallback callback);

    void setWaitForConfirmMilli(int waitForConfirmMilli);
}
