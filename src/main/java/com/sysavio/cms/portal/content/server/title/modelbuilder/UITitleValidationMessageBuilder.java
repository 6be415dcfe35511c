/*
 * Converts title validation messages into UI messages. It prefers a localized template from an
 * error-message bundle keyed by the message code and falls back to the message's own text when the
 * bundle has no entry. The bundle locale and the UI asset specification are both fixed in the
 * constructor, so a builder keeps serving one client locale. Template placeholders are filled from
 * the asset display name, the field display name and the display id, each resolved from the
 * message and the specification.
 */
package com.sysavio.cms.portal.content.server.title.modelbuilder;

import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.server.util.ResourceUtil;
import com.sysavio.cms.portal.content.server.util.TemplateMatcher;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.server.specification.UISpecificationManager;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class UITitleValidationMessageBuilder {

    private static final String ERROR_MESSAGE_BUNDLE = "com.sysavio.cms.portal.content.server.title.TitleViewServiceErrorMessages";
    private ResourceBundle errorMessageBundle;
    private UIAssetSpecification uiAssetSpec;

    /**
     * The client locale is read at construction time, so later calls on this builder keep using
     * the bundle chosen for that locale.
     */
    public UITitleValidationMessageBuilder() {
        Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();
        errorMessageBundle = ResourceBundle.getBundle(ERROR_MESSAGE_BUNDLE, locale);

        // The asset specification is loaded once here and reused to resolve asset and field
        // display names for every message.
        UISpecificationManager specManager = new UISpecificationManager();
        uiAssetSpec = specManager.getUISpecification();
    }

    /**
     * Appends to the caller's list in input order. A null input list adds nothing.
     */
    public void buildValidationMessages(List<TitleValidationMessage> validationMessages, List<UITitleValidationMessage> uiMessages) {
        if (validationMessages != null) {
            for (TitleValidationMessage validationMessage : validationMessages) {
                UITitleValidationMessage uiMessage = buildValidationMessage(validationMessage);
                uiMessages.add(uiMessage);
            }
        }
    }

    public UITitleValidationMessage buildValidationMessage(TitleValidationMessage validationMessage) {
        String code = validationMessage.getCode();
        // The template is used here only to choose the path; buildTemplateMessage looks it up
        // again by the same code.
        String messageTemplate = ResourceUtil.getResourceString(errorMessageBundle, code);
        if (messageTemplate != null) {
            return buildTemplateMessage(validationMessage);
        } else {
            return buildDefaultMessage(validationMessage);
        }
    }

    private UITitleValidationMessage buildTemplateMessage(TitleValidationMessage validationMessage) {
        // The domain message type is mapped to the matching UI enumeration constant, and the code
        // is kept on the UI message alongside the text.
        UITitleValidationMessageType uiType = UIEnumerationBuilder.getUIEnumerationValue(validationMessage.getType(), UITitleValidationMessageType.values());
        String messageCode = validationMessage.getCode();
        String messageTemplate = ResourceUtil.getResourceString(errorMessageBundle, messageCode);
        Map<String, String> variables = createMessageTemplateVariables(validationMessage);
        TemplateMatcher matcher = new TemplateMatcher();              
        // Placeholders in the template are replaced from the variable map, which holds only the
        // variables that could be resolved.
        String message = matcher.replace(messageTemplate, variables);
        
        return new UITitleValidationMessage(message, uiType, messageCode);
    }

    /**
     * Builds the placeholder values: assetName from the first asset definition for the message's
     * asset type, fieldName from that definition's field matching the message's field XPath, and
     * fileId from the display id. A field name needs the asset definition, so a message with an
     * XPath but an unknown asset type gets no fieldName.
     */
    private Map<String, String> createMessageTemplateVariables(TitleValidationMessage message) {
        Map<String, String> map = new HashMap<String, String>();
        UIAssetDefinition assetDef = null;
        if(message.getAssetType()!= null) {
            assetDef = uiAssetSpec.findFirstAssetDefinition(message.getAssetType());
            if(assetDef != null) {
                map.put("assetName", assetDef.getDisplayName());
            }
        }
        
        if(message.getFieldXPath() != null && assetDef != null) {
            UIAssetFileFieldDefinition fileFieldDef = assetDef.findUIAssetFileFieldDefinitionByXPath(message.getFieldXPath());
            if(fileFieldDef != null && fileFieldDef.getFieldDefinition() != null) {
                map.put("fieldName", fileFieldDef.getFieldDefinition().getDisplayName());
            }
        }
        
        if(message.getDisplayId() != null) {
            map.put("fileId", message.getDisplayId());
        }
        
        return map;
    }

    /**
     * Uses the text the validation message already carries, with no template lookup or
     * substitution.
     */
    private UITitleValidationMessage buildDefaultMessage(TitleValidationMessage validationMessage) {
        String message = validationMessage.getMessage();
        UITitleValidationMessageType uiType = UIEnumerationBuilder.getUIEnumerationValue(validationMessage.getType(), UITitleValidationMessageType.values());
        return new UITitleValidationMessage(message, uiType, validationMessage.getCode());
    }
}
