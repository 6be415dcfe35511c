package com.ericsson.neptune.rest.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SettingGroupJson {
    private GroupJson settingGroup;
    

	/**
	 * @return the settingGroup
	 */
	public GroupJson getSettingGroup() {
		return settingGroup;
	}

	/**
	 * @param settingGroup the settingGroup to set
	 */
	public void setSettingGroup(GroupJson settingGroup) {
		this.settingGroup = settingGroup;
	}

}
