/*
 * Checks a search field against every TitleConf of the UI specification for the mode: PACKAGE for
 * EPISODE, SERIES otherwise. Only confs whose name or path matches the field's asset type are
 * checked, and each of them must define a metadata variable at the field's xpath. As a side
 * effect, the field is marked complex when a matching variable is a ComplexVariable.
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

/**
 * Validates BasicSearchField object against TitleConf object model
 *
 */
public class BasicSearchFieldValidator {

	/**
	 * The flag starts true and is only ever cleared, so a field whose asset type matches no conf
	 * is valid. The loop keeps going after a miss, so other confs can still mark the field
	 * complex.
	 */
	public static boolean validateBasicField(BasicSearchField basicField,
			CriteriaMode criteriaMode) throws InvalidBasicSearchPathException {
		
		UISpecification spec = getSpecification(criteriaMode);		
		List<TitleConf> allConfs = spec.getAllTitleConf();
		boolean valid = true;
		
		for (TitleConf conf: allConfs) {
			if (isFound(conf, basicField.getAssetType(), criteriaMode)) {
				Variable v = conf.getMetadataVariableByXPath(basicField.getXpath());
				
				if (v == null) {
					valid = false;
				} else if (v instanceof ComplexVariable) {
					basicField.setComplex(true);
				}
			}
		}
		
		return valid;
	}

	/**
	 * When name equals path, the name must equal the asset type. Otherwise an exact path match
	 * counts, or in EPISODE mode "PACKAGE/" plus the asset type; for example, "movie" matches path
	 * "PACKAGE/movie". The reassignment affects only the local copy.
	 */
	private static boolean isFound(TitleConf conf, String assetType, final CriteriaMode uiCriteraMode) {
		
		boolean found = false;
		if (conf.getName().equals(conf.getPath())) {
			if (conf.getName().equals(assetType)) {
				found = true;
			}
		} else {
			//exceptions out of the pattern
			if (conf.getPath().equals(assetType)) {
				found = true;
			//default logic to test
			} else {
				//main section of the path is checked
				//the ending after '/' is expected to be asset type name
				if (uiCriteraMode.equals(CriteriaMode.EPISODE)) {
					assetType = "PACKAGE" + "/" + assetType;
					if (conf.getPath().equals(assetType)) {
						found = true;
					}
				}
			}
		}
		
		return found;
	} 
	
	/**
	 * The specification manager is looked up from the default registry on every call, once per
	 * validated field.
	 */
	private static UISpecification getSpecification(CriteriaMode criteriaMode) {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ISpecificationManager specManager = (ISpecificationManager) registry.lookup(ISpecificationManager.class);
		
		if (criteriaMode.equals(CriteriaMode.EPISODE)) {
			return specManager.getUISpecification(UISpecification.Type.PACKAGE);
		} else {
			return specManager.getUISpecification(UISpecification.Type.SERIES);
		}
	}
}
