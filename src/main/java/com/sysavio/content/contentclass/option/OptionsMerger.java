/*
 * Copies option lists from an old UI specification onto matching simple variables of a JAXB
 * specification. merge parses the old spec and then walks the new title tree depth-first, building
 * slash-joined title paths. processTitle stores the matching AssetInfo in currentTitleInfo, and
 * walkVariableTree reads that field, so each title's variables must be walked before the next
 * title is processed. For each matching variable, mergeOptions replaces the new variable's options
 * with the combined set.
 */
package com.sysavio.content.contentclass.option;

import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.OptionsType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Merges options found in the old ui spec to the new spec.
 */
public class OptionsMerger {

    private static Logger logger = Logger.getLogger(OptionsMerger.class);
	
	private Map<String, AssetInfo> assetsWithOptions;
	private AssetInfo currentTitleInfo;
	
	public void merge(UISpecification uiSpec, Specification jaxbSpec) {
		OldSpecOptionsParser parser = new OldSpecOptionsParser();
		parser.parseSpec(uiSpec);
		assetsWithOptions = parser.getAssetsWithOptions();
		TitleType rootTitle = jaxbSpec.getTitle();
		walkTitleTree(rootTitle, null);
		logger.debug("======================================================");
	}
	
	private void walkTitleTree(TitleType title, String parentPath) {
		String name = title.getName();
		// For a root titled "A" with child "B", the child's path is "A/B". These paths must match
		// the old TitleConf paths for the lookup in processTitle to succeed.
		String path = (parentPath == null) ? name : parentPath + "/" + name;
		processTitle(title, path);
		List<TitleType> children = (title.getChildTitles() == null) ? null : title.getChildTitles().getTitle();
		if (children == null) {
			return;
		}
		
		for (TitleType child : children) {
			walkTitleTree(child, path);
		}
	}
	
	private void processTitle(TitleType title, String path) {
		// Titles absent from the old spec return here before any variable walk, so
		// currentTitleInfo is not read while it is null.
		currentTitleInfo = assetsWithOptions.get(path);
		if (currentTitleInfo == null) {
			return;
		}
		
		logger.debug("======================================================");
		logger.debug(path);
		logger.debug("======================================================");

		// Variable paths start at "/Fields" so they match old XPaths. For example, a top-level
		// variable "Genre" becomes "/Fields/Genre".
		walkVariableTree(title.getMetadata().getVariable(), "/Fields");
	}

	private void walkVariableTree(List<VariableType> varList, String parentPath) {
		for (VariableType var : varList) {
			String name = var.getName();
			String path = parentPath + "/" + name;
			
			if (var instanceof SimpleVariableType) {
				SimpleVariableType svt = (SimpleVariableType)var;				
				if (svt.isAttribute()) {
					// Attributes use "@". For example, parent "/Fields/X" with attribute "id"
					// gives "/Fields/X/@id".
					path = parentPath + "/@" + name;
				}
				SimpleVariable specVar = currentTitleInfo.findVariableByPath(path);
				if (specVar != null) {
					mergeOptions(path, svt, specVar);
				}
			}
			
			// Children are walked under this variable's path whether or not it is simple,
			// including the "@" form for attributes.
			List<VariableType> childList = var.getVariable();
			if (childList != null && !childList.isEmpty()) {
				walkVariableTree(childList, path);
			}
		}
	}
	
	private void mergeOptions(String path, SimpleVariableType svt, SimpleVariable specVar) {
		if (svt.getOptions() != null) {
			String optionProvider = svt.getOptions().getOptionProvider();
			// A new-spec option provider takes precedence: the old options are dropped and the
			// existing options are left untouched.
			if (optionProvider != null) {
				logger.debug("Skipping old options for " + path + ". New spec has option provider " + optionProvider);
				return;
			}
		}
	
		logger.debug("Merging options for " + path);
		
		// Old spec options override new spec options with the same name
		Map<String, String> mergedOptions = new TreeMap<String, String>();
		// New options go in first. The TreeMap then emits the merged list sorted by option name.
		if (svt.getOptions() != null) {
			List<OptionsType.Option> opList = svt.getOptions().getOption();
			if (opList != null) {
				for (OptionsType.Option op : opList) {
					mergedOptions.put(op.getName(), op.getValue());
				}
			}
		}
		// Because these are put second, a new "HD"="1" and an old "HD"="2" yield "HD"="2".
		if (specVar.getOptions() != null) {
			for (VariableOption vo : (List<VariableOption>) specVar.getOptions()) {
				mergedOptions.put(vo.getName(), vo.getValue());
			}
		}
		
		OptionsType newOptions = new OptionsType();
		// The any-value flag comes from the old variable alone.
		newOptions.setAnyValueAllowed(specVar.isAnyValueAllowed());
		List<OptionsType.Option> modelOptions = newOptions.getOption();
		
		for (Map.Entry<String, String> entry : mergedOptions.entrySet()) {
			logger.debug("    " + entry.getKey() + " = " + entry.getValue());
			OptionsType.Option op = new OptionsType.Option();
			op.setName(entry.getKey());
			op.setValue(entry.getValue());
			modelOptions.add(op);
		}
		
		// The whole options object is replaced.
		svt.setOptions(newOptions);
	}
}
