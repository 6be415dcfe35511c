/*
 * Serializable message announcing a rules-cache change. It carries the address of the cluster node
 * that built it, plus an optional package name to reload, a rule set, and a delete flag. The last
 * three are filled in through setters after construction.
 */
package com.sysavio.marvin.engine;

import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.workflow.core.service.Cluster;

import java.io.Serializable;
import java.net.InetSocketAddress;

public class UpdateRulesCacheMessage implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
     * @return the delete
     */
    public boolean isDelete()
    {
        return delete;
    }

    /**
     * @param delete the delete to set
     */
    public void setDelete(boolean delete)
    {
        this.delete = delete;
    }

    /**
     * @return the treRuleSet
     */
    public TreRuleSet getTreRuleSet()
    {
        return treRuleSet;
    }

    /**
     * @param treRuleSet the treRuleSet to set
     */
    public void setTreRuleSet(TreRuleSet treRuleSet)
    {
        this.treRuleSet = treRuleSet;
    }

    /**
     * Captured when the message object is created and never changed, since there is no setter. A
     * receiver can use it to tell which node sent the update.
     */
    private InetSocketAddress sender = Cluster.localAddress();
	private String packageToReload;
	private TreRuleSet treRuleSet;
	private boolean delete;
	

    public String getPackageToReload()
	{
		if (packageToReload == null)
		{
			return null;
		}
		else
		{
			return packageToReload;
		}
	}

	public InetSocketAddress getSender()
	{
		return sender;
	}

	public void setPackageToReload(String packageToReload)
	{
		this.packageToReload = packageToReload;
	}
	
}
