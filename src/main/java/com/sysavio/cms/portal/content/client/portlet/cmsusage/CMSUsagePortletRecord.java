/*
 * Serializable usage row sent from the server to the portlet, holding a current count, a maximum,
 * a percentage, a label and a severity threshold. Setting the threshold also derives stateName,
 * which the portlet uses to build the icon file name. maxValue defaults to 1, and stateName stays
 * null until setThreshold or setStateName is called.
 */
package com.sysavio.cms.portal.content.client.portlet.cmsusage;

import com.google.gwt.user.client.rpc.IsSerializable;

public class CMSUsagePortletRecord implements IsSerializable
{
    private long currentCount = 0;
    
    private long maxValue = 1;
   
    private double percentage = 0;
    
    private String label = "";
    
    private int threshold = 0;
    
    private String stateName = null;


    /**
     * @return currentCount 
     */
    public long getCurrentCount()
    {
        return currentCount;
    }

    /**
     * @param currentCount
     */
    public void setCurrentCount(long currentCount)
    {
        this.currentCount = currentCount;
    }

    /**
     * @return maxValue
     */
    public long getmaxValue()
    {
        return maxValue;
    }

    /**
     * @param maxValue
     */
    public void setMaxValue(long maxValue)
    {
        this.maxValue = maxValue;
    }

    /**
     * @return percentage
     */
    public double getPercentage()
    {
        return percentage;
    }

    /**
     * @param percentage
     */
    public void setPercentage(double percentage)
    {
        this.percentage = percentage;
    }

    /**
     * @return label
     */
    public String getLabel()
    {
        return label;
    }
    
    /**
     * @param label
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * @return threshold
     */
    public int getThreshold()
    {
        return threshold;
    }
    
    /**
     * @param threshold
     */
    public void setThreshold(long threshold)
    {
        // The long is cast to int for storage, while the state name is derived from the argument
        // passed in.
        this.threshold = (int) threshold;
        this.setStateName(threshold);
    }
    
    /**
     * @return stateName
     */
    public String getStateName()
    {
        return stateName;
    }
    
    /**
     * @param threshold
     */
    public void setStateName(long threshold)
    {
        
        // Maps 0 to "good", 1 to "information", 2 to "warning" and 3 to "critical".
        switch ((int) threshold) {
            case 0:
                this.stateName = "good";
                break;
            case 1:
                this.stateName = "information";
                break;
            case 2:
                this.stateName = "warning";
                break;
            case 3:
                this.stateName = "critical";
                break;      
            // Any other value, negatives included, gives the upper-case "GOOD".
            default:
                this.stateName = "GOOD";
                break;
        }
    }
}
