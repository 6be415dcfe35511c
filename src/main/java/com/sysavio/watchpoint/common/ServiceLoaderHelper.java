package com.sysavio.watchpoint.common;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;

import java.util.ServiceLoader;

/**
 * Asks the providers found through ServiceLoader.
 */
public class ServiceLoaderHelper {

    /**
     * @return the history token of the first IHistoryTokenProvider that knows the job, null when
     *         none does
     */
    public static String getHistoryToken(Job job) {
        for (IHistoryTokenProvider provider : ServiceLoader.load(IHistoryTokenProvider.class,
                ServiceLoaderHelper.class.getClassLoader())) {
            String token = provider.getHistoryToken(job);
            if (token != null) {
                return token;
            }
        }
        return null;
    }
}
