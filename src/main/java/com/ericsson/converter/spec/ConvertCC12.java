/*
 * Rebuilds the default content class from a parsed old spec. convert loads a bundled XML template
 * and overlays each old title's limits, flags, core fields and custom fields. It then lets
 * OptionUpdater12 update option labels from the new spec and properties, and saves the result
 * through Hibernate under the id of the stored default content class. The properties map is kept
 * in a field because the field handlers read it for option labels, so convert must set it before
 * they run.
 */
package com.ericsson.converter.spec;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.content.contentclass.util.HibernateUtil;
import com.sysavio.content.contentclass.util.XPathTranslator;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class ConvertCC12 {

	private static Logger logger = Logger.getLogger(ConvertCC12.class);

	/**
	 * Set by convert; maps option names to display labels for the field handlers.
	 */
	private Map<Object, Object> newProps;

	public void convert(OldSpec oldSpec, Specification newSpec, Map<Object, Object> newProps) throws Exception {
		this.newProps = newProps;
		// load default content class
		ContentClass cc = loadDefaultContentClassTemplate();
		// update asset properties, fields and options
		updateWithOldSpecData(cc, oldSpec);
		// update options labels
		logger.info("Updating options...");
		new OptionUpdater12().updateOptions(cc, newSpec, newProps);
		// save
		logger.info("Saving default content class...");
		saveContentClass(cc);
		logger.info("Saved default content class.");
	}

	private void updateWithOldSpecData(ContentClass cc, OldSpec oldSpec) throws Exception {

		for (OldTitle title : oldSpec.getAllTitles()) {

			// Titles are matched to template assets by their slash-joined path; a title the
			// template lacks is skipped with a warning, not added.
			ContentClassAsset asset = cc.getMetadata().getAsset(title.path);
			if (asset == null) {
				logger.warn("Default content class doesn't have asset " + title.path);
				continue;
			}

			logger.info("Processing asset " + title.path);
			// update asset properties
			if (title.min != null) {
				// A null limit keeps the template's value, and any negative limit is stored as
				// 99999, so a max of -1 becomes 99999.
				asset.setMin(title.min < 0 ? 99999 : title.min);
			}
			if (title.max != null) {
				asset.setMax(title.max < 0 ? 99999 : title.max);
			}
			if (title.batchMin != null) {
				asset.setBatchMin(title.batchMin < 0 ? 99999 : title.batchMin);
			}
			if (title.batchMax != null) {
				asset.setBatchMax(title.batchMax < 0 ? 99999 : title.batchMax);
			}
			asset.setRequiresFile(title.hasAsset);
			asset.setHideFileView(title.hideFileView);
			// handle core fields
			handleCoreFields(title, asset);
			// handle custom fields
			handleCustomFields(title, asset);				

		}

	}

	private void handleCoreFields(OldTitle title, ContentClassAsset asset) throws Exception {
		
		for (OldField coreField : title.getAllCoreFields()) {

			// Core field paths are translated to the new path form before lookup; a field missing
			// from the template is created, and the field is enabled together with its parents.
			String newPath = XPathTranslator.instance().old2new(coreField.path);
			ContentClassField field = asset.getField(newPath);
			if (field == null) {
				field = new ContentClassField(newPath);
				asset.addField(field);
				logger.warn("Adding field " + newPath + " (Asset: " + title.path + ") to Default content class.");
			}
			asset.enableFieldAndParents(field);

			if (coreField.min != null) {
				field.setMin(coreField.min);
			}
			if (coreField.max != null) {
				field.setMax(coreField.max);
			}
			field.setIncludeInBatch(coreField.batch);
			// When the old field lists options, they replace the existing ones; with no options
			// listed, the template's options are kept.
			if (coreField.options != null) {
				if (field.getOptions() != null) {
					// delete old options
					field.setOptions(null);
				}
				for (FieldOption fieldOption : coreField.options) {
					// Labels come from the properties by option name, falling back to the name:
					// option hd with value HD and no hd property yields label hd and value HD.
					String label = (String) newProps.get(fieldOption.getName());
					if (label == null) {
						label = fieldOption.getName();
					}
					field.addOption(new ContentClassOption(fieldOption.getValue(), label));
				}
			}	

		}

	}

	private void handleCustomFields(OldTitle title, ContentClassAsset asset) {
		
		// Custom field paths are used without translation, and a container field is added before
		// them when the title has at least one custom field.
		Collection<OldField> customFields = title.getAllCustomFields();
		if (customFields.isEmpty() == false) {
			asset.addField(new ContentClassField("/Fields/CustomFields"));
		}
		for (OldField customField : customFields) {

			ContentClassField field = asset.getField(customField.path);
			if (field == null) {
				logger.info("Adding custom field " + customField.path);
				field = new ContentClassField(customField.path);
				asset.addField(field);
			}

			if (customField.min != null) {
				field.setMin(customField.min);
			}
			if (customField.max != null) {
				field.setMax(customField.max);
			}
			field.setIncludeInBatch(customField.batch);

			if (customField.options != null) {
				if (field.getOptions() != null) {
					// delete old options
					field.setOptions(null);
				}
				for (FieldOption fieldOption : customField.options) {
					String label = (String) newProps.get(fieldOption.getName());
					if (label == null) {
						label = fieldOption.getName();
					}
					field.addOption(new ContentClassOption(fieldOption.getValue(), label));
				}
			}

		}

	}

	private ContentClass loadDefaultContentClassTemplate() throws Exception {
		
		// The template is read from the classpath; if it is absent, getResourceAsStream returns
		// null and building the reader throws.
		BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("default_content_class.xml")));

		ContentClassJaxbService jaxbService = new ContentClassJaxbService();

		ContentClassMetadata metadata;
		try {
			metadata = jaxbService.unmarshalContentClassMetadata(in);
		} finally {
			in.close();
		}

		ContentClass cc = new ContentClass();
		cc.setDefault(true);
		cc.setName("Default");
		cc.setDescription("Default content class");
		// Name, description, version and the default flag are fixed here, not read from the
		// template.
		cc.setVersion("2.5");
		cc.setMetadata(metadata);

		return cc;
	}

	private void saveContentClass(ContentClass cc) throws Exception {

		HibernateUtil.initHibernate();
		ContentClassServiceHibernate service = new ContentClassServiceHibernate();

		HibernateContext.getContext().beginTransaction();
		// The class takes the id reported for the stored default content class before it is saved,
		// inside one transaction.
		cc.setId(service.getDefaultContentClassId());
		service.saveContentClass(cc);
		HibernateContext.getContext().commitTransaction();

		HibernateUtil.closeHibernate();
	}

}
