/*
 * Jackson target that maps each JSON key to a list of setting groups, for example a settingGroups
 * array.
 */
package com.ericsson.neptune.rest.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;

//handy utility class, HashMap
@JsonIgnoreProperties(ignoreUnknown=true)
public class SettingGroupsJson extends HashMap<String, ArrayList<SettingGroupJson>> {

	private static final long serialVersionUID = 1L;

}
