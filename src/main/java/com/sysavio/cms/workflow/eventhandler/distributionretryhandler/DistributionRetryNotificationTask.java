/*
 * Sends one title service request for a work order path, retrying on I/O errors with a fixed pause
 * between attempts; the attempt count and pause come from Util properties read once when the class
 * loads.
 */
package com.sysavio.cms.workflow.eventhandler.distributionretryhandler;

import com.ericsson.neptune.configuration.settings.client.NeptuneClient;
import com.sysavio.cms.workflow.eventhandler.utils.Util;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class DistributionRetryNotificationTask implements Callable<Void> {
    private static final Logger LOGGER = Logger.getLogger(DistributionRetryNotificationTask.class);
    private static final String NUMBER_OF_RETRIES = "distribution_retry_notification_retries";
    private static final String NUMBER_OF_RETRIES_INTERVAL = "distribution_retry_notification_retries_interval";

    private static final int RETRY_NUMBER = Util.getProperty(NUMBER_OF_RETRIES, 1);
    /**
     * The property is in seconds, so the default 10 becomes 10000 ms.
     */
    private static final long RETRY_INTERVAL = Util.getProperty(NUMBER_OF_RETRIES_INTERVAL, 10) * 1000;

    private String url;

    private DistributionRetryNotificationTask(String url) {
        this.url = url;
    }

    @Override
    public Void call() {
        sendRequest(url);
        return null;
    }
    
    private void sendRequest(String url) {
        // cnt counts total attempts, not extra retries: with the default of 1 a single failure
        // ends the loop, and 0 or less sends nothing and only logs the warning.
        int cnt = RETRY_NUMBER;
        NeptuneClient<Void> client = new NeptuneClient<>(NeptuneClient.Route.TITLE_SERVICE, new String[] {url});
        
        // Util.sleep re-sets the interrupt flag, so an interrupted pause also stops further
        // attempts.
        while (cnt > 0 && !Thread.currentThread().isInterrupted()) {
            try {
                client.invoke(Void.class, "");
                return;
            } catch (Exception ex) {
                LOGGER.error("Exception occurs when calling REST API.", ex);
                if (isTransient(ex)) {
                    cnt--;
                } else {
                    // Any non-I/O exception ends the loop after one more pause.
                    cnt = 0;
                }
                waitForRetry();
            }
        }
        LOGGER.warn("Fail to call REST API.");
    }
    
    private boolean isTransient(Exception ex) {
        return ex instanceof IOException;
    }
    
    private void waitForRetry() {
        Util.sleep(RETRY_INTERVAL);
    }
    
    public static DistributionRetryNotificationTask newInstance(String url) {
        return new DistributionRetryNotificationTask(url);
    }

}
