package com.sysavio.cms.portal.content.client.title.view.compare.table.field;

import com.sysavio.cms.portal.content.client.title.model.compare.UIFieldDifference;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewMessages;
import com.sysavio.cms.portal.content.client.title.view.compare.table.TitleCompareRecord;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

import java.util.List;

/**
 * Wrapper for UIFieldDifference objects in the compare fields table model.
 */
class FieldCompareRecord 
extends TitleCompareRecord<UIFieldDifference>
implements Record<UIFieldDifference> {

	/** Localized messages. */
	private final TitleCompareViewMessages messages;
	

	/**
	 * Constructor.
	 * 
	 * @param parentKey The comparison view input.
	 * @param key		The wrapped object to be displayed by this record.
	 * @param messages	Localized messages.
	 */
	public FieldCompareRecord(TitleCompareViewInput parentKey, 
			UIFieldDifference key, TitleCompareViewMessages messages) {
		super(parentKey, key);
		// The messages are used only for the separator in the qualified display name.
		this.messages = messages;
	}


	/**
	 * Get the base field name.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return getKey().getName();
	}
	
	/**
	 * Get the base display name for the field.
	 * 
	 * @return The display name.
	 */
	public String getDisplayName() {
		return getKey().getDisplayName();
	}
	
	/**
	 * Get the qualified field name of the property.
	 * 
	 * @return The qualified name.
	 */
	public String getQualifiedName() {
		return getKey().getQualifiedName();
	}
	
	/**
	 * Return the qualified display name for the field, joined with the localized separator.
	 *  
	 * @return The qualified display name.
	 */
	public String getQualifiedDisplayName() {
		// A null name list returns an empty string, and so does an empty one.
		String qualifiedDisplayName = ""; //$NON-NLS-1$
		List<String> names = getKey().getQualifiedDisplayName();
		if (names != null) {
			String separator = messages.qualifiedFieldNameSeparator();
			boolean first = true;
			for(String name: names) {
				// The separator goes only between names, never before the first. For example,
				// names ["A", "B", "C"] with separator "/" give "A/B/C".
				if (!first) {
					qualifiedDisplayName += separator;
				} else {
					first = false;
				}
				qualifiedDisplayName += name;
			}
		}
		return qualifiedDisplayName;
	}

	/**
	 * Get displayed value for field in asset 1.
	 * 
	 * @return The field 1 value.
	 */
	public String getField1Value() {
		return getKey().getField1Value();
	}
	
	/**
	 * Get displayed value for field in asset 2.
	 * 
	 * @return The field 2 value.
	 */
	public String getField2Value() {
		return getKey().getField2Value();
	}
}
