package com.sysavio.workflow.core.service;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Set;

/**
 * The node's view of the Hazelcast cluster it runs in. With no Hazelcast instance running, the node
 * is a cluster of one and so its master.
 */
public final class Cluster {

    private Cluster() {
    }

    /** True when this node is the oldest member of the cluster. */
    public static boolean isMaster() {
        HazelcastInstance instance = instance();
        if (instance == null) {
            return true;
        }
        Iterator<Member> members = instance.getCluster().getMembers().iterator();
        return !members.hasNext() || members.next().localMember();
    }

    /** Address of this node in the cluster. */
    public static InetSocketAddress localAddress() {
        HazelcastInstance instance = instance();
        if (instance != null) {
            return instance.getCluster().getLocalMember().getSocketAddress();
        }
        try {
            return new InetSocketAddress(InetAddress.getLocalHost(), 0);
        } catch (UnknownHostException e) {
            return new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        }
    }

    private static HazelcastInstance instance() {
        Set<HazelcastInstance> instances = Hazelcast.getAllHazelcastInstances();
        return instances.isEmpty() ? null : instances.iterator().next();
    }
}
