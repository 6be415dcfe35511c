package com.ericsson.cms.neptune.cluster.service;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

import java.net.InetSocketAddress;

/**
 * The Hazelcast cluster that this node belongs to.
 */
public interface IClusterService {

    /**
     * @return the Hazelcast instance of this node
     */
    HazelcastInstance getInstance();

    /**
     * @return true if this node is the master of the cluster, its oldest member
     */
    boolean isMaster();

    /**
     * @return this node as a member of the cluster
     */
    Member getLocalMember();

    /**
     * @return true if the address is the one of this node
     */
    boolean isLocalMember(InetSocketAddress address);
}
