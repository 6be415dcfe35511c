/*
 * Holds lists of Field keyed by string in a local map and keeps the copies on all cluster members
 * in step by broadcast. The constructor gets the cluster service, starts a DistributedTopic and
 * subscribes this bean to it. clear empties the local map and publishes a ClearFieldCacheMessage
 * stamped with the local member's address. Each other member's onMessage then empties its own map,
 * while the publishing member skips its own message. get and put act only on the local map.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.ITopicMessageListener;
import com.ericsson.ejb.Field;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.ericsson.service.IFieldManagerCache;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.watchpoint.pmm.util.DistributedTopic;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.DependsOn;
import javax.ejb.Local;
import javax.ejb.Singleton;

import org.apache.log4j.Logger;

/**
 * Distributed cache for Fields.
 *
 */
@Singleton
@Local(IFieldManagerCache.class)
@DependsOn("Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
public class FieldManagerCache implements IFieldManagerCache, ITopicMessageListener<FieldManagerCache.ClearFieldCacheMessage> {
    /**
     * Publishers and subscribers on all members must use the same topic name to see each other's
     * clear messages.
     */
    private static final String DISTRIBUTED_FIELDS_TOPIC_NAME = "DistributedFieldsTopic";
    private static final Logger logger = Logger.getLogger(FieldManagerCache.class);

    /**
     * ConcurrentHashMap lets concurrent callers read and write without extra locking. It rejects
     * null keys and values, and FieldManager only puts non-null lists under non-null keys.
     */
    private final ConcurrentHashMap<String, List<Field>> fieldCache = new ConcurrentHashMap<String, List<Field>>();

    private DistributedTopic<ClearFieldCacheMessage> distributedTopic;
    private IClusterService clusterService;

    /**
     * Class constructor.
     */
    public FieldManagerCache() {
        final String componentName = FieldManagerCache.class.getSimpleName();
        logger.info(String.format("Bringing up the %s.", componentName));

        // @DependsOn has the container initialize the named cluster configuration service before
        // this singleton, ahead of this lookup.
        this.clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        final HazelcastInstance hazelcastInstance = clusterService.getInstance();
        // The cluster group name is logged only when the instance has a configuration.
        if (hazelcastInstance.getConfig() != null) {
            logger.info(String.format("%s is a part of cluster: %s", componentName,
                    hazelcastInstance.getConfig().getGroupConfig().getName()));
        }

        distributedTopic = new DistributedTopic<ClearFieldCacheMessage>(DISTRIBUTED_FIELDS_TOPIC_NAME);
        distributedTopic.start();
        distributedTopic.subscribe(this);

        logger.info(componentName + " loaded.");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.cms.neptune.cluster.service.ITopicMessageListener#onMessage(com.ericsson.entitymanager.FieldManagerCache.
     * ClearFieldCacheMessage)
     */
    @Override
    public void onMessage(final ClearFieldCacheMessage msg) {
        logger.debug("Got message fieldCache message from " + msg.getSender());
        // The member's own broadcast is ignored because clear already emptied the local map before
        // publishing.
        if (clusterService.isLocalMember(msg.getSender())) {
            logger.debug("Skipping local message from " + msg.getSender());
            return;
        }
        fieldCache.clear();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.service.IFieldManagerCache#get(java.lang.String)
     */
    @Override
    public List<Field> get(final String key) {
        return fieldCache.get(key);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.service.IFieldManagerCache#put(java.lang.String, java.util.List)
     */
    @Override
    public void put(final String key, final List<Field> value) {
        fieldCache.put(key, value);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ericsson.service.IFieldManagerCache#clear()
     */
    @Override
    public void clear() {
        fieldCache.clear();
        // The local map is cleared first, so this member is up to date before the message reaches
        // the others.
        distributedTopic.publish(new ClearFieldCacheMessage());
    }

    /**
     * Simple message class for Hazelcast notifications.
     */
    public static class ClearFieldCacheMessage implements Serializable {

        private static final long serialVersionUID = 1L;
        private InetSocketAddress sender;

        /**
         * Default constructor.
         */
        public ClearFieldCacheMessage() {
            // The sender address is captured when the message is created on the publishing member
            // and is serialized with it, so each receiver can compare it with its own address.
            sender = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getLocalMember().getSocketAddress();
        }

        /**
         * @return the sender
         */
        public InetSocketAddress getSender() {
            return sender;
        }
    }

}
