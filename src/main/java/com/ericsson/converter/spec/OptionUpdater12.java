/*
 * Walks a spec's title tree depth first and, for every simple variable that declares options,
 * replaces the option list of the matching field in an existing content class. Each title path
 * (the parent path plus "/" plus the name) selects an asset, which is kept in ccAsset so that the
 * variable walk that follows writes into it. One title's variables are therefore finished before
 * the next title is processed. Option labels come from the newProps map, keyed by each spec
 * option's name. Assets or fields missing from the content class are created disabled before their
 * options are set.
 */
package com.ericsson.converter.spec;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.OptionsType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class walks spec "Fields" tree and modifies the options in the new content class.
 * Other metadata like visibility, etc. are not modified.
 *
 * */
public class OptionUpdater12 {
    private static Logger logger = Logger.getLogger(OptionUpdater12.class);

    /* Instance variables */
    private ContentClass cc;
    /**
     * Asset of the title being processed; replaced on each processTitle call and read by
     * setOptions.
     */
    private ContentClassAsset ccAsset;
    /**
     * Lookup from option name to label text; values are cast to String when read.
     */
    private Map<Object, Object> newProps;

    public void updateOptions(ContentClass cc, Specification spec, Map<Object, Object> newProps) {
        this.cc = cc;
        this.newProps = newProps;
        walkTitleTree(spec.getTitle(), null);
        logger.debug("======================================================");
    }

    /* Helpers */
    private void walkTitleTree(TitleType title, String parentPath) {
        String titleName = title.getName();
        // The root title has no parent, so its path is its bare name; a child MOVIE under PACKAGE
        // becomes "PACKAGE/MOVIE".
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

    private void processTitle(TitleType title, String titlePath) {
        ccAsset = cc.getMetadata().getAsset(titlePath);
        // A title absent from the content class gets a new disabled asset so its options can still
        // be stored.
        if (ccAsset == null) {
            logger.warn("Added asset " + titlePath + " to content class.");
            ccAsset = new ContentClassAsset(titlePath);
            ccAsset.setDisabled(true);
            cc.getMetadata().addAsset(ccAsset);
        }

        logger.debug("======================================================");
        logger.debug(titlePath);
        logger.debug("======================================================");

        List<VariableType> variables = title.getMetadata().getVariable();

        // Field contexts start at "/Fields", so a top-level variable Title gives "/Fields/Title".
        walkVariableTree(variables, "/Fields");
    }

    private void walkVariableTree(List<VariableType> variables, String parentContext) {
        for (VariableType variable : variables) {
            String variableName = variable.getName();
            String variableContext = parentContext + "/" + variableName;
            if (variable instanceof SimpleVariableType) {
                SimpleVariableType simpleVariable = (SimpleVariableType) variable;

                if (simpleVariable.isAttribute()) {
                    // Attributes take "@" before the name, so attribute lang under Title gives
                    // "/Fields/Title/@lang"; any children then nest under that same context.
                    variableContext = parentContext + "/@" + variableName;
                }

                OptionsType options = simpleVariable.getOptions();
                if (options != null) {
                    setOptions(options, variableContext);
                }
            }
            // Process child elements
            List<VariableType> children = variable.getVariable();
            if (children != null && !children.isEmpty()) {
                walkVariableTree(children, variableContext);
            }
        }
    }

    private void setOptions(OptionsType optionsEl, String variableContext) {
        List<OptionsType.Option> spOptions = optionsEl.getOption();
        if (spOptions == null || spOptions.isEmpty()) {
            return;
        }

        List<ContentClassOption> newOptions = new ArrayList<ContentClassOption>();

        for (OptionsType.Option spOpt : spOptions) {
            String newProp = spOpt.getName();
            // A name missing from newProps yields a null label, and a non-String value fails the
            // cast.
            String newValue = (String)newProps.get(newProp);
            ContentClassOption newOpt = new ContentClassOption(spOpt.getValue(), newValue);
            newOptions.add(newOpt);
        }

        // Looked up by the context built during the walk; an absent field is created disabled so
        // the options have somewhere to go.
        ContentClassField field = ccAsset.getField(variableContext);
        if (field == null) {
            field = new ContentClassField(variableContext);
            field.setDisabled(true);
            ccAsset.addField(field, false);
        }

        // Replaces the whole option list rather than merging with options already on the field.
        field.setOptions(newOptions);
    }
}
