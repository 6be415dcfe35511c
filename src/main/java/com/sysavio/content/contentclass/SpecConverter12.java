/*
 * Converts an old spec and its properties file into new versions, with a smaller merge than the
 * versioned converter: only attributes and field options are merged. Both input files must exist
 * in the input folder; otherwise an error is logged and `run` returns before anything is loaded or
 * written. After the spec is written, the properties are converted into a fixed output name and
 * kept in memory. `getNewSpec` and `getNewProperties` return null until a `run` has passed the
 * existence checks; `newProps` stays null if a later step throws.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.option.OptionsMerger;
import com.sysavio.content.contentclass.spec.FlatSpec;
import com.sysavio.content.contentclass.spec.FlatSpecBuilder;
import com.sysavio.content.contentclass.util.SpecUtil;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationJaxbService;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

public class SpecConverter12 {
	private static Logger logger = Logger.getLogger(SpecConverter12.class);
	private String inputFolder;
	private String outputFolder;
	private Specification oldSpec;
	private FlatSpec oldFlatSpec;
	private Specification newSpec;
	/**
	 * Set only at the very end of `run`, after the properties conversion finishes.
	 */
	private Map<Object, Object> newProps;


	//------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------
	public SpecConverter12(String inputFolder, String outputFolder) {
		this.inputFolder = inputFolder;
		this.outputFolder = outputFolder;
	}

	// Getters
	public Specification getNewSpec() {
		return newSpec;
	}

	public Map<Object, Object> getNewProperties() {
		return newProps;
	}

	//---------------------------------------------------------------------------
	// Main method
	//---------------------------------------------------------------------------
	public void run(String specFileName, String propertiesFileName) throws Exception {
		// Verify old spec file exists
		File specFile = new File(inputFolder, specFileName);
		// An early return here leaves every field at its previous value, which is null on a first
		// run.
		if (!specFile.exists()) {
			logger.error("Old specification file doesn't exist: " + specFile.getAbsolutePath());
			return;
		}

		// Verify old properties file exists
		File propsFile = new File(inputFolder, propertiesFileName);
		if (!propsFile.exists()) {
			logger.error("Old properties file doesn't exist: " + propsFile.getAbsolutePath());
			return;
		}

		// Old spec
		oldSpec = SpecUtil.loadSpecification(new File(inputFolder, specFileName).getAbsolutePath());
		oldFlatSpec = new FlatSpecBuilder(oldSpec).build();

		// New spec
		newSpec = SpecUtil.loadNewSpecificationTemplate(specFileName);

		mergeAttributes();
		mergeOptions(specFileName);
		// Only attributes and options are merged before writing; custom fields and autofill
		// providers are not handled here.
		writeSpec(specFileName);

		// Write properties file
		PropertyConverter propertyConverter = new PropertyConverter();
		propertyConverter.setInFileName(propertiesFileName);
		// The output and template names are fixed, so every input properties file becomes
		// `ecmf.properties` in the output folder.
		propertyConverter.setOutFileName("ecmf.properties");
		propertyConverter.setTemplateFileName("ecmf.properties");
		propertyConverter.setInFolder(inputFolder);
		propertyConverter.setOutFolder(outputFolder);
		propertyConverter.process();
		// Keeps the converted properties so callers can read them after `run` without reopening
		// the file.
		newProps = propertyConverter.getProperties();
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
		// Reads the old spec file a second time, as a `UISpecification`, to get its option data.
		UISpecification oldUISpec = SpecUtil.loadUISpecification(new File(inputFolder, fileName).getAbsolutePath());
		new OptionsMerger().merge(oldUISpec, newSpec);
		logger.info("Finished merging field options.");
	}

	private void writeSpec(String fileName) throws Exception {
		// write the content class
		String specPath = null;
		File parentDir = new File(outputFolder);
		// Creates the output folder and any missing parents before the spec file is placed in it.
		if(!parentDir.exists()) parentDir.mkdirs();
		specPath = new File(parentDir, fileName).getAbsolutePath();

		logger.info("Writing new spec to " + specPath);
		SpecificationJaxbService jaxbService = new SpecificationJaxbService();
		jaxbService.marshal(newSpec, specPath);
		logger.info("Finished writing new spec.");
	}
}
