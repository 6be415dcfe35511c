/*
 * Short form of a rule set for XML and JSON responses. The id and href become XML attributes,
 * followed by the name, a reduced package and the uuid, in the same order in both formats. JAXB
 * reads the private fields directly, while Jackson goes through the getters, which is why the
 * package getter carries its own JSON name. The setter copies the package into the nested
 * RuleSetPackage, so only its id and name are exposed.
 */
package com.sysavio.cms.data;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.sysavio.marvin.udt.TrePackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@JsonPropertyOrder({"ruleSetId", "href", "ruleName", "ruleSetPackage", "uuid"})
@XmlRootElement(name = "ruleSet")
@XmlType(propOrder = { "ruleSetId", "href", "ruleName", "ruleSetPackage", "uuid" })
@XmlAccessorType(XmlAccessType.FIELD)
public class SummaryRuleSet {

    @XmlAttribute
    private Integer ruleSetId;

    // Declared as anyURI in any generated XML schema.
    @XmlSchemaType(name = "anyURI")
    @XmlAttribute
    private String href;

    private String ruleName;

    // Written as a package element in XML; the getter gives it the same name in JSON.
    @XmlElement(name = "package")
    private RuleSetPackage ruleSetPackage;

    private String uuid;

    public void setRuleSetId(Integer ruleSetId) {
        this.ruleSetId = ruleSetId;
    }

    public Integer getRuleSetId() {
        return ruleSetId;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getHref() {
        return href;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRuleName() {
        return ruleName;
    }

    // Copies only the name and id into a new object, replacing any earlier one; a null argument
    // throws NullPointerException.
    public void setRuleSetPackage(TrePackage tpackage) {
        ruleSetPackage = new RuleSetPackage();
        ruleSetPackage.setName(tpackage.getName());
        ruleSetPackage.setPackageId(tpackage.getPackageId());
    }

    @JsonGetter("package")
    public RuleSetPackage getRuleSetPackage() {
        return this.ruleSetPackage;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    // Package summary whose id and name become attributes of the package element.
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class RuleSetPackage {
        @XmlAttribute
        private Integer packageId;

        @XmlAttribute
        private String name;

        public Integer getPackageId() {
            return this.packageId;
        }

        public void setPackageId(Integer packageId) {
            this.packageId = packageId;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
