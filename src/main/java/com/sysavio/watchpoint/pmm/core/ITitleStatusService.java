/*
 * Declares the status notices sent for a title: asset received, metadata received, a status update
 * and a general success or failure notice with a redirect source and an error code.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.entities.Title;

public interface ITitleStatusService
{

    void sendAssetReceivedStatus(Title title, String transactionId, String source, String username, String cause);

    void sendAssetReceivedStatus(Title title, String transactionId, Long fileId, String source, String username, String cause);

    void sendMetadataReceivedStatus(Title title, String transactionId, String source, String username);

    void sendMetadataReceivedStatus(Title title, Long version, String transactionId, String source, String username);

    void updateTitleStatus(Title title);

    void sendStatus(Title title, String transactionId, String source, boolean status, String username, String redirectSourceId, String errorCode);

}
