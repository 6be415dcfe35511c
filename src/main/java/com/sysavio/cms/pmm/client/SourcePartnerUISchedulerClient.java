/*
 * Partner scheduler client identified by the name "SOURCE".
 */
package com.sysavio.cms.pmm.client;

public class SourcePartnerUISchedulerClient extends PartnerUISchedulerClient {

    @Override
    public String getName() {
        return "SOURCE";
    }

}
