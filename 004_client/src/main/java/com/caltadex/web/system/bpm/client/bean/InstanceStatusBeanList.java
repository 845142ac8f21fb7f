/*
 * Holds instance status beans keyed by instance id and looks up a status by id as text, as an
 * integer (-1 on any failure) or as its description.
 */
package com.caltadex.web.system.bpm.client.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceStatusBeanList
{
    Map<String,InstanceStatusBean>instanceStatusMap;

    public InstanceStatusBeanList()
    {
        instanceStatusMap = new HashMap();
    }

    public void addInstance(InstanceStatusBean instance)
    {
        // A later bean with the same id replaces the earlier one.
        instanceStatusMap.put(instance.getId(),instance);
    }

    public Map<String, InstanceStatusBean> getInstanceStatusMap()
    {
        // Returns the live map, so callers' changes affect later lookups.
        return instanceStatusMap;
    }

    public String getInstanceStatus(String instanceId)
    {
        // Throws NullPointerException for an id not in the map, since get returns null.
        return instanceStatusMap.get(instanceId).getProcessStatus();
    }

    public Integer getInstanceStatusInt(String instanceId)
    {
        try
        {
            return Integer.parseInt(getInstanceStatus(instanceId));
        }
        catch (Exception e)
        {
            // unknown instance or non-numeric status
            return -1;
        }
    }

    public String getInstanceStatusText(String instanceId)
    {
        // Like the raw lookup, this throws for an unknown id.
        return instanceStatusMap.get(instanceId).getProcessStatusText();
    }
}
