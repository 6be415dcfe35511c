/*
 * Reads MBean attributes from the JVM's platform MBeanServer through a lazily created singleton.
 * The name-based lookup parses the object name and returns the raw attribute value, or null after
 * logging a warning on any error. The typed getters wrap that lookup and fall back to 0.
 * getMbeanByPattern resolves a pattern to one concrete ObjectName, which can then be passed to the
 * ObjectName overload.
 */
package com.sysavio.cms.services.snmp;

import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class JMXClient {
	
	private static JMXClient _jmxClient=null;
	private static Logger logger=Logger.getLogger(JMXClient.class);
	private MBeanServer server=null;
	
	
	private JMXClient() {
		this.server=ManagementFactory.getPlatformMBeanServer();
	}
	
	/**
	 * Get singlton instance of JMXClient.
	 * @return JMXClient.
	 */
	public static JMXClient getInstance() {
		// Created on first use; every later call returns the same instance and MBeanServer.
		if (_jmxClient==null) {
			_jmxClient=new JMXClient();
		}
		return _jmxClient;
	}

	/**
	 * Returns 0 when the attribute is missing or boxed as another type, so a Long attribute read
	 * here also gives 0. The long and double getters work the same way.
	 */
	public int getIntAttributeVal(String mbeanName, String attribute){
		int val = 0;
		Object obj = getMbeanAttribute(mbeanName,attribute);
		if (obj instanceof Integer) {val = ((Integer)obj).intValue();}
		return val;
	}
	
	public long getLongAttributeVal(String mbeanName, String attribute){
		long val = 0;
		Object obj = getMbeanAttribute(mbeanName,attribute);
		if (obj instanceof Long) {val = ((Long)obj).longValue();}
		return val;
	}
	
	public double getDoubleAttributeVal(String mbeanName, String attribute){
		double val = 0;
		Object obj = getMbeanAttribute(mbeanName,attribute);
		if (obj instanceof Double) {val = ((Double)obj).doubleValue();}
		return val;
	}

	public Object getMbeanAttribute (String mbeanName, String attribute) {
		try {
			// A malformed name throws MalformedObjectNameException, which is caught below, so the
			// method returns null.
			ObjectName name = new ObjectName(mbeanName);
			if (name!=null && server!=null && server.getAttribute(name,attribute) !=null) {
				return server.getAttribute(name, attribute);
			}
		}catch(Exception ex) {
			logger.warn("[Monitoring Error] Unable to retrieve attribute: " + attribute + " for MBean:" + mbeanName,ex);
		}
		return null;
	}

	/**
	 * A null ObjectName returns null without querying the server, for example when
	 * getMbeanByPattern found no match.
	 */
	public Object getMbeanAttribute (ObjectName mbean, String attribute) {
		try {
			if (mbean==null) {return null;}
			return server.getAttribute(mbean, attribute);
		}catch(Exception ex) {
			logger.warn("[Monitoring Error] Unable to retrieve attribute: " + attribute + " for MBean:" + mbean.getCanonicalName(),ex);
		}
		return null;
	}
	
	public MBeanServer getMBeanServer() {
		return this.server;
	}

    /**
     * Takes a pattern such as "domain:type=*". It returns the first name the result set's iterator
     * yields; since a Set has no defined order, which name wins among several matches is
     * unspecified. It returns null when nothing matches or the pattern is malformed.
     */
    public ObjectName getMbeanByPattern(String pattern) {
    	MBeanServer server = JMXClient.getInstance().getMBeanServer();
			try {
				Set<ObjectName> objects = server.queryNames(null, new ObjectName(pattern));
	    		if (objects!=null && objects.size()!=0) {
	    			for (Iterator<ObjectName> i=objects.iterator();i.hasNext();) {
	    				ObjectName obj = i.next();
	    				logger.debug("Located MBean:" + obj.getCanonicalName());
	    				return obj;
	    			}
	    		}
			}catch(Exception ex) {
				logger.warn("[Monitoring Error] Unable to locate MBean " + pattern, ex);
			}
			return null;
    }
}
