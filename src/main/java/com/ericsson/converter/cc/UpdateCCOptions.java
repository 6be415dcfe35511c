/*
 * Overwrites the option lists of stored content classes with the options declared in a spec. run
 * loads the properties bundle and the spec, then, inside one Hibernate transaction, reloads each
 * listed content class by id, passes every TitleConf of the spec through the two updateOptions
 * overloads, and saves the class. The asset overload finds or adds the asset for a TitleConf path.
 * The variable overload recurses through nested variables and replaces each field's options.
 * Hibernate is closed however run ends.
 */
package com.ericsson.converter.cc;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.content.contentclass.util.HibernateUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationReader;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;

import org.apache.log4j.Logger;

/**
 * Sets the options of the stored content classes to those of the spec, labelled from the
 * properties file (the option name is its key), as OptionUpdater12 does for the converted default
 * content class: each field's option list is replaced whole, an asset or field the content class
 * lacks is added disabled, other metadata is left as it is. Content classes without metadata are
 * left alone.
 */
public class UpdateCCOptions {

	private static Logger logger = Logger.getLogger(UpdateCCOptions.class);
	
	private String specPath;
	private String propsPath;

	public UpdateCCOptions(String specPath, String propsPath) {
		this.specPath = specPath;
		this.propsPath = propsPath;
	}

	/**
	 * The commit runs only after every content class is saved. Any exception skips it, is rethrown
	 * wrapped in IllegalStateException, and Hibernate still closes in finally.
	 */
	public void run() {
		try {
			PropertyResourceBundle props;
			// try-with-resources closes the stream once the bundle has read it, before the spec is
			// parsed.
			try (InputStream in = new FileInputStream(propsPath)) {
				props = new PropertyResourceBundle(in);
			}
			Specification spec = new SpecificationReader().unmarshal(specPath, UpdateCCOptions.class.getClassLoader(), props);
			HibernateUtil.initHibernate();
			ContentClassServiceHibernate service = new ContentClassServiceHibernate();
			HibernateContext.getContext().beginTransaction();
			for (ContentClass listed : service.getAllContentClassesWithoutMetadata()) {
				// Each listed class is reloaded by id, and the metadata check below reads the
				// reloaded instance.
				ContentClass cc = service.getContentClassById(listed.getId());
				if (cc.getMetadata() == null) {
					logger.info("Content class " + cc.getName() + " has no metadata; left as it is.");
					continue;
				}
				for (TitleConf titleConf : spec.getAllTitleConf()) {
					updateOptions(cc, titleConf);
				}
				service.saveContentClass(cc);
				logger.info("Updated the options of content class " + cc.getName());
			}
			HibernateContext.getContext().commitTransaction();
		} catch (Exception e) {
			throw new IllegalStateException("Could not update the content class options from " + specPath, e);
		} finally {
			HibernateUtil.closeHibernate();
		}
	}

	private void updateOptions(ContentClass cc, TitleConf titleConf) {
		ContentClassAsset asset = cc.getMetadata().getAsset(titleConf.getPath());
		if (asset == null) {
			// A missing asset is logged, created disabled and attached, so its fields still
			// receive options.
			logger.warn("Added asset " + titleConf.getPath() + " to content class " + cc.getName());
			asset = new ContentClassAsset(titleConf.getPath());
			asset.setDisabled(true);
			cc.getMetadata().addAsset(asset);
		}
		updateOptions(asset, titleConf.getMetadata());
	}

	private void updateOptions(ContentClassAsset asset, List<Variable> variables) {
		for (Variable variable : variables) {
			// ComplexVariable children are walked recursively into the same asset, and the
			// container itself gets no field.
			if (variable instanceof ComplexVariable) {
				updateOptions(asset, ((ComplexVariable) variable).getChildren());
				continue;
			}
			// A variable without options leaves its field untouched, so the field keeps whatever
			// options it already had.
			if (!(variable instanceof SimpleVariable) || ((SimpleVariable<?>) variable).getOptions().isEmpty()) {
				continue;
			}
			List<ContentClassOption> options = new ArrayList<ContentClassOption>();
			for (VariableOption<?> option : ((SimpleVariable<?>) variable).getOptions()) {
				// String.valueOf turns a null value into "null". For example, three spec options
				// build a three-entry list that replaces the field's previous list whole at
				// setOptions.
				options.add(new ContentClassOption(String.valueOf(option.getValue()), option.getName()));
			}
			ContentClassField field = asset.getField(variable.getXPath());
			// A field absent from the asset is created disabled before its options are set.
			if (field == null) {
				field = new ContentClassField(variable.getXPath());
				field.setDisabled(true);
				asset.addField(field, false);
			}
			field.setOptions(options);
		}
	}
}
