/*
 * Keeps an in-memory, cluster-synchronised cache of rule sets, indexed three ways: by package
 * name, by numeric rule set id and by uuid string. At startup init joins the cluster, subscribes
 * to a distributed topic and loads every package from the package manager. Local edits go through
 * updateCache, which changes the maps under the instance lock and then publishes a message on a
 * separate thread. Messages from other members are applied in onMessage without being republished,
 * and messages from the local member are skipped. Readers go straight to the concurrent maps
 * without locking.
 */
package com.sysavio.marvin.engine;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.ITopicMessageListener;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.cms.rules.service.category.IPackageManager;
import com.sysavio.cms.rules.service.category.IRuleManagerCache;
import com.sysavio.cms.rules.service.category.PackageRetrievalException;
import com.sysavio.cms.rules.service.category.TreRuleSetCachable;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.util.DistributedTopic;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;

@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@DependsOn("Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
@Local({IRuleManagerCache.class})
public class RuleManagerCache implements IRuleManagerCache, ITopicMessageListener<UpdateRulesCacheMessage> {
    // Members publish and subscribe on this name, so their cache messages meet on one topic.
    private static final String DISTRIBUTED_RULES_TOPIC_NAME = "DistributedRulesTopic";


    // Each package's list is kept in cache order, and reSyncOrder renumbers entries from their
    // position in this list.
    private Map<String, List<TreRuleSetCachable>> rulesByPackage = new ConcurrentHashMap<>();
    private Map<Integer, TreRuleSetCachable> rulesById = new ConcurrentHashMap<>();
    // Keys here are uuid strings, so callers of getRuleSet(String) must pass the same text form.
    private Map<String, TreRuleSetCachable> rulesByUuid = new ConcurrentHashMap<>();
    private static final Logger logger = Logger.getLogger(RuleManagerCache.class);

    // These lookups run in field initialisers, so a missing JNDI entry makes the constructor
    // throw, which is why it declares Exception.
    private TransactionManager transactionManager = (TransactionManager) new InitialContext()
            .lookup("java:/TransactionManager");
    private IPackageManager packageManager = InjectionUtil.injectInstance("cms/PackageManagerImpl/local",
            IPackageManager.class);

    private DistributedTopic<UpdateRulesCacheMessage> distributedTitleTopic;
    private IClusterService hzcs;
    private HazelcastInstance haz;

    public RuleManagerCache() throws Exception {
    }

    @javax.annotation.PostConstruct
    public void init() throws Exception {
        logger.info("Bringing up the RuleManagerCache.");

        // The cluster service is kept because onMessage asks it whether a sender is the local
        // member.
        hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        haz = hzcs.getInstance();
        if (haz.getConfig() != null) {
            logger.info("RuleManagerCache is a part of cluster: " + haz.getConfig().getGroupConfig().getName());
        }

        distributedTitleTopic = new DistributedTopic<UpdateRulesCacheMessage>(DISTRIBUTED_RULES_TOPIC_NAME);
        ServiceRegistry.getDefault().register(distributedTitleTopic.getServiceName(), distributedTitleTopic);
        distributedTitleTopic.start();

        // Subscription happens before the initial load, so remote updates can arrive while the
        // maps are still being filled.
        distributedTitleTopic.subscribe(this);

        // If a transaction is already active the load joins it; otherwise this method begins and
        // commits its own.
        boolean isTransactionOwner = transactionManager.getTransaction() == null;

        if (!isTransactionOwner) {
            load();
        } else {
            transactionManager.begin();
            load();
            transactionManager.commit();
        }
        logger.info("RuleManagerCache loaded.");
    }

    @Override
    public void onMessage(UpdateRulesCacheMessage msg) {
        logger.info("Got message rulesCache message from " + msg.getSender());

        // The sender applied the change to its own maps before publishing, so applying it again
        // here is not needed.
        if ((hzcs.isLocalMember(msg.getSender()))) {
            logger.info("Skipping local message from " + msg.getSender());
            return;
        }

        try {
            transactionManager.begin();

            // A message carrying a rule set is applied as a single change with clusterSend false,
            // so it is not broadcast again and cannot bounce between members; otherwise the whole
            // named package is reloaded.
            if (msg.getTreRuleSet() != null) {
                updateCache(msg.getTreRuleSet(), msg.isDelete(), false);

            } else {
                // If no package matches, loadCacheHelper ignores the null but pack.getName()
                // throws, so the catch below rolls back and logs.
                TrePackage pack = packageManager.getPackageByNameFirstMatching(msg.getPackageToReload());
                loadCacheHelper(pack);
                msg.setPackageToReload(pack.getName());
            }

            transactionManager.commit();

        } catch (Exception e) {
            // Rollback failures are swallowed so the original exception is the one logged; map
            // changes made before the failure are not undone by the rollback.
            try {
                transactionManager.rollback();
            } catch (Exception e1) {
                // NO-OP
            }
            logger.error(e);
        }
    }


    // Only the id and uuid maps are replaced; rulesByPackage keeps entries for packages that the
    // package manager no longer returns.
    public void load() {
        rulesById = new ConcurrentHashMap<>();
        rulesByUuid = new ConcurrentHashMap<>();

        List<TrePackage> packs = packageManager.getPackages();
        for (TrePackage p : packs) {
            loadCacheHelper(p);
        }
    }

    @Override
    public void updateCache(TreRuleSet ruleSet, boolean isDelete) {
        updateCache(ruleSet, isDelete, true);
    }

    // Number of rule sets in the package; 0 if the package can't be read.
    public synchronized Integer getPackageRuleSetCount(String packageName) {
        Integer currentCount = 0;
        try {
            // The count comes from the package manager, not from the cached list, so it can differ
            // from getRuleSetsByPackage(packageName).size().
            currentCount = packageManager.getPackageByNameFirstMatching(packageName).getRuleSets().size();
        } catch (Exception e) {
            logger.error(e);
        }
        return currentCount;
    }

    // Renumbers a package's rule sets to their list positions and copies each new number into the
    // id and uuid entries, e.g. orders [0, 2, 3] become [0, 1, 2].
    private void reSyncOrder(String pkgName) {
        // The package list must exist here; updateCache creates it before calling the helpers.
        List<TreRuleSetCachable> ruleSets = getRuleSetsByPackage(pkgName);
        int ndx = 0;
        for (Iterator<TreRuleSetCachable> iterator = ruleSets.iterator(); iterator.hasNext(); ) {
            TreRuleSetCachable trsc = iterator.next();
            if (trsc.getOrder() != ndx) {
                logger.debug("Cache: Changing order number of ruleset " + trsc.getRuleName() + " from " + trsc.getOrder() + " to " + ndx);

                trsc.setOrder(ndx);

                TreRuleSetCachable id_rs = rulesById.get(trsc.getRuleSetId());
                id_rs.setOrder(ndx);

                TreRuleSetCachable uuid_rs = rulesByUuid.get(trsc.getUuid());
                uuid_rs.setOrder(ndx);
            }
            ndx++;
        }
    }

    // Synchronized so that concurrent local calls and remote messages change the three maps one at
    // a time.
    private synchronized void updateCache(TreRuleSet ruleSet, boolean isDelete, boolean clusterSend) {
        logger.debug("Updating cache for ruleset [" + ruleSet.getRuleName() + "] ClusterSend: " + clusterSend);

        //Create package if it doesn't exist.
        if (rulesByPackage.get(ruleSet.getTpackage().getName()) == null) {
            // Guarantees a non-null list for the helpers, which read the package list without
            // checking for null.
            rulesByPackage.put(ruleSet.getTpackage().getName(), new ArrayList<>());
        }

        if (isDelete) {
            updateCacheForDelete(ruleSet);
        } else {
            updateCacheForUpdate(ruleSet);
        }

        // Only locally started changes are broadcast; calls coming from onMessage pass false.
        if (clusterSend) {
            UpdateRulesCacheMessage msg = new UpdateRulesCacheMessage();
            msg.setTreRuleSet(ruleSet);
            msg.setDelete(isDelete);
            msg.setPackageToReload(ruleSet.getTpackage().getName());
            updateOtherNodes(msg);
        }
    }

    /*
     * Handles update cache when rulset is being deleted.
     */
    private void updateCacheForDelete(TreRuleSet ruleSet) {
        List<TreRuleSetCachable> ruleSets = getRuleSetsByPackage(ruleSet.getTpackage().getName());
        // A filtered copy replaces the list rather than removing in place, e.g. ids [7, 9, 12]
        // with 9 deleted give [7, 12], which reSyncOrder then numbers 0 and 1.
        List<TreRuleSetCachable> newRuleSets = ruleSets.stream().filter(it -> !it.getRuleSetId().equals(ruleSet.getRuleSetId())).collect(Collectors.toList());

        //Update rulesByPackage cache.
        rulesByPackage.put(ruleSet.getTpackage().getName(), newRuleSets);
        //Update rulesById cache
        rulesById.remove(ruleSet.getRuleSetId());

        //Update rulesByUuid cache
        rulesByUuid.remove(ruleSet.getUuid().toString());

        reSyncOrder(ruleSet.getTpackage().getName());
    }

    /*
     * Handles the update cache when ruleset is being updated.
     */
    private void updateCacheForUpdate(TreRuleSet ruleSet) {
        // One wrapper object is stored in all three maps, so it is shared between them.
        TreRuleSetCachable rs = new TreRuleSetCachable(ruleSet);

        //Update package in the pkg cache (rulesByPackage)
        List<TreRuleSetCachable> ruleSets = getRuleSetsByPackage(ruleSet.getTpackage().getName());

        //Check if this is a ruleset replace or if this is a new one.
        int ndx = 0;
        boolean isNew = true;
        // A replaced rule set keeps its list position; only a new one is appended, and no
        // renumbering follows, so it keeps whatever order the wrapper was built with.
        for (Iterator<TreRuleSetCachable> iterator = ruleSets.iterator(); iterator.hasNext(); ) {
            TreRuleSetCachable trsc = iterator.next();
            if (trsc.getRuleSetId().equals(ruleSet.getRuleSetId())) {
                isNew = false;
                logger.debug("Replaced ruleset [" + trsc.getRuleName() + "]");
                ruleSets.set(ndx, rs);
                break;
            }
            ndx++;
        }

        if (isNew) {
            logger.debug("Cache: Add new ruleset: " + rs.getRuleName() + " order number: " + rs.getOrder());
            ruleSets.add(rs);
        }

        //Update rule sets map by Pkg.
        rulesByPackage.put(ruleSet.getTpackage().getName(), ruleSets);

        //Update rulesById map.
        rulesById.remove(ruleSet.getRuleSetId());

        //Update rulesByUuid map
        rulesByUuid.remove(ruleSet.getUuid().toString());

        // Add the ruleset back into ruleset caches.
        if (!rulesById.containsKey(ruleSet.getRuleSetId())) {
            // The id was just removed above, so this check normally passes and both maps get the
            // new wrapper.
            rulesById.put(ruleSet.getRuleSetId(), rs);
            rulesByUuid.put(ruleSet.getUuid().toString(), rs);
        }
    }


    private void updateOtherNodes(final UpdateRulesCacheMessage msg) {
        // Publishing on a new thread lets updateCache return without waiting on cluster messaging,
        // so other members see the change later than the local maps.
        Thread thread = new Thread() {
            public void run() {
                distributedTitleTopic.publish(msg);
            }
        };
        thread.start();
    }


    // Builds a fresh list for the package, skipping null rule sets, then replaces the package
    // entry and adds each wrapper to the id and uuid maps; ids no longer in the package stay in
    // those two maps.
    protected synchronized void loadCacheHelper(TrePackage pack) {
        if (pack == null) {
            return;
        }
        ArrayList<TreRuleSetCachable> newPack = new ArrayList<>();
        if (pack.getRuleSets() != null) {
            for (TreRuleSet rs : pack.getRuleSets()) {
                if (rs != null) {
                    TreRuleSetCachable rsc = new TreRuleSetCachable(rs);
                    newPack.add(rsc);
                    logger.debug("Adding RuleSet to Cache: " + rs.getRuleName() + " (" + rs.getRuleSetId() + ")");
                }
            }
        }

        rulesByPackage.put(pack.getName(), newPack);

        for (TreRuleSetCachable rsc : newPack) {
            rulesById.put(rsc.getRuleSetId(), rsc);
            rulesByUuid.put(rsc.getUuid(), rsc);
        }
    }

    @Override
    public void loadCache(String packageName) {
        // The message carries only a package name, so receiving members take the reload branch of
        // onMessage; unlike updateOtherNodes it is published on the calling thread.
        UpdateRulesCacheMessage msg = new UpdateRulesCacheMessage();
        try {
            TrePackage pack = packageManager.getPackageByNameFirstMatching(packageName);
            loadCacheHelper(pack);
            msg.setPackageToReload(pack.getName());
            distributedTitleTopic.publish(msg);
        } catch (PackageRetrievalException e) {
            // Only PackageRetrievalException is handled here; a null package makes pack.getName()
            // throw to the caller.
            logger.error("Failed to get package by package name", e);
        }
    }

    @Override
    public TreRuleSetCachable getRuleSet(Integer ruleSetId) {
        // Returns null for an id that is not cached.
        return rulesById.get(ruleSetId);
    }

    @Override
    public TreRuleSetCachable getRuleSet(String uuid) {
        return rulesByUuid.get(uuid);
    }

    @Override
    public Collection<TreRuleSetCachable> getRuleSets(Collection<Integer> ruleSetIds) {
        List<TreRuleSetCachable> result = new LinkedList<TreRuleSetCachable>();
        for (Integer id : ruleSetIds) {
            TreRuleSetCachable rs = rulesById.get(id);
            if (rs == null)
                continue;

            boolean inserted = false;
            for (int i = 0; !inserted && (i < result.size()); i++) {
                TreRuleSetCachable current = result.get(i);
                if (current.getOrder() > rs.getOrder()) {
                    result.add(i, rs);
                    inserted = true;
                }
            }
            if (!inserted)
                result.add(rs);
        }

        return result;
    }

    @Override
    public List<TreRuleSetCachable> getRuleSetsByPackage(String packageName) {
        // Returns the list held in the map itself, or null for an unknown package, so changes made
        // by a caller alter the cache.
        return rulesByPackage.get(packageName);
    }
}
