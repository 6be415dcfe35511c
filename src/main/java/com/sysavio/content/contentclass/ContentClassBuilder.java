/*
 * Builds a new content class metadata tree that mirrors the spec's titles and variables, reusing
 * settings from an existing metadata wherever a matching asset or field exists. convertMetadata
 * stores the old metadata and a fresh result, then walks titles depth first. For each title it
 * creates an asset and copies the old asset's limits and flags; unless the old asset is disabled,
 * it then adds one field per variable. The current old and new assets are kept in fields that
 * processField reads, so titles are handled one at a time. Field paths are rewritten through
 * XPathTranslator.old2new.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.util.XPathTranslator;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.List;

public class ContentClassBuilder {

    /**
     * Fixed per builder; each convertMetadata call replaces ccMeta and newCCMeta.
     */
    private Specification spec;

    private ContentClassMetadata ccMeta;
    private ContentClassAsset currentCCAsset;

    private ContentClassMetadata newCCMeta;
    private ContentClassAsset currentNewCCAsset;

    public ContentClassBuilder(Specification spec) throws Exception {
        this.spec = spec;
    }

    public ContentClassMetadata convertMetadata(ContentClassMetadata metadata) throws Exception {
        this.ccMeta = metadata;
        this.newCCMeta = new ContentClassMetadata();
        walkTitleTree(spec.getTitle(), null);

        // Ensure the trick mode restriction field of the movie and preview titles has a max value
        convertTrickModeRestrictions(newCCMeta, "PACKAGE/MOVIE");
        convertTrickModeRestrictions(newCCMeta, "PACKAGE/PREVIEW");

        return newCCMeta;
    }

    /**
     * Creates the asset and field disabled when they are absent, and sets max to 1 only when no
     * max was set, so an existing limit is kept. The field path here is used as written, not
     * passed through old2new.
     */
    private void convertTrickModeRestrictions(ContentClassMetadata newCCMeta, String assetName) {
        ContentClassAsset asset = newCCMeta.getAsset(assetName);
        if (asset == null) {
            asset = new ContentClassAsset(assetName);
            asset.setDisabled(true);
            newCCMeta.addAsset(asset);
        }
            String fieldName = "/Fields/TrickModeRestrictions/TrickModeRestriction";
            ContentClassField field = asset.getField(fieldName);
            if (field == null) {
                field = new ContentClassField(fieldName);
                field.setDisabled(true);
                asset.addField(field);
            }
            if (field.getMax() == null) {
                field.setMax(1);
            }
    }

    /* Helpers */
    private void walkTitleTree(TitleType title, String parentPath) throws Exception {
        String titleName = title.getName();
        String titlePath = parentPath == null ? titleName : parentPath + "/" + titleName;

        processTitle(title, titlePath);

        if (title.getChildTitles() == null) {
            return;
        }

        List<TitleType> childTitles = title.getChildTitles().getTitle();
        for (TitleType childTitle : childTitles) {
            walkTitleTree(childTitle, titlePath);
        }
    }

    private void processTitle(TitleType title, String titlePath) throws Exception {
        this.currentCCAsset = ccMeta.getAsset(titlePath);

        // Every spec title gets an asset in the new metadata, even one with no old counterpart.
        this.currentNewCCAsset = new ContentClassAsset(titlePath);
        newCCMeta.addAsset(currentNewCCAsset);

        if (this.currentCCAsset != null) {
            // TODO: wouldn't it be safer to do a deep copy and clear fields?
            // Copy the values from the old asset, and later modify in case of need
            this.currentNewCCAsset.setDisabled(this.currentCCAsset.isDisabled());
            this.currentNewCCAsset.setMin(this.currentCCAsset.getMin());
            this.currentNewCCAsset.setMax(this.currentCCAsset.getMax());
            this.currentNewCCAsset.setBatchMin(this.currentCCAsset.getBatchMin());
            this.currentNewCCAsset.setBatchMax(this.currentCCAsset.getBatchMax());
            this.currentNewCCAsset.setHideFileView(this.currentCCAsset.isHideFileView());
            this.currentNewCCAsset.setRequiresFile(this.currentCCAsset.isRequiresFile());

            // A disabled old asset keeps its copied settings but gets no fields.
            if (this.currentCCAsset.isDisabled()) {
                return;
            }
        }

        // Also reached with currentCCAsset null; every field of the title is then created with
        // defaults.
        List<VariableType> variables = title.getMetadata().getVariable();
        walkVariableTree(variables, "/Fields");
    }

    private void walkVariableTree(List<VariableType> variables, String parentContext) throws Exception {
        for (VariableType variable : variables) {
            String variableName = variable.getName();
            String variableContext = parentContext + "/" + variableName;
            // Simple variables get one field and are not descended into; other variables get a
            // field of their own and then their children, e.g. "/Fields/Title/Name".
            if (variable instanceof SimpleVariableType) {
                if (((SimpleVariableType)variable).isAttribute()) {
                    variableContext = parentContext +  "/@" + variableName;
                }
                processField(variableContext);
            } else {
                processField(variableContext);
                // Process child elements
                List<VariableType> children = variable.getVariable();
                if (children != null && !children.isEmpty()) {
                    walkVariableTree(children, variableContext);
                }
            }
        }
    }

    private void processField(String variableContext) throws Exception {
        // The lookup uses the old-style context, before translation.
        ContentClassField field = this.currentCCAsset == null ? null : this.currentCCAsset.getField(variableContext);
        if (field != null) {
            // The old field instance is renamed and added rather than copied, so it keeps its
            // other settings under the translated path.
            field.setPath(XPathTranslator.instance().old2new(variableContext));
            this.currentNewCCAsset.addField(field);
        } else {
            // Add field with default parameters.
            variableContext = XPathTranslator.instance().old2new(variableContext);
            // A variable without an old field becomes a field with constructor defaults at the
            // translated path.
            this.currentNewCCAsset.addField(new ContentClassField(variableContext));
        }
    }

}
