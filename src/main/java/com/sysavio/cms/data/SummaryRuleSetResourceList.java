/*
 * Wraps summary rule sets for XML and JSON under a resourceList root, each written as a ruleSet
 * element. The list is created on the first get, so callers add to it and never see null.
 */
package com.sysavio.cms.data;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "resourceList")
@JsonRootName("resourceList")
public class SummaryRuleSetResourceList {
    private List<SummaryRuleSet> ruleSets;

    @XmlElement(name = "ruleSet")
    @JsonGetter("ruleSet")
    public List<SummaryRuleSet> getRuleSets() {
        if (Objects.isNull(ruleSets)) {
            ruleSets = new ArrayList<>();
        }
        return ruleSets;
    }

}
