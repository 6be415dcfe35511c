/*
 * Converts an old content specification into a new one. It loads a new-spec template, loads the
 * old spec from the input folder and builds a flattened view of it. It then merges into the
 * template, in order: attributes, custom fields (only for `V_25`), field options and autofill
 * providers. The result is marshalled to the output folder, and the properties file is converted
 * after that. `run` must fill `oldSpec`, `oldFlatSpec` and `newSpec` before any merge method is
 * called, and every merge step edits `newSpec` in place before `writeSpec` saves it.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.option.OptionsMerger;
import com.sysavio.content.contentclass.spec.FlatSpec;
import com.sysavio.content.contentclass.spec.FlatSpecBuilder;
import com.sysavio.content.contentclass.util.SpecUtil;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationJaxbService;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.AutofillProviderListType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.AutofillProviderType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class SpecConverter {
	public enum TargetVersion { V_25, V_31 };
	/**
	 * Static, so every constructor overwrites it: the version from the most recently built
	 * converter applies to all instances.
	 */
	private static TargetVersion targetVersion = TargetVersion.V_31;


	private static Logger logger = Logger.getLogger(SpecConverter.class);
	private String inputFolder;
	private String outputFolder;
	private Specification oldSpec;
	private FlatSpec oldFlatSpec;
	private Specification newSpec;

	//------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------
	public SpecConverter(String inputFolder, String outputFolder) {
		// Without an explicit version the converter targets `V_31`.
		this(inputFolder, outputFolder, TargetVersion.V_31);
	}

	public SpecConverter(String inputFolder, String outputFolder, TargetVersion version) {
		this.inputFolder = inputFolder;
		this.outputFolder = outputFolder;
		targetVersion = version;
	}

	//---------------------------------------------------------------------------
	// Main method
	//---------------------------------------------------------------------------
	public void run(String templateFileName, String propertiesFileName) throws Exception {
		// The template name is reused as the old spec file name, so both are looked up under the
		// same name.
		run(templateFileName, templateFileName, propertiesFileName);
	}

	public void run(String templateFileName, String specFileName, String propertiesFileName) throws Exception {
		// New spec template and old spec
		newSpec = SpecUtil.loadNewSpecificationTemplate(templateFileName);
		oldSpec = SpecUtil.loadSpecification(new File(inputFolder, specFileName).getAbsolutePath());
		// The flattened old spec feeds only the attribute merge; the custom field merge and the
		// autofill merge read the unflattened `oldSpec`.
		oldFlatSpec = new FlatSpecBuilder(oldSpec).build();

		mergeAttributes();
		// Custom fields are carried over only for `V_25`; under `V_31` they are not merged.
		if (targetVersion == TargetVersion.V_25) {
			mergeCustomFields();
		}
		mergeOptions(specFileName);
		mergeAutoFillProviders();
		// Writing happens after all merges, so the saved file contains every merged change.
		writeSpec(specFileName);

		// Write properties file
		PropertyConverter propertyConverter = new PropertyConverter();
		// One name serves as input, output and template; only the folders tell input and output
		// apart.
		propertyConverter.setInFileName(propertiesFileName);
		propertyConverter.setOutFileName(propertiesFileName);
		propertyConverter.setTemplateFileName(propertiesFileName);
		propertyConverter.setInFolder(inputFolder);
		propertyConverter.setOutFolder(outputFolder);
		propertyConverter.process();
	}

	//--------------------------------------------------------------------------
	// Merge methods
	//--------------------------------------------------------------------------
	void mergeAttributes() throws Exception {
		logger.info("Merging attributes...");
		new SpecAttributeHandler(oldFlatSpec, newSpec).run();
		logger.info("Finished merging attributes.");
	}

	void mergeOptions(String fileName) throws Exception {
		logger.info("Merging field options...");
		// Re-reads the same old spec file, this time as a `UISpecification`, to get its option
		// data.
		UISpecification oldUISpec = SpecUtil.loadUISpecification(new File(inputFolder, fileName).getAbsolutePath());
		new OptionsMerger().merge(oldUISpec, newSpec);
		logger.info("Finished merging field options.");
	}

	private void writeSpec(String fileName) throws Exception {
		// write the content class
		String specPath = null;
		File parentDir = new File(outputFolder);
		if(!parentDir.exists()) parentDir.mkdirs();
		// The new spec keeps the old spec's file name, placed in the output folder.
		specPath = new File(parentDir, fileName).getAbsolutePath();

		logger.info("Writing new spec to " + specPath);
		SpecificationJaxbService jaxbService = new SpecificationJaxbService();
		jaxbService.marshal(newSpec, specPath);
		logger.info("Finished writing new spec.");
	}

	/**
	 * Merges auto fill provider data into resulting spec.
	 */
	private void mergeAutoFillProviders() {
		// Verify that the oldSpec defines at least one AutoFillProvider
		if ((oldSpec.getAutofillProviders() == null))
			return;

		// The early returns leave `newSpec` unchanged when the old spec has no provider list or an
		// empty one.
		List<AutofillProviderType> oldProviders = oldSpec.getAutofillProviders().getProvider();
		if (oldProviders==null || oldProviders.isEmpty()) return;

		// TreeMap to ensure alphabetically ordered entries
		Map<String, String> autoFillProviderMap = new TreeMap<>();
		// An empty list is created first so the provider list below can be read and filled even if
		// the template had none.
		if (newSpec.getAutofillProviders() == null) newSpec.setAutofillProviders(new AutofillProviderListType());
		// Migrate the new provider list to a map
		List<AutofillProviderType> newProviders = newSpec.getAutofillProviders().getProvider();
		// New entries go in first and old entries second, so on a shared name the old `javaClass`
		// wins. For example, new {A→x, C→y} and old {A→z, B→w} give A→z, B→w, C→y, sorted by name.
		// A repeated name within one list keeps its last value.
		for (AutofillProviderType autoFill : newProviders) {
			autoFillProviderMap.put(autoFill.getName(), autoFill.getJavaClass());
		}
		// Add all the old as well
		for(AutofillProviderType autofill : oldProviders) {
			autoFillProviderMap.put(autofill.getName(), autofill.getJavaClass());
		}
		// Write the map entries back to the new spec
		newProviders.clear();
		for (Map.Entry<String, String> entry : autoFillProviderMap.entrySet()) {
			AutofillProviderType autofillProvider = new AutofillProviderType();
			autofillProvider.setName(entry.getKey());
			autofillProvider.setJavaClass(entry.getValue());
			newProviders.add(autofillProvider);
		}
	}

	/*
	 * This method adds back the legacy customized fields.
	 */
	void mergeCustomFields(){
		logger.info("Merging custom fields...");
		// The handler gets the raw `oldSpec`, not the flattened view used for attributes.
		new CustomFieldHandler(oldSpec, newSpec).mergeCustomFields();
		logger.info("Finished merging custom fields.");
	}

}
