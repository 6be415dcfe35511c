/*
 * Answers questions about this node's place in the cluster by reading the wrapped Hazelcast
 * instance's current member view on every call, so answers follow members joining and leaving.
 */
package com.ericsson.cms.neptune.cluster.service;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

import java.net.InetSocketAddress;
import java.util.Iterator;

/**
 * The cluster of one Hazelcast instance. The master is the oldest member, the first of the
 * member set.
 */
public class ClusterService implements IClusterService {

    private final HazelcastInstance instance;

    public ClusterService(HazelcastInstance instance) {
        this.instance = instance;
    }

    @Override
    public HazelcastInstance getInstance() {
        return instance;
    }

    @Override
    public boolean isMaster() {
        Iterator<Member> members = instance.getCluster().getMembers().iterator();
        // An empty member set yields false instead of throwing NoSuchElementException.
        return members.hasNext() && members.next().localMember();
    }

    @Override
    public Member getLocalMember() {
        return instance.getCluster().getLocalMember();
    }

    @Override
    public boolean isLocalMember(InetSocketAddress address) {
        // Compares the full socket address, so the same host on another port is not local.
        return address != null && address.equals(getLocalMember().getSocketAddress());
    }
}
