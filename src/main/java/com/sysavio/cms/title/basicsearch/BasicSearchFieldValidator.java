/*
 * Checks a basic search field's xpath against each title configuration of the package (MASTER
 * mode) or series UI specification whose name or path matches the field's asset type, and flags
 * fields that resolve to complex variables.
 */
package com.sysavio.cms.title.basicsearch;

import com.sysavio.cms.title.search.entities.BasicSearchField;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

public class BasicSearchFieldValidator {
	
	public static boolean validateBasicField(BasicSearchField basicField, CriteriaMode criteriaMode) throws InvalidBasicSearchPathException {
		UISpecification spec = getSpecification(criteriaMode);
		List<TitleConf> allConfs = spec.getAllTitleConf();

		boolean valid = true;
		// There is no early exit: every matching configuration is checked. A field is invalid if
		// any of them lacks the xpath and valid if none match, and it may be marked complex even
		// when invalid.
		for (TitleConf conf : allConfs) {
			if(isFound(conf, basicField.getAssetType(), criteriaMode)) {
				Variable variable = conf.getMetadataVariableByXPath(basicField.getXpath());
				if (null == variable) {
					valid = false;
				} else if (variable instanceof ComplexVariable) {
					basicField.setComplex(true);
				}
			}
		}
		return valid;
	}
	
	private static boolean isFound(TitleConf conf, String assetType, CriteriaMode uiCriteraMode) {
		// A conf whose name equals its path matches by name. Otherwise it matches by path, and in
		// MASTER mode also with a PACKAGE/ prefix, so asset type VIDEO matches path PACKAGE/VIDEO.
		if (conf.getName().equals(conf.getPath())) {
			if (conf.getName().equals(assetType)) {
				return true;
			}
		} else {
			if (conf.getPath().equals(assetType)) {
				return true;
			} else {
				if (uiCriteraMode.equals(CriteriaMode.MASTER)) {
					assetType = "PACKAGE/" + assetType;
					if (conf.getPath().equals(assetType)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private static UISpecification getSpecification(CriteriaMode criteriaMode) {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ISpecificationManager specManager = registry.lookup(ISpecificationManager.class);
		
		if(criteriaMode.equals(CriteriaMode.MASTER)) {
			return specManager.getUISpecification(UISpecification.Type.PACKAGE);
		}
		else {
			return specManager.getUISpecification(UISpecification.Type.SERIES);
		}
		
	}

}
