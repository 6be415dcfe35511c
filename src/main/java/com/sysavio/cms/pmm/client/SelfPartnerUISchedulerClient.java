/*
 * Partner scheduler client identified by the name "SELF".
 */
package com.sysavio.cms.pmm.client;

public class SelfPartnerUISchedulerClient extends PartnerUISchedulerClient {
    
    @Override
    public String getName() {
        return "SELF";
    }

   
}
