/*
 * Builds, from an old UI specification, a map from each title configuration's path to an AssetInfo
 * that holds that title's option-bearing simple variables, keyed by XPath. parseSpec fills the
 * map, and addVariable descends through complex variables so nested simple variables are found
 * too. getAssetsWithOptions returns the same map object that the next parseSpec call clears and
 * refills.
 */
package com.sysavio.content.contentclass.option;

import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses options in the old ui spec and extracts them into an AssetInfo structure.
 */
public class OldSpecOptionsParser {

	private Map<String, AssetInfo> assetsWithOptions = new HashMap<String, AssetInfo>();
	
	/**
	 * Parse the given ui spec 
	 * @param spec
	 */
	public void parseSpec(UISpecification spec) {
		assetsWithOptions.clear();
		
		if (spec == null) {
			return;
		}
	
		List<TitleConf> titleConf = spec.getAllTitleConf();
		if (titleConf == null) {
			return;
		}
	
		for (TitleConf tc : titleConf) {
			AssetInfo info = new AssetInfo();
			// Every title gets an entry, even one with no metadata or no options, so a lookup by
			// its path gives an empty AssetInfo rather than null.
			assetsWithOptions.put(tc.getPath(), info);
			List<Variable> metadata = tc.getMetadata();
			if (metadata == null) {
				continue;
			}
	
			for (Variable v : metadata) {
				addVariable(info, v);
			}
		}
	}
	
	public Map<String, AssetInfo> getAssetsWithOptions() {
		return assetsWithOptions;
	}
	
	private void addVariable(AssetInfo info, Variable variable) {
		if (variable == null) {
			return;
		}
		
		// Variables that are neither simple nor complex are ignored.
		if (variable instanceof SimpleVariable) {
			SimpleVariable sv = (SimpleVariable)variable;
			if (sv.hasOptions()) {
				info.addVariable(sv);
			}
		} else if (variable instanceof ComplexVariable) {
			List<Variable> children = ((ComplexVariable)variable).getChildren();
			if (children != null) {
				for (Variable v : children) {
					addVariable(info, v);
				}				
			}
		}		
	}
}
