package com.sysavio.marvin.services;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.IAtomicLong;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;

/**
 * This singleton will start to migrate the rule fulltext search document when the master node started.
 * The migration is also triggered on the master when a cluster member is removed.
 *
 */
@Singleton(name="RuleFullTextMigrationService")
@DependsOn("Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
@Startup
public class RuleFullTextMigrationService implements MembershipListener{

    private IClusterService clusterService;

    private RuleFullTextMigrator migrator = new RuleFullTextMigrator();


    @PostConstruct
    public void start() {
        // Every node registers the listener, but only the master migrates, both here and on member
        // removal.
        getClusterService().getInstance().getCluster().addMembershipListener(this);
        //submit an update task to make sure the search document always up to date.
        if(getClusterService().isMaster()){
            // migrate() only queues the work on the migrator's own thread, so startup does not
            // wait for migration.
            migrator.migrate();
        }
    }

    @PreDestroy
    public void stop() {
        migrator.shutdownMigrateThreadPool();
    }

    /**
     * Reads the cluster-wide counter. An unset Hazelcast atomic long reads 0, so this is false
     * until a migration run stores COMPLETE_INDICATOR.
     */
    public static boolean migrateComplete(){
        IAtomicLong indicator = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance().
                getAtomicLong(RuleFullTextMigrator.RULE_MIGRATE_INDICATOR);
        return indicator.get() == RuleFullTextMigrator.COMPLETE_INDICATOR;

    }

    @Override
    public void memberAdded(MembershipEvent membershipEvent) {

    }

    @Override
    public void memberRemoved(MembershipEvent membershipEvent) {
        // After a member leaves, this node may now be master, so migration runs again. Overlapping
        // runs are held off by the migrator's lock.
        if (getClusterService().isMaster()) {
            migrator.migrate();
        }
    }

    @Override
    public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {

    }

    public IClusterService getClusterService() {
        if(clusterService == null){
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return clusterService;
    }

}
