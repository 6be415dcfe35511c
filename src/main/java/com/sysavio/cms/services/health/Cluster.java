/*
 * Static helpers over the Hazelcast cluster this node joined: finding members by socket address,
 * telling whether an address or member is local, and picking a master. The cluster service and
 * Hazelcast instance are resolved once when the class is first used, and every method reads the
 * live member set, so results follow members joining or leaving.
 */
package com.sysavio.cms.services.health;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

import java.net.InetSocketAddress;
import java.util.Set;

public final class Cluster {
   private static IClusterService hzcs = com.ericsson.cms.neptune.cluster.Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
   private static HazelcastInstance hazelcastInstance = hzcs.getInstance();

   public static Member localMember() {
      return hazelcastInstance.getCluster().getLocalMember();

   }

   public static InetSocketAddress localAddress() {
      return localMember().getInetSocketAddress();
   }

   /**
    * Linear scan of the current members; returns null when no member has that exact address and
    * port.
    */
   public static Member memberForAddress(InetSocketAddress address) {
      for (Member m : hazelcastInstance.getCluster().getMembers()) {
         if (m.getInetSocketAddress().equals(address)) {
            return m;
         }
      }
      return null;
   }

   public static boolean memberForAddressExists(InetSocketAddress address) {
      if (memberForAddress(address) != null) {
         return true;
      }
      return false;
   }

   public static boolean isLocalMemberAddress(InetSocketAddress address) {
      return localMember().getInetSocketAddress().equals(address);
   }

   // the first member of the cluster is treated as the master
   public static Member masterMember() {
      Member member = null;
      // Each link is checked so an empty or missing member set yields null rather than an
      // exception; the master is whichever member the set iterates first.
      if (hazelcastInstance != null && hazelcastInstance.getCluster() != null &&
          hazelcastInstance.getCluster().getMembers() != null && hazelcastInstance.getCluster().getMembers().size() > 0) {
         member = hazelcastInstance.getCluster().getMembers().iterator().next();
      }
      return member;
      
   }

   public static boolean isMaster() {
      if (masterMember() ==null) {
         return false;
      }
      return masterMember().equals(localMember());
   }

   public static boolean isMember(Member member) {
      return hazelcastInstance.getCluster().getMembers().contains(member);
   }
   
   public static String getMembersAdresses() {
      Set<Member> members = hazelcastInstance.getCluster().getMembers();
      String addreses = "";
      for (Member m : members) {
         boolean master = masterMember().equals(m);
         boolean local = localMember().equals(m);
         // Each member becomes its socket address with every "/" removed, tagged [master] and/or
         // [this], one per line.
         addreses +=  m.getInetSocketAddress().toString().replace("/", "")
               + (master ? " [master]" : "")
               + (local ? " [this]" : "")
               + "\n";    
      }
      return addreses;
   }
}
