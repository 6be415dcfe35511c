package com.ericsson.cms.contractmgmt.scheduler;

import com.ericsson.cms.scheduler.IRecoveryService;
import com.ericsson.cms.scheduler.ISchedulerCallback;
import com.ericsson.cms.scheduler.ScheduleAssociatedEntityType;
import com.ericsson.ejb.ExpiringDetail;
import com.ericsson.mail.MailUtil;
import com.ericsson.service.IContractManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IDealManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

/**
 * Scheduler callback of the contract manager's expiry reminder job (created by
 * EmailNotificationManager): mails each notify contact of a copyright holder, contract or deal
 * about the contracts, deals and licences that expire within its reminder period.
 */
public class CMEmailNotificationSchedulerCallback implements ISchedulerCallback {

    private static final Logger logger = Logger.getLogger(CMEmailNotificationSchedulerCallback.class);

    /**
     * Entity type this callback handles; performAction compares the incoming type against it.
     */
    private static final String ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION = ScheduleAssociatedEntityType.CMS_EMAIL_NOTIFICATION
            .getEntityType();

    /** {@inheritDoc} */
    @Override
    public void performAction(long jobId, String associatedEntityType, Set<Long> associatedEntityIds, String filterName,
            Date filterValue, Date execDate, IRecoveryService rs) {
        logger.info("performAction() called with jobId : " + jobId + ", associatedEntityType : " + associatedEntityType);

        if (ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION.equals(associatedEntityType)) {
            try {
                // The managers are fetched by their local names on every run.
                ICopyrightHolderManager copyrightHolderManager = InjectionUtil.injectInstance(
                        "cms/CopyrightHolderManager/local", ICopyrightHolderManager.class);
                IContractManager contractManager = InjectionUtil.injectInstance("cms/ContractManager/local",
                        IContractManager.class);
                IDealManager dealManager = InjectionUtil.injectInstance("cms/DealManager/local", IDealManager.class);

                // Holders with expiring contracts, then contracts with expiring deals, then deals
                // with expiring licences. Each row names the child, its parent, the expiry date
                // and the address to mail.
                notify("Copyright Holder", "Contract", copyrightHolderManager.getAllCopyrightHoldersWithExpiringContracts());
                notify("Contract", "Deal", contractManager.getAllContractsWithExpiringDeals());
                notify("Deal", "License", dealManager.getAllDealsWithExpiringLicenses());
            } catch (Exception e) {
                logger.error("Exception occurred while sending the expiry notifications.", e);
            }

            TransactionManager transactionManager = null;
            boolean begun = false;
            try {
                // Marking the job done needs its own transaction, which is begun and committed
                // here around markDone.
                transactionManager = (TransactionManager) new InitialContext()
                        .lookup("java:/TransactionManager");
                transactionManager.begin();
                begun = true;
                rs.markDone();
                transactionManager.commit();
            } catch (Exception e) {
                logger.error(e);
                // A rollback is tried only when begin succeeded; a failed lookup or begin leaves
                // nothing to roll back.
                if (begun) {
                    try {
                        transactionManager.rollback();
                    } catch (Exception re) {
                        logger.error(re);
                    }
                }
            }
        } else {
            // Nothing is sent and the job is not marked done for a foreign type.
            logger.warn("Associated entityType other than " + ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION
                    + " is not handled by CMEmailNotificationSchedulerCallback.");
        }
    }

    /**
     * Sends one mail per row: "<child kind> <name> of <parent kind> <parent> expires on <date>".
     * A failed mail is logged and the others are still sent.
     */
    private void notify(String parentKind, String childKind, List<ExpiringDetail> details) {
        // Uses the date-time format of the JVM's default locale, made once per call and reused for
        // every row.
        DateFormat format = DateFormat.getDateTimeInstance();
        for (ExpiringDetail detail : details) {
            // Rows with no address, or an address of only spaces, are skipped.
            if (detail.getEmail() == null || detail.getEmail().trim().length() == 0) {
                continue;
            }
            String subject = childKind + " " + detail.getName() + " expires";
            // For example, licence L of deal D gives the subject "License L expires" and a body
            // "License L of Deal D expires on " followed by the formatted date. A missing date
            // leaves the body ending after "on ".
            String body = childKind + " " + detail.getName() + " of " + parentKind + " " + detail.getParentName()
                    + " expires on " + (detail.getExpiryDate() == null ? "" : format.format(detail.getExpiryDate()));
            try {
                // One mail per row, sent to that row's address alone.
                MailUtil.sendMail(subject, body, Collections.singleton(detail.getEmail()));
            } catch (Exception e) {
                // Only the message is logged, and the loop goes on with the next row.
                logger.error("Error sending email to " + detail.getEmail() + ": " + e.getLocalizedMessage());
            }
        }
    }
}
