/*
 * Enables or disables rule sets, deletes them by id, uuid or package type, and reorders the
 * NORMALIZATION package's rule sets. Every operation requires the RulesManagement_Modify
 * permission. Five of the six methods log in with a username and password through the JBoss
 * SecurityClient, check the permission, act through managers obtained by name from InjectionUtil,
 * and log out in a finally block. One enable variant authenticates from an authorization header
 * instead. A missing permission gives 401 in the username/password methods. Any exception gives
 * 400, and success gives 200, all with a text/plain type.
 */
package com.sysavio.cms.services;

import com.sysavio.cms.rules.service.RuleDeleteException;
import com.sysavio.cms.rules.service.category.IPackageManager;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.transaction.TransactionManager;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.log4j.Logger;
import org.jboss.security.client.SecurityClient;
import org.jboss.security.client.SecurityClientFactory;

public class RulesUtilities implements IRulesUtilities {

    /**
     * This is the only permission checked anywhere in this class.
     */
    private static final String RULES_MANAGEMENT_MODIFY = "RulesManagement_Modify";

    private static final Logger logger = Logger.getLogger(RulesUtilities.class);

    @Override
    public Response enable(String username, String password, Boolean enabled,List<Integer> ruleSetIds) {
        logger.info("---- Configure Ruleset enable -----");
        logger.info("username: " + username + ", ruleSetIds: " + ruleSetIds + ", enable: " + enabled);

        SecurityClient securityClient =  null;
        try {

            // The permission check below runs only after login succeeds. Bad credentials throw
            // during login, which the catch turns into 400, not 401.
            securityClient = SecurityClientFactory.getSecurityClient();
            securityClient.setSimple(username, password);
            securityClient.login(); //when invalid credentials are supplied, this call will throw a LoginException
            if (!Authorizer.hasPermissionNoModule(RULES_MANAGEMENT_MODIFY)) {
                return Response.status(Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN).build();
            }

            IRuleManager ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
            // The ids and the enabled flag are passed straight through. Which rule sets change,
            // and what happens to unknown ids, is decided by the rule manager.
            ruleManager.setRuleSetsEnabled(ruleSetIds, enabled);

        } catch (Exception e) {
            logger.error(e);
            return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).build();
        } finally {
            securityClient.logout();
        }
        return Response.status(Status.OK).type(MediaType.TEXT_PLAIN).build();
    }

    @Override
    public Response enable(String authorizationHeader, Boolean enabled,List<Integer> ruleSetIds) {
        logger.error("---- second enable");
        RESTAuthentication auth = null;
        try {
            // Login and the permission check happen in one call. A null result means either one
            // failed, and unlike the other methods that gives 400 rather than 401.
            auth = RESTAuthentication.loginIfHasAllOfThePermissions(authorizationHeader, RULES_MANAGEMENT_MODIFY);
            if (auth == null) {
                return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).build();
            }

            IRuleManager ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
            ruleManager.setRuleSetsEnabled(ruleSetIds, enabled);

        } catch (Exception e) {
            logger.error(e);
            return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).build();
        } finally {
            // Logout is skipped when authentication returned null, because there is no session to
            // end.
            if (auth != null) auth.logout();
        }
        return Response.status(Status.OK).type(MediaType.TEXT_PLAIN).build();
    }

    @Override
    public Response delete(String username, String password, List<Integer> ruleSetIds) {
        logger.info("Delete Rulesets: " + ruleSetIds.toString());
        SecurityClient securityClient =  null;
        try {
            securityClient = SecurityClientFactory.getSecurityClient();
            securityClient.setSimple(username, password);
            securityClient.login(); //when invalid credentials are supplied, this call will throw a LoginException
            if (!Authorizer.hasPermissionNoModule(RULES_MANAGEMENT_MODIFY)) {
                return Response.status(Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN).build();
            }

            IRuleManager ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
            // All ids go to the rule manager in one call, so the whole delete either returns
            // normally or throws and gives 400.
            ruleManager.deleteRuleSets(ruleSetIds);

        } catch (Exception e) {
            logger.error(e);
            return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).build();
        } finally {
            securityClient.logout();
        }
        return Response.status(Status.OK).type(MediaType.TEXT_PLAIN).build();
    }

    @Override
    public Response deleteByUuid(String username, String password, String uuId) {
        logger.info("Delete Rulesets: " + uuId);
        SecurityClient securityClient =  null;
        try {
            securityClient = SecurityClientFactory.getSecurityClient();
            securityClient.setSimple(username, password);
            securityClient.login(); //when invalid credentials are supplied, this call will throw a LoginException
            if (!Authorizer.hasPermissionNoModule(RULES_MANAGEMENT_MODIFY)) {
                return Response.status(Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN).build();
            }

            IRuleManager ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
            // Several stored rule sets can share one uuid. Each is deleted by its own call in list
            // order, and an exception from any call stops the loop and gives 400.
            List<TreRuleSet> ruleSets = ruleManager.getRuleSetsByUuid(uuId);

            // A null list deletes nothing and still returns 200.
            if (ruleSets != null) {
                for (TreRuleSet ruleSet : ruleSets) {
                    ruleManager.deleteRuleSet(ruleSet.getRuleSetId());
                }
            }

        } catch (Exception e) {
            logger.error(e);
            return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).build();
        } finally {
            securityClient.logout();
        }

        return Response.status(Status.OK).type(MediaType.TEXT_PLAIN).build();
    }

    @Override
    public Response delete(String username, String password, String packageType) {

        SecurityClient securityClient =  null;
        // Only these four package types can be deleted through this method.
        String[] packageTypes = {"VALIDATION","NORMALIZATION","TARGETING","PROCESSING"};
        try {
            securityClient = SecurityClientFactory.getSecurityClient();
            securityClient.setSimple(username, password);
            securityClient.login(); //when invalid credentials are supplied, this call will throw a LoginException
            if (!Authorizer.hasPermissionNoModule(RULES_MANAGEMENT_MODIFY)) {
                return Response.status(Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN).build();
            }

            IRuleManager ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);

            // A null or empty type deletes every rule set in all four packages in the order
            // listed. If one package fails, the remaining packages are not attempted.
            if ((packageType != null) && (!packageType.isEmpty())) {
                // The type is matched without regard to case. For example, "targeting" becomes
                // "TARGETING" and matches. A type outside the list deletes nothing and still
                // returns 200.
                packageType = packageType.toUpperCase();
                if (Arrays.asList(packageTypes).contains(packageType)) {
                    logger.info("Try to delete " + packageType + " rule");
                    deleteTreRuleSets(ruleManager, packageType);
                }

            } else {
                for (String pack: packageTypes) {
                    logger.info("Try to delete all " + pack + " rule");
                    deleteTreRuleSets(ruleManager, pack);
                }
            }
        } catch (Exception e) {
            logger.error(e);
            return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).build();
        } finally {
            securityClient.logout();
        }
        return Response.status(Status.OK).type(MediaType.TEXT_PLAIN).build();
    }

    private void deleteTreRuleSets(IRuleManager ruleManager, String packageType) {
        List<Integer> ruleSetIds = new ArrayList<>();

        // Collects every rule set id in the package and deletes them with a single deleteRuleSets
        // call. An empty package passes an empty list.
        List<TreRuleSet> ruleSets = ruleManager.getRuleSetsByPackage(packageType);
        for (TreRuleSet ruleset: ruleSets) {
            ruleSetIds.add(ruleset.getRuleSetId());
        }

        try {
            ruleManager.deleteRuleSets(ruleSetIds);
        } catch (RuleDeleteException e) {
            // The checked RuleDeleteException is wrapped so it reaches the caller's catch block
            // and produces 400.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Response sortByUuids(String username, String password, String uuids) {
        logger.info("Sort RuleSet by UUIDs: " + uuids);
        // A null or empty uuid string returns 200 without logging in or changing anything.
        if (uuids != null && !uuids.isEmpty()) {
            logger.info("Sort RuleSet by UUIDs: " + uuids.split(",").length);
            SecurityClient securityClient = null;

            try {
                securityClient = SecurityClientFactory.getSecurityClient();
                securityClient.setSimple(username, password);
                securityClient.login(); //when invalid credentials are supplied, this call will throw a LoginException
                if (!Authorizer.hasPermissionNoModule(RULES_MANAGEMENT_MODIFY)) {
                    return Response.status(Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN).build();
                }

                // Login and the permission check above happen before the transaction is begun, so
                // a rejected caller never opens a transaction.
                TransactionManager transactionManager = InjectionUtil.injectInstance("java:/TransactionManager", TransactionManager.class);

                try {

                    transactionManager.begin();

                    IPackageManager packageManager = InjectionUtil.injectInstance("cms/PackageManagerImpl/local", IPackageManager.class);
                    // Only the first package matching the name NORMALIZATION is reordered.
                    TrePackage pkg = packageManager.getPackageByNameFirstMatching("NORMALIZATION");
                    // The package's own rule set list is reordered in place between begin and
                    // commit.
                    sortRulesetByUUIDs(pkg.getRuleSets(), uuids);
                    transactionManager.commit();

                } catch (Exception e) {
                    logger.error(e.getMessage(), e);

                    // Any failure after begin, including a failed commit, rolls back and returns
                    // 400. If the rollback itself throws, the outer catch also returns 400.
                    transactionManager.rollback();
                    return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).build();
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return Response.status(Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN).build();
            } finally {
                securityClient.logout();
            }

        }
        return Response.status(Status.OK).type(MediaType.TEXT_PLAIN).build();
    }

    /**
     * Moves the rule sets named in uuids to the front of the list in the order given, and leaves
     * the rest in their existing relative order.
     */
    private void sortRulesetByUUIDs(List<TreRuleSet> rulesets, String uuids) {
        List<TreRuleSet> sortedTreRuleSets = new ArrayList<>();
        // The regex also strips spaces around commas, so "a , b" splits into "a" and "b". A uuid
        // that matches no rule set is skipped.
        for (String uuid : uuids.trim().split("\\s*,\\s*")) {
            for (TreRuleSet r : rulesets) {
                if (r.getUuid().toString().equals(uuid.trim())) {
                    sortedTreRuleSets.add(r);
                }
            }
        }
        logger.debug("###### SORTED: " + sortedTreRuleSets);
        // Trace: [A,B,C,D] with uuids "C,A" collects [C,A]. Removing them leaves [B,D], and
        // inserting at index 0 gives [C,A,B,D].
        rulesets.removeAll(sortedTreRuleSets);
        rulesets.addAll(0, sortedTreRuleSets);
    }
}
